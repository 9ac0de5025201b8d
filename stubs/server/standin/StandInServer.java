/*
 * Stand-in for the app's own server (the /bulksmssender/ and /bulksmspanel/ services) and for the
 * payment gateways YekPay and Shepa, none of which can be reached here. It runs on the JDK's own
 * HTTP server on 127.0.0.1 and keeps what it receives in memory, keyed by device id.
 *
 * The own-server paths do the work on what they receive: they store shared API profiles,
 * refer-and-earn listings, messages to a listing's owner, e-mail requests and payment reports,
 * list them with the paging and search that the app sends, and delete a device's data. The
 * crypto payment options come from the data file stubs/server/crypto.txt.
 * The gateways and the crypto check are billing, so they answer unpaid: they create authorities
 * and tokens, but nothing here turns a payment into paid, and no subscription record is made.
 *
 * Start (from the project root): java stubs/server/standin/StandInServer.java [port]  (default 8080)
 * Tests: StandInServer.start(0) on a free port, then baseUrl, records(kind) and stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    private static final String OWN = "/bulksmssender/restful/services/";
    private static final String PANEL = "/bulksmspanel/restful/services/";
    private static final String YEKPAY_START = "/api/payment/start/";
    private static final String SHEPA_START = "/api/v1/start/";
    /** ReferAndEarnActivity asks for the next page at offsets 0, 200, 400 and so on. */
    private static final int PAGE = 200;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+");

    /** Where the app reaches this server, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public final String baseUrl;
    private final HttpServer http;
    /** Records by kind, oldest first, each a map of its fields. */
    private final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    private int nextListingId = 1;

    private record Reply(int status, String type, String body) {
    }

    private StandInServer(HttpServer http) {
        this.http = http;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1 at the given port, or on a free one when the port is 0. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer server = new StandInServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The live list of records of one kind: "profile", "email", "listing", "message", "yekpay",
     * "verify", "crypto", "payment" or "subscription". Tests read what the app sent here.
     */
    public synchronized List<Map<String, Object>> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in on " + server.baseUrl);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        if (type == null || !type.contains("json")) {
            params.putAll(form(body));
        }
        Reply reply;
        try {
            reply = route(path, params, body);
        } catch (IllegalArgumentException e) {
            reply = new Reply(400, "text/plain", "Bad request: " + e.getMessage());
        }
        byte[] bytes = reply.body().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type() + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String path, Map<String, String> p, String body) throws IOException {
        switch (path) {
            case OWN + "setprofileen": {
                String json = arg(p, "json").trim();
                require(!arg(p, "id").isEmpty() && json.startsWith("{") && json.endsWith("}"), "id and a JSON profile");
                records("profile").add(fields("deviceid", arg(p, "id"), "json", json, "date", now()));
                return ok(fields("statusCode", 1));
            }
            case OWN + "getprofileen": {
                // Profiles are shared with every user: the newest comes first.
                StringJoiner out = new StringJoiner(",", "[", "]");
                List<Map<String, Object>> profiles = records("profile");
                for (int i = profiles.size() - 1; i >= 0; i--) {
                    out.add((String) profiles.get(i).get("json"));
                }
                return new Reply(200, "application/json", out.toString());
            }
            case OWN + "setemail":
                return setEmail(p);
            case OWN + "getsubhistory": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> sub : records("subscription")) {
                    if (arg(p, "id").equals(sub.get("deviceid"))) {
                        rows.add(fields("date", sub.get("date"), "plan", sub.get("plan"), "price", sub.get("price"), "gateway", sub.get("gateway")));
                    }
                }
                return ok(rows);
            }
            case OWN + "getreferandearn":
                return listings(p);
            case OWN + "setreferandearn":
                return setListing(p);
            case OWN + "setmessagemodel": {
                require(!arg(p, "sdeviceid").isEmpty() && !arg(p, "message").trim().isEmpty(), "sdeviceid and message");
                if (find("listing", "deviceid", arg(p, "rdeviceid")) == null) {
                    return new Reply(404, "text/plain", "No listing belongs to " + arg(p, "rdeviceid"));
                }
                Map<String, Object> message = fields("sdeviceid", arg(p, "sdeviceid"), "rdeviceid", arg(p, "rdeviceid"), "message", arg(p, "message"),
                        "email", arg(p, "email"), "phone", arg(p, "phone"), "status", Integer.parseInt(arg(p, "status")), "date", now());
                records("message").add(message);
                return ok(message);
            }
            case PANEL + "deleteall": {
                // What the device stored goes; payment reports stay, as a server keeps its billing records.
                String device = arg(p, "deviceid");
                require(!device.isEmpty(), "deviceid");
                int removed = 0;
                for (String[] kindAndKey : new String[][] {{"profile", "deviceid"}, {"listing", "deviceid"}, {"message", "sdeviceid"}}) {
                    List<Map<String, Object>> list = records(kindAndKey[0]);
                    int before = list.size();
                    list.removeIf(r -> device.equals(r.get(kindAndKey[1])));
                    removed += before - list.size();
                }
                return ok(fields("statusCode", 1, "statusDes", removed + " records deleted"));
            }
            case OWN + "getcrypto": {
                List<Object> options = new ArrayList<>();
                for (String line : Files.readAllLines(Path.of("stubs/server/crypto.txt"), UTF_8)) {
                    String[] cols = line.split("\\|");
                    if (!line.startsWith("#") && cols.length == 3) {
                        options.add(fields("name", cols[0].trim(), "network", cols[1].trim(), "address", cols[2].trim()));
                    }
                }
                return ok(options);
            }
            case OWN + "verifycrypto": {
                require(arg(p, "hash").trim().length() >= 10, "a transaction hash of 10 characters or more");
                records("crypto").add(fields("deviceid", arg(p, "id"), "hash", arg(p, "hash").trim(), "date", now()));
                return ok(fields("statusCode", 0, "statusDes", "Transaction " + arg(p, "hash").trim() + " is not verified: no payment for it was found."));
            }
            case OWN + "setyekpay": {
                Map<String, Object> report = new LinkedHashMap<>(p);
                report.put("date", now());
                records("yekpay").add(report);
                return ok(fields("statusCode", 1));
            }
            case OWN + "verifyserver":
                records("verify").add(fields("deviceId", arg(p, "deviceId"), "code", Integer.parseInt(arg(p, "code")),
                        "isMonthly", Boolean.parseBoolean(arg(p, "isMonthly")), "lan", arg(p, "lan"), "date", now()));
                return ok(fields("statusCode", 1));
            case "/api/payment/request":
                return yekpayRequest(p);
            case "/api/payment/verify": {
                if (arg(p, "authority").isEmpty()) {
                    return ok(fields("Code", -1, "Description", "The parameters are incomplete: authority"));
                }
                if (find("payment", "id", arg(p, "authority")) == null) {
                    return ok(fields("Code", -9, "Description", "Unknown authority"));
                }
                return ok(fields("Code", 0, "Description", "Not paid: this stand-in takes no payment"));
            }
            case "/api/v1/token": {
                String amount = jsonField(body, "amount");
                if (jsonField(body, "api").isEmpty() || amount.isEmpty() || Double.parseDouble(amount) <= 0) {
                    return ok(fields("success", false, "error", "api and a positive amount are required"));
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                records("payment").add(fields("gateway", "shepa", "id", token, "amount", amount, "date", now()));
                return ok(fields("success", true, "result", fields("token", token, "url", baseUrl + SHEPA_START + token)));
            }
            case "/api/v1/verify": {
                boolean known = find("payment", "id", arg(p, "authority")) != null;
                return ok(fields("success", false, "error", known ? "Not paid: this stand-in takes no payment" : "Unknown token"));
            }
            default:
                if (path.startsWith(YEKPAY_START) || path.startsWith(SHEPA_START)) {
                    return startPage(path.substring(path.lastIndexOf('/') + 1));
                }
                return new Reply(404, "text/plain", "No such path: " + path);
        }
    }

    /** 1 when the request can be sent: 2 for a missing or malformed address, 3 for missing SMTP settings or content. */
    private Reply setEmail(Map<String, String> p) {
        List<String> to = addresses(arg(p, "toEmail"));
        List<String> cc = addresses(arg(p, "cc"));
        int code = 1;
        if (to.isEmpty() || !to.stream().allMatch(a -> EMAIL.matcher(a).matches()) || !cc.stream().allMatch(a -> EMAIL.matcher(a).matches())
                || !(arg(p, "fromEmail").isEmpty() || EMAIL.matcher(arg(p, "fromEmail")).matches())) {
            code = 2;
        } else if (arg(p, "smpt").isEmpty() || !arg(p, "port").matches("\\d{1,5}") || arg(p, "appEmail").isEmpty()
                || arg(p, "appPassword").isEmpty() || arg(p, "subject").isEmpty() || arg(p, "text").isEmpty()) {
            code = 3;
        }
        // The password is checked, not kept.
        Map<String, Object> request = new LinkedHashMap<>(p);
        request.remove("appPassword");
        request.put("statusCode", code);
        request.put("date", now());
        records("email").add(request);
        return ok(fields("statusCode", code, "statusDes", code == 1 ? "Accepted for " + to.size() + " recipients"
                : code == 2 ? "A recipient or sender address is missing or malformed" : "SMTP settings, subject or text missing"));
    }

    /** Listings of a type (0 both, 1 manager, 2 advertiser), country code and phone, newest first, one page from "count". */
    private Reply listings(Map<String, String> p) {
        int type = Integer.parseInt(arg(p, "type").isEmpty() ? "0" : arg(p, "type"));
        String ccode = arg(p, "ccode").replace("+", "").trim();
        String phone = digits(arg(p, "phone"));
        List<Map<String, Object>> all = records("listing");
        List<Object> hits = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> listing = all.get(i);
            if ((type == 0 || listing.get("type").equals(type)) && (ccode.isEmpty() || ccode.equals(listing.get("ccode")))
                    && digits((String) listing.get("phone")).contains(phone)) {
                hits.add(listing);
            }
        }
        int from = (int) Math.min(Long.parseLong(arg(p, "count").isEmpty() ? "0" : arg(p, "count")), hits.size());
        return ok(hits.subList(from, Math.min(from + PAGE, hits.size())));
    }

    /** A device has one listing per type: registering again changes it and keeps its id. */
    private Reply setListing(Map<String, String> p) {
        String ccode = arg(p, "ccode").replace("+", "").trim();
        int type = Integer.parseInt(arg(p, "type"));
        require(!arg(p, "deviceid").isEmpty() && ccode.matches("\\d{1,4}") && (type == 1 || type == 2), "deviceid, a country code and type 1 or 2");
        Map<String, Object> listing = null;
        for (Map<String, Object> r : records("listing")) {
            if (r.get("deviceid").equals(arg(p, "deviceid")) && r.get("type").equals(type)) {
                listing = r;
            }
        }
        if (listing == null) {
            listing = fields("id", nextListingId++, "ccode", ccode, "phone", "", "type", type, "deviceid", arg(p, "deviceid"), "cname", "");
            records("listing").add(listing);
        }
        listing.put("ccode", ccode);
        listing.put("phone", arg(p, "phone").trim());
        return ok(listing);
    }

    /** Code 100 with a new authority, -1 without an order number, -7 for an order number used before. */
    private Reply yekpayRequest(Map<String, String> p) {
        String order = arg(p, "orderNumber");
        if (order.isEmpty()) {
            return ok(fields("Code", -1, "Authority", "", "Description", "orderNumber"));
        }
        if (find("payment", "orderNumber", order) != null) {
            return ok(fields("Code", -7, "Authority", "", "Description", "Order id must be unique"));
        }
        String authority = UUID.randomUUID().toString().replace("-", "");
        records("payment").add(fields("gateway", "yekpay", "id", authority, "orderNumber", order,
                "amount", arg(p, "amount") + " " + arg(p, "fromCurrencyCode"), "lastName", arg(p, "lastName"), "date", now()));
        return ok(fields("Code", 100, "Authority", authority, "Description", "Pay at " + baseUrl + YEKPAY_START + authority));
    }

    private Reply startPage(String id) {
        Map<String, Object> payment = find("payment", "id", id);
        if (payment == null) {
            return new Reply(404, "text/html", "<html><body><p>Unknown payment</p></body></html>");
        }
        return new Reply(200, "text/html", "<html><body><h1>Payment " + id + "</h1><p>Amount " + payment.get("amount")
                + ": <b>unpaid</b>. This stand-in for " + payment.get("gateway") + " takes no payment; return to the app.</p></body></html>");
    }

    private Map<String, Object> find(String kind, String key, String value) {
        for (Map<String, Object> r : records(kind)) {
            if (value.equals(String.valueOf(r.get(key)))) {
                return r;
            }
        }
        return null;
    }

    private static void require(boolean ok, String what) {
        if (!ok) {
            throw new IllegalArgumentException(what + " required");
        }
    }

    private static String arg(Map<String, String> params, String key) {
        return params.getOrDefault(key, "");
    }

    private static List<String> addresses(String list) {
        List<String> out = new ArrayList<>();
        for (String a : list.split(",")) {
            if (!a.trim().isEmpty()) {
                out.add(a.trim());
            }
        }
        return out;
    }

    private static String digits(String text) {
        return text.replaceAll("\\D", "");
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return map;
    }

    /** The first string or number value named key in a JSON text, "" when absent: enough for the fields read here. */
    private static String jsonField(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.eE+]+))").matcher(json);
        return !m.find() ? "" : m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Reply ok(Object value) {
        return new Reply(200, "application/json", json(value));
    }

    private static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringJoiner out = new StringJoiner(",", "{", "}");
            map.forEach((k, v) -> out.add(json(k) + ":" + json(v)));
            return out.toString();
        }
        if (value instanceof Collection<?> list) {
            StringJoiner out = new StringJoiner(",", "[", "]");
            list.forEach(v -> out.add(json(v)));
            return out.toString();
        }
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
