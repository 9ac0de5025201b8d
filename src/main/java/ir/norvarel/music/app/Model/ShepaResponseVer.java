package ir.norvarel.music.app.Model;

/** Shepa's answer to a payment verification. */
public class ShepaResponseVer {

    public boolean success;
}
