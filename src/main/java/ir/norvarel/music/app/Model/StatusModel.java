package ir.norvarel.music.app.Model;

/** The server's answer that carries a status text, e.g. to a crypto payment hash. */
public class StatusModel {

    public String statusDes;
}
