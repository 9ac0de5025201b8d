package ir.norvarel.music.app.utils;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.bpadashi.requester.model.Param;
import ir.norvarel.music.app.ApiActivity;
import ir.norvarel.music.app.SmsActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends the user's own SMS API request in one of its three forms: GET with the params in the query,
 * POST with a form body, or POST with a JSON body ("JSON"). The address is the prefs "api_url_edt"
 * with the port "api_port_edt", as ApiActivity stores them just before sending. The call is
 * synchronous, so callers run it off the UI thread. The reply's body comes back as bytes; a failed
 * connection or a reply of 400 and above throws an IOException whose message tells why.
 */
public class ApiUtlis {

    private final Context context;
    private final List<Param> body;
    private final List<Param> headers;

    public ApiUtlis(Context context, List<Param> body, List<Param> headers) {
        this.context = context;
        this.body = body;
        this.headers = headers;
    }

    public Object getRequestGet() throws IOException {
        String url = url();
        return request("GET", url + (url.contains("?") ? "&" : "?") + form(), null, null);
    }

    public Object getRequestPost() throws IOException {
        return request("POST", url(), form(), "application/x-www-form-urlencoded; charset=UTF-8");
    }

    public Object getRequestPostJson() throws IOException {
        JsonObject json = new JsonObject();
        for (Param param : body) {
            // In array mode the numbers are already a JSON array, which goes in as one.
            if (param.isNumKey && value(param).startsWith("[")) {
                json.add(param.key, JsonParser.parseString(value(param)));
            } else {
                json.addProperty(param.key, value(param));
            }
        }
        return request("POST", url(), json.toString(), "application/json; charset=UTF-8");
    }

    /** The message param always carries the current message, which its row shows. */
    private String value(Param param) {
        if (param.isMsgKey) return SmsActivity.MSG;
        return param.value == null ? "" : param.value;
    }

    private String form() {
        StringBuilder sb = new StringBuilder();
        for (Param param : body) {
            if (sb.length() > 0) sb.append('&');
            sb.append(Uri.encode(param.key)).append('=').append(Uri.encode(value(param)));
        }
        return sb.toString();
    }

    /** The stored address with the stored port put in; an address without a scheme is taken as http. */
    private String url() throws IOException {
        String address = SharedPref.read(context, "api_url_edt").trim();
        if (!address.contains("://")) address = "http://" + address;
        URL url = new URL(address);
        String port = SharedPref.read(context, "api_port_edt").trim();
        if (port.matches("\\d+")) url = new URL(url.getProtocol(), url.getHost(), Integer.parseInt(port), url.getFile());
        return url.toString();
    }

    private byte[] request(String method, String url, String content, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int timeout = ApiActivity.context == null ? 7000 : ApiActivity.context.timeout;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(method);
        for (Param header : headers) {
            if (header.key != null && header.key.trim().length() > 0) connection.setRequestProperty(header.key, header.value);
        }
        if (content != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content.getBytes("UTF-8"));
            }
        }
        if (ApiActivity.context != null) ApiActivity.context.responseCode = connection.getResponseCode();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            return reply.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
