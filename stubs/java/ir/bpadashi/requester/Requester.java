/*
 * Stand-in for the requester library (ir.bpadashi.requester), which no registry here serves;
 * written afresh from the app's callers. One HTTP request with HttpURLConnection on a worker
 * thread; every RequestHandler callback runs on the main thread. Body params go form-encoded
 * unless a raw body is given; a JSON reply is mapped by Gson to the class given to addMapClass
 * (an array to a List of it, null when it can't be mapped), a TEXT reply is handed on as it came.
 */
package ir.bpadashi.requester;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;
import ir.bpadashi.requester.statics.ContentType;
import ir.bpadashi.requester.statics.RequestMethod;

public class Requester {

    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

    private final RequesterBuilder builder;

    private Requester(RequesterBuilder builder) {
        this.builder = builder;
    }

    /**
     * Returns at once. onStart runs on the main thread before the request is sent; the reply's
     * callbacks are posted back to the main thread.
     */
    public void executeAnSync() {
        final Activity activity = builder.activity;
        final RequestHandler handler = builder.handler;
        final ParentContext parent = new ParentContext(activity);
        activity.runOnUiThread(() -> {
            handler.onStart();
            new Thread(() -> {
                try {
                    HttpURLConnection connection = send();
                    final int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    final String body = in == null ? "" : read(in);
                    final boolean ok = status >= 200 && status < 300;
                    final Object result = ok ? map(body) : null;
                    activity.runOnUiThread(() -> {
                        handler.onResponse(parent, new ResponseString(body));
                        if (ok) {
                            handler.onSuccess(parent, result, status, false);
                        } else {
                            handler.onError(parent, new IOException("HTTP " + status), String.valueOf(status), body);
                        }
                    });
                } catch (final Exception e) {
                    // No status arrived, so "0" stands for it and the exception is the detail.
                    activity.runOnUiThread(() -> handler.onError(parent, e, "0", e.toString()));
                }
            }).start();
        });
    }

    private HttpURLConnection send() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : builder.bodyParams.entrySet()) {
            Object value = param.getValue();
            form.append(form.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        }
        String url = builder.url;
        if (builder.method == RequestMethod.GET && form.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(builder.method.name());
        boolean typed = false;
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
            typed |= header.getKey().equalsIgnoreCase("Content-Type");
        }
        if (!typed) {
            connection.setRequestProperty("Content-Type", FORM);
        }
        if (builder.method == RequestMethod.POST) {
            connection.setDoOutput(true);
            String body = builder.rawBody != null ? builder.rawBody : form.toString();
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private Object map(String body) {
        if (builder.contentType != ContentType.JSON) {
            return body;
        }
        try {
            JsonElement json = JsonParser.parseString(body);
            Type type = json.isJsonArray()
                    ? TypeToken.getParameterized(List.class, builder.mapClass).getType()
                    : builder.mapClass;
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static class RequesterBuilder {

        private final Activity activity;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, Object> bodyParams = new LinkedHashMap<>();
        private String url;
        private String rawBody;
        private Class<?> mapClass;
        private RequestMethod method = RequestMethod.GET;
        private ContentType contentType = ContentType.TEXT;
        private RequestHandler handler;

        public RequesterBuilder(Activity activity) {
            this.activity = activity;
        }

        public RequesterBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequesterBuilder addHeaderParam(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public RequesterBuilder addBodyParams(String key, Object value) {
            bodyParams.put(key, value);
            return this;
        }

        /** The raw string is sent as the whole body, in place of the form params. */
        public RequesterBuilder addBodyParam(String rawBody) {
            this.rawBody = rawBody;
            return this;
        }

        public RequesterBuilder addMapClass(Class<?> mapClass) {
            this.mapClass = mapClass;
            return this;
        }

        public RequesterBuilder setRequestMethod(RequestMethod method) {
            this.method = method;
            return this;
        }

        public RequesterBuilder setResponseContentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public RequesterBuilder addRequestHandler(RequestHandler handler) {
            this.handler = handler;
            return this;
        }

        public Requester build() {
            return new Requester(this);
        }
    }
}
