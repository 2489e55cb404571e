/*
 * Stand-in for the conference's server, which is not part of this project: the app calls it as
 * https://api.conference.example:1344 and https://api.sync-host.example:1344, and stubs/hosts maps
 * both names to 127.0.0.1. It answers on 127.0.0.1:1344 from stubs/data.json and keeps what the
 * requests change in memory. Its TLS certificate for both names is in stubs/server.p12, which the
 * build also gives the JVM as its trust store. The tests and Start run it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceServer {

    private static final String[] SYNCED = {"event", "meal", "category", "queAns", "community", "speaker"};

    private final JSONObject data;
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private static final char[] KEY_PASSWORD = "stand-in".toCharArray();

    private final HttpsServer server;
    private String nextReply;

    public static ConferenceServer start() throws Exception {
        return new ConferenceServer();
    }

    private ConferenceServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server.p12"))) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 1344), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String reply = takeNextReply();
                if (reply == null) {
                    JSONObject answer = null;
                    try {
                        answer = answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody())));
                        if (answer == null) {
                            status = 404;
                        }
                    } catch (JSONException e) {
                        status = 400;
                    }
                    reply = answer == null ? "{}" : answer.toString();
                }
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent by SMS to that delegate, as a phone would receive it */
    public synchronized String codeFor(String userId) {
        return codes.get(userId);
    }

    /** Has the next request answered 200 with that body, as a faulty server would */
    public synchronized void replyNext(String body) {
        nextReply = body;
    }

    private synchronized String takeNextReply() {
        String reply = nextReply;
        nextReply = null;
        return reply;
    }

    /** Whether the server holds that the delegate attends the event */
    public synchronized boolean attends(String userId, String eventId) throws JSONException {
        return attending(userId).toString().contains("\"" + eventId + "\"");
    }

    /** Removes a record, as the organisers would, so that the next sync lists it as deleted */
    public synchronized void delete(String kind, String id) throws JSONException {
        JSONArray records = data.getJSONArray(kind);
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString("id").equals(id)) {
                records.remove(i);
            }
        }
        JSONObject deleted = data.getJSONObject("deleted");
        if (!deleted.has(kind)) {
            deleted.put(kind, new JSONArray());
        }
        deleted.getJSONArray(kind).put(new JSONObject().put("id", id).put("time", System.currentTimeMillis()));
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        JSONObject conference = data.getJSONObject("conference");
        boolean knownConference = conference.getString("identifier").equals(request.optString("identifier"));
        String userId = request.optString("user_id");
        JSONObject delegate = find("delegates", "id", userId);
        switch (path) {
            case "/api/v1/check-cell-number":
                return checkCellNumber(conference, knownConference, request.optString("cell"));
            case "/api/v1/verify-otp":
                if (!knownConference || !request.optString("otp").equals(codes.get(userId))) {
                    return new JSONObject().put("flag", false).put("message", "Invalid OTP code");
                }
                codes.remove(userId);
                return new JSONObject().put("flag", true).put("data", delegate);
            case "/sync-data":
                if (delegate == null) {
                    return new JSONObject().put("flag", false).put("code", 1);
                }
                return new JSONObject().put("flag", true).put("data", changesSince(request.optLong("last_sync"), userId));
            case "/will-attend":
                return willAttend(userId, request.optString("event_id"), request.optBoolean("will_attend"));
            case "/admin/event/view/":
                return rating(request.optString("event_id"), userId);
            default:
                return null;
        }
    }

    private JSONObject checkCellNumber(JSONObject conference, boolean knownConference, String cell) throws JSONException {
        JSONObject delegate = find("delegates", "cell", cell);
        JSONObject result = new JSONObject().put("conference", conference).put("is_member", delegate != null);
        if (delegate != null) {
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(delegate.getString("id"), code);
            // The code is only printed to standard output here, while a one-time code sent to a
            // cell number would reach the delegate by SMS; tests read it back through codeFor
            // instead.
            System.out.println("SMS to " + cell + ": Your verification code is " + code);
            result.put("id", delegate.getString("id"));
        }
        return new JSONObject().put("flag", knownConference).put("data", result);
    }

    private JSONObject changesSince(long lastSync, String userId) throws JSONException {
        JSONObject result = new JSONObject().put("conference", data.getJSONObject("conference"));
        String attending = attending(userId).toString();
        for (String kind : SYNCED) {
            JSONArray changed = new JSONArray();
            JSONArray records = data.getJSONArray(kind);
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (record.getLong("updated") >= lastSync) {
                    if (kind.equals("event")) {
                        record = new JSONObject(record.toString())
                                .put("willAttend", attending.contains("\"" + record.getString("id") + "\""));
                    }
                    changed.put(record);
                }
            }
            result.put(kind, changed);
        }
        JSONObject deleted = new JSONObject();
        JSONObject allDeleted = data.getJSONObject("deleted");
        Iterator<String> kinds = allDeleted.keys();
        while (kinds.hasNext()) {
            String kind = kinds.next();
            JSONArray ids = new JSONArray();
            for (int i = 0; i < allDeleted.getJSONArray(kind).length(); i++) {
                JSONObject record = allDeleted.getJSONArray(kind).getJSONObject(i);
                if (record.getLong("time") >= lastSync) {
                    ids.put(record.getString("id"));
                }
            }
            deleted.put(kind.equals("category") ? "queCategory" : kind, ids);
        }
        return result.put("deleted", deleted);
    }

    private JSONObject willAttend(String userId, String eventId, boolean willAttend) throws JSONException {
        JSONObject event = find("event", "id", eventId);
        if (event == null || find("delegates", "id", userId) == null) {
            return new JSONObject().put("flag", false);
        }
        JSONArray before = attending(userId);
        JSONArray after = new JSONArray();
        for (int i = 0; i < before.length(); i++) {
            if (!before.getString(i).equals(eventId)) {
                after.put(before.getString(i));
            }
        }
        if (willAttend) {
            after.put(eventId);
        }
        data.getJSONObject("attendance").put(userId, after);
        event.put("updated", System.currentTimeMillis());
        return new JSONObject().put("flag", true);
    }

    private JSONObject rating(String eventId, String userId) throws JSONException {
        JSONObject ratings = data.getJSONObject("ratings").optJSONObject(eventId);
        ratings = ratings == null ? new JSONObject() : ratings;
        double sum = 0;
        Iterator<String> raters = ratings.keys();
        while (raters.hasNext()) {
            sum += ratings.getDouble(raters.next());
        }
        int total = ratings.length();
        JSONObject result = new JSONObject().put("rating",
                new JSONObject().put("total", total).put("rating", total == 0 ? 0 : sum / total));
        if (ratings.has(userId)) {
            result.put("user_rating", ratings.get(userId));
        }
        return new JSONObject().put("flag", true).put("data", result);
    }

    private JSONArray attending(String userId) throws JSONException {
        JSONArray events = data.getJSONObject("attendance").optJSONArray(userId);
        return events == null ? new JSONArray() : events;
    }

    private JSONObject find(String kind, String key, String value) throws JSONException {
        JSONArray records = data.getJSONArray(kind);
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString(key).equals(value)) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
