// Stand-in for the Facebook Graph API server: not the service. A small HTTPS server on
// 127.0.0.1:443 that answers just the requests this app and the GraphRequest stand-in make,
// computed from one account's data file (stubs/graph/account.json), read again on every request so
// that a run can change the friends between two loads. Pictures are the PNG files beside it.
// stubs/hosts points graph.facebook.com at this machine; the build makes the certificate
// (target/graph-stub.p12), which the JVM takes as key store and trust store.
package stub.graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphServer {

    private final HttpsServer server;
    private final File dataFile;

    /** Starts answering on 127.0.0.1:443 from dataFile. */
    public GraphServer(File dataFile) throws Exception {
        this.dataFile = dataFile;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            JSONObject account = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            List<String> path = Arrays.asList(exchange.getRequestURI().getPath().substring(1).split("/"));
            boolean tokenValid = account.getString("access_token").equals(query.get("access_token"));
            Object answer;
            if (path.size() == 2 && path.get(0).equals("pictures")) {
                answer = new File(dataFile.getParentFile(), path.get(1));
            } else if (path.size() == 2 && path.get(1).equals("picture") && path.get(0).equals(account.getString("id"))) {
                answer = new File(dataFile.getParentFile(), "photo.png");
            } else if (!path.get(0).equals("v2.9") || path.size() < 2) {
                answer = error("Unsupported get request.", "GraphMethodException", 100);
            } else if (!tokenValid) {
                answer = error("Invalid OAuth access token.", "OAuthException", 190);
            } else if (path.size() == 2 && path.get(1).equals("me")) {
                answer = me(account, query.get("fields"));
            } else if (path.size() == 3 && path.get(1).equals(account.getString("id"))
                    && (path.get(2).equals("taggable_friends") || path.get(2).equals("friends"))) {
                answer = friends(account, path.get(2).equals("friends"), parseLimit(query.get("limit")));
            } else {
                answer = error("Unsupported get request.", "GraphMethodException", 100);
            }
            if (answer instanceof File) {
                File file = (File) answer;
                if (file.isFile() && file.getName().endsWith(".png")) {
                    type = "image/png";
                    body = Files.readAllBytes(file.toPath());
                } else {
                    status = 404;
                    body = error("No such picture.", "GraphMethodException", 100).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                if (((JSONObject) answer).has("error")) status = 400;
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            body = error("Unreadable data file: " + e.getMessage(), "GraphMethodException", 1).toString()
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject me(JSONObject account, String fields) throws JSONException {
        JSONObject me = new JSONObject();
        for (String field : (fields == null ? "id,name" : fields).split(",")) {
            switch (field) {
                case "id":
                case "name":
                    me.put(field, account.getString(field));
                    break;
                case "cover":
                    if (account.has("cover")) me.put("cover", new JSONObject().put("source", account.getString("cover")));
                    break;
                case "friends":
                    if (account.has("friends")) me.put("friends", new JSONObject().put("data", new JSONArray()).put("summary",
                            new JSONObject().put("total_count", account.getJSONArray("friends").length())));
                    break;
                // Unknown fields are skipped silently, where the Graph API rejects the request
                // with error 100.
                default:
                    break;
            }
        }
        return me;
    }

    /** /friends gives ids and the total count; /taggable_friends names and pictures. */
    private static JSONObject friends(JSONObject account, boolean idsOnly, int limit) throws JSONException {
        if (!account.has("friends")) return error("The user_friends permission was declined.", "OAuthException", 200);
        JSONArray all = account.getJSONArray("friends");
        JSONArray data = new JSONArray();
        for (int i = 0; i < all.length() && i < limit; i++) {
            JSONObject friend = all.getJSONObject(i);
            if (idsOnly) {
                data.put(new JSONObject().put("id", friend.getString("id")));
            } else {
                data.put(new JSONObject().put("name", friend.getString("name")).put("picture",
                        new JSONObject().put("data", new JSONObject().put("url", friend.getString("picture")))));
            }
        }
        // No paging object is returned, unlike the Graph API, so a client cannot page past the
        // limit.
        JSONObject answer = new JSONObject().put("data", data);
        if (idsOnly) answer.put("summary", new JSONObject().put("total_count", all.length()));
        return answer;
    }

    private static JSONObject error(String message, String type, int code) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseLimit(String limit) {
        try {
            return limit == null ? 25 : Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            return 25;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }
}
