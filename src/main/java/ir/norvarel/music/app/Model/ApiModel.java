package ir.norvarel.music.app.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ir.bpadashi.requester.model.Param;

/**
 * One set-up of the user's own SMS API: address, header, method ("GET", "POST" or "JSON") and
 * parameters. Saved by Serialize ("apimodel") and shared to the server as JSON, so the field names
 * are its keys.
 */
public class ApiModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isArray;
    public String url;
    public String key_header;
    public String value_header;
    public String mehtod;
    public String provider;
    public List<Param> params = new ArrayList<>();
    public long date;
    public String keyNum;
    public boolean isMulti;
}
