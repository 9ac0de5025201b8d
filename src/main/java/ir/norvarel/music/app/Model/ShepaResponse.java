package ir.norvarel.music.app.Model;

/** Shepa's answer to a token request: the token and payment page, or an error of any shape. */
public class ShepaResponse {

    public boolean success;
    public Result result;
    public Object error;

    public static class Result {
        public String token;
        public String url;
    }
}
