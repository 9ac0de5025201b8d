/*
 * Stand-in for the requester library's ResponseString (ir.bpadashi.requester), which no registry
 * here serves; written afresh from the app's callers. It carries the raw reply body.
 */
package ir.bpadashi.requester.model;

public class ResponseString {

    private final String response;

    public ResponseString(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
