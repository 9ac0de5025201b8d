package ir.norvarel.music.app.Model;

/** The server's answer to an e-mail send: statusCode 1 is sent, anything else failed. */
public class StatusModelBazzar {

    public int statusCode;
}
