package ir.norvarel.music.app.Model;

/** The Shepa token request; the field names are the gateway's JSON keys. */
public class ShepaApi1 {

    public String api;
    public int amount;
    public String callback;
    public ShepaOrder2 order;
}
