/*
 * Stand-in for the requester library's ContentType (ir.bpadashi.requester), which no registry
 * here serves; written afresh from the app's callers. It says how a reply body is handed to
 * onSuccess: mapped from JSON by Gson, or as the plain text.
 */
package ir.bpadashi.requester.statics;

public enum ContentType {
    JSON, TEXT
}
