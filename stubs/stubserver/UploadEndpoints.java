/*
 * Stand-in for the app's upload service (Qiniu's form upload and its file host), which can't be had:
 * common/uploadtoken hands out an upload token in the Qiniu token format that the SDK parses
 * ("<key>:<sign>:<url-safe base64 of {scope, deadline}>"), POST /upload takes the SDK's multipart
 * form (token, key, file) and keeps the file, and GET /files/<key> serves it back (the bill image host
 * of the remote config points there; a "!style" suffix is ignored).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class UploadEndpoints {

    private UploadEndpoints() {
    }

    // dt: 1 bill image, 2 avatar or header image, 3 import file.
    static void register(StubServer server) {
        Store store = server.store;
        server.route("common/uploadtoken", call -> {
            Store.User user = Endpoints.user(store, call);
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "files" + call.need("dt"));
            policy.addProperty("deadline", Store.now() + 3600);
            String token = "stub:" + Store.md5(user.id + Store.now() + store.nextId()) + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            store.uploadTokens.put(token, user.id);
            JsonObject data = new JsonObject();
            data.addProperty("v", token);
            return data;
        });
    }

    /** POST /upload: keeps the "file" part under "key" when "token" is one this server gave out. */
    static void upload(StubServer server, HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        Map<String, byte[]> parts = at < 0 ? new HashMap<>()
                : parts(exchange.getRequestBody().readAllBytes(), type.substring(at + 9).replace("\"", ""));
        String token = text(parts.get("token"));
        String key = text(parts.get("key"));
        int status;
        JsonObject reply = new JsonObject();
        synchronized (server.store) {
            // Only the token's presence in uploadTokens is checked here, so an issued token is
            // accepted after its deadline and for any key, whatever its scope says; Qiniu verifies
            // the token's signature and refuses an expired one with a 401.
            if (token == null || !server.store.uploadTokens.containsKey(token)) {
                status = 401;
                reply.addProperty("error", "bad token");
            } else if (key == null || !parts.containsKey("file")) {
                status = 400;
                reply.addProperty("error", "file or key missing");
            } else {
                server.store.files.put(key, parts.get("file"));
                status = 200;
                reply.addProperty("key", key);
                // This hash is the MD5 of the key joined with the file's length and does not
                // depend on the file's bytes, unlike Qiniu, whose reply gives the file's content
                // hash (its etag), so two different files of the same size under one key get the
                // same hash here.
                reply.addProperty("hash", Store.md5(key + parts.get("file").length));
            }
        }
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        send(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /files/<key>[!style]: the kept file, or 404. */
    static void file(StubServer server, HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/files/".length());
        if (key.contains("!")) key = key.substring(0, key.indexOf('!'));
        byte[] body;
        synchronized (server.store) {
            body = server.store.files.get(key);
        }
        if (body == null) send(exchange, 404, "text/plain", new byte[0]);
        else send(exchange, 200, "application/octet-stream", body);
    }

    /** The parts of a multipart/form-data body by their field name. */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, Math.max(0, headersEnd - headersStart), StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (headersEnd >= 0 && headersEnd < next && name >= 0) {
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                        Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
