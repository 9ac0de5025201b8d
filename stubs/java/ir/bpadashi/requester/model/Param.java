/*
 * Stand-in for the requester library's Param (ir.bpadashi.requester), which no registry here
 * serves; written afresh from the app's callers. One key/value pair of an API set-up, stored by
 * Serialize inside ApiModel and turned to JSON by Gson, so it keeps plain public fields.
 */
package ir.bpadashi.requester.model;

import java.io.Serializable;

public class Param implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key;
    public String value;
    public String id;
    public boolean isNumKey;
    public boolean isMsgKey;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
