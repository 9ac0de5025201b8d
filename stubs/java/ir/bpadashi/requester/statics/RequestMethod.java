/*
 * Stand-in for the requester library's RequestMethod (ir.bpadashi.requester), which no registry
 * here serves; written afresh from the app's callers.
 */
package ir.bpadashi.requester.statics;

public enum RequestMethod {
    POST, GET
}
