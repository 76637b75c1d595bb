/*
 * Stand-in for the app's own backend, which can't be had. A small HTTP server on 127.0.0.1 (JDK
 * HttpServer + Gson, all state in memory) that answers POST /<ctrl>/<act> with form-encoded params
 * in the app's envelope {"ec":200,"em":"","data":{...}}; a failure carries another ec and a
 * Chinese "em" that the app shows. This file holds the server, the envelope and the start/stop
 * API; Endpoints.java holds the endpoints and Store.java the state.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One endpoint: returns the "data" object of the reply, or throws ApiError. */
    public interface Endpoint {
        JsonObject handle(Call call);
    }

    /** A refused call: its ec and the message the app shows. */
    public static class ApiError extends RuntimeException {
        final int ec;

        public ApiError(int ec, String em) {
            super(em);
            this.ec = ec;
        }
    }

    /** One request: its form params and headers, and the "em" a successful reply carries. */
    public static class Call {
        final Map<String, String> params;
        final Headers headers;
        String message = "";

        Call(Map<String, String> params, Headers headers) {
            this.params = params;
            this.headers = headers;
        }

        public String param(String key) {
            return params.get(key);
        }

        /** The param, or an error when it is missing or empty. */
        public String need(String key) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) throw new ApiError(400, "缺少参数 " + key);
            return value;
        }

        public String header(String key) {
            return headers.getFirst(key);
        }
    }

    final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer server;
    private String baseUrl;

    public StubServer() {
        Endpoints.register(this);
    }

    /** Adds or replaces the endpoint for a path "ctrl/act". */
    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Starts on a free port and returns the base URL, e.g. http://127.0.0.1:PORT/ . */
    public String start() throws IOException {
        return start(0);
    }

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.createContext("/upload", exchange -> UploadEndpoints.upload(this, exchange));
        server.createContext("/files/", exchange -> UploadEndpoints.file(this, exchange));
        // Each exchange on its own thread, as a real server serves its clients: one slow or stalled
        // request doesn't hold the others back; the store stays behind its lock.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        synchronized (store) {
            store.configs.addProperty("api_host", baseUrl);
            store.configs.addProperty("bill_image_host", baseUrl + "files/");
        }
        return baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Test control: a user made without the register screens, with the password as the app sends it. */
    public void addUser(String account, String name, String pwd) {
        synchronized (store) {
            store.createUser(account, name, null, pwd);
        }
    }

    /** Test control, the only way to VIP besides a paid order: a year of VIP from now for the account. */
    public void grantVip(String account) {
        synchronized (store) {
            Store.User user = store.accounts.get(account);
            user.viptype = 4;
            user.vipstart = Store.now();
            user.vipend = user.vipstart + 365L * 24 * 3600;
        }
    }

    /** Test control: the file uploaded under the key, or null. */
    public byte[] uploadedFile(String key) {
        synchronized (store) {
            return store.files.get(key);
        }
    }

    /** Test control: the user config of the account as the server keeps it (a copy). */
    public JsonObject userConfig(String account) {
        synchronized (store) {
            return store.accounts.get(account).configs.deepCopy();
        }
    }

    /** Test control: client/init names this version, with its changes, as the newest one. */
    public void releaseVersion(int code, String name, String... changes) {
        JsonObject update = new JsonObject();
        update.addProperty("new_version_code", code);
        update.addProperty("new_version_name", name);
        JsonArray list = new JsonArray();
        for (String change : changes) list.add(change);
        update.add("changes", list);
        synchronized (store) {
            store.newestVersion = update;
        }
    }

    /** Test control: the account as asset/list sends it (balance from the stored bills), JSON; null if none. */
    public String asset(long id) {
        synchronized (store) {
            Store.Asset asset = store.assets.get(id);
            return asset == null ? null : Store.GSON.toJson(store.refresh(asset));
        }
    }

    /**
     * Test control, the payment service's notice: the account's newest VIP order is paid, which
     * grants the VIP it was for. False when the account has no order or it was paid already.
     */
    public boolean reportOrderPaid(String account) {
        synchronized (store) {
            Store.User user = store.accounts.get(account);
            Store.VipOrder last = null;
            for (Store.VipOrder order : store.vipOrders.values()) {
                if (order.userid.equals(user.id)) last = order;
            }
            if (last == null || last.paid) return false;
            last.paid = true;
            store.addVip(user, last.viptype);
            return true;
        }
    }

    /** Test control: the account's automatic-bookkeeping trial, started a trial's length ago, has just ended. */
    public void endTrial(String account) {
        synchronized (store) {
            Store.User user = store.accounts.get(account);
            store.trials.put(user.id, new Store.Trial(Store.now() - Store.TRIAL_DAYS * 24L * 3600 - 1));
        }
    }

    /** Test control: the remarks of the bills the server keeps for the account, newest first. */
    public List<String> billRemarks(String account) {
        synchronized (store) {
            List<String> remarks = new ArrayList<>();
            for (Store.Bill bill : store.billsOf(store.accounts.get(account))) remarks.add(bill.remark);
            return remarks;
        }
    }

    /** Test control: the account's bill with the remark as the server keeps it, JSON; null if none. */
    public String bill(String account, String remark) {
        synchronized (store) {
            for (Store.Bill bill : store.billsOf(store.accounts.get(account))) {
                if (remark.equals(bill.remark)) return Store.GSON.toJson(bill);
            }
            return null;
        }
    }

    /** Test control: the asset record takes the balances of the account's accounts as their snapshots at the time (seconds). */
    public void takeAssetSnapshots(String account, long timeInSec) {
        synchronized (store) {
            store.takeSnapshots(store.accounts.get(account), timeInSec);
        }
    }

    /** Starts the server on the port given as first argument, else a free one, and prints its URL. */
    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer();
        System.out.println(stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) throw new ApiError(404, "接口不存在：" + path);
            Call call = new Call(readParams(exchange), exchange.getRequestHeaders());
            JsonObject data;
            synchronized (store) {
                store.device = call.header("devid");
                data = endpoint.handle(call);
            }
            reply.addProperty("ec", 200);
            reply.addProperty("em", call.message);
            reply.add("data", data);
        } catch (ApiError e) {
            reply.addProperty("ec", e.ec);
            reply.addProperty("em", e.getMessage());
            reply.add("data", new JsonObject());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("ec", 500);
            reply.addProperty("em", "服务器内部错误");
            reply.add("data", new JsonObject());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Params of the form-encoded body, and of the query string if any. */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
