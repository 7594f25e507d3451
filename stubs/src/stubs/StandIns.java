package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (everything under R.string.connectionUrl,
 * http://localhost:8585/): accounts, profile, airports, flight search, offers, bookings and
 * tickets, plus the payment gateway stand-in ({@link PaymentGateway}) on the same server.
 * The real servers can't be had here. State is kept in memory.
 * <p>
 * {@link #main} starts everything for a person using the app and runs until killed;
 * {@link #start()} starts it once for tests (daemon threads).
 */
public final class StandIns {

    public static final int PORT = 8585;
    public static final String BASE_URL = "http://localhost:" + PORT + "/";

    /** One request: path without leading slashes, decoded query, raw body. */
    public static final class Req {
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Req(String path, Map<String, String> query, byte[] body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body, or an empty object when there is none. */
        public JsonObject json() {
            String s = text().trim();
            if (s.isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        public String accessToken() {
            return query.get("access_token");
        }
    }

    /** One reply. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public interface Route {
        Reply answer(Req req) throws Exception;
    }

    interface JsonRoute {
        JsonObject answer(Req req) throws Exception;
    }

    private static final Gson GSON = new Gson();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, Route> PREFIX_ROUTES = new LinkedHashMap<>();
    private static HttpServer server;

    private StandIns() {
    }

    public static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    static void post(String path, JsonRoute route) {
        ROUTES.put(path, req -> json(route.answer(req)));
    }

    static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    static void prefix(String prefix, Route route) {
        PREFIX_ROUTES.put(prefix, route);
    }

    /** Starts the backend, the payment gateway and the chatbot once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        System.setProperty("java.awt.headless", "true");
        Accounts.register();
        Airports.register();
        FlightSearch.register();
        Bookings.register();
        PaymentGateway.register();
        Images.register();
        server = listen(PORT, StandIns::handle);
        System.out.println("stand-ins: backend and payment gateway at " + BASE_URL);
        System.out.println("stand-ins: OTP outbox " + Accounts.OUTBOX);
        Chatbot.start();
    }

    /** An HTTP server on localhost:port whose threads are all daemons. */
    public static HttpServer listen(int port, HttpHandler handler) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", handler);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in " + port);
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-ins: cannot listen on port " + port + " (" + e + ")", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-ins: running until killed");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String raw = ex.getRequestURI().toString();
        int q = raw.indexOf('?');
        // "//b2c/user/signup" (a _url with a leading slash) is the same path as "b2c/user/signup".
        String path = (q < 0 ? raw : raw.substring(0, q)).replaceFirst("^/+", "");
        try (InputStream in = ex.getRequestBody()) {
            Req req = new Req(path, query(q < 0 ? "" : raw.substring(q + 1)), in.readAllBytes());
            Route route = ROUTES.get(path);
            if (route == null) {
                for (Map.Entry<String, Route> e : PREFIX_ROUTES.entrySet())
                    if (path.startsWith(e.getKey())) route = e.getValue();
            }
            if (route == null) {
                JsonObject o = new JsonObject();
                o.addProperty("statusCode", 404);
                o.addProperty("errorMessage", "No such service: " + path);
                reply = new Reply(404, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            } else {
                reply = route.answer(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("statusCode", 500);
            o.addProperty("errorMessage", String.valueOf(e));
            reply = new Reply(500, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("stand-ins: " + ex.getRequestMethod() + " /" + path + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> query(String s) {
        Map<String, String> m = new HashMap<>();
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A data file of stubs/data: from the class path (/stubs/name), else from the source tree. */
    public static String data(String name) {
        try (InputStream in = StandIns.class.getResourceAsStream("/stubs/" + name)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Files.readString(Paths.get("stubs", "data", name));
        } catch (IOException e) {
            throw new IllegalStateException("stand-ins: missing data file " + name, e);
        }
    }

    /** The rows of a '|'-separated data file, without blank lines and '#' comments. */
    public static java.util.List<String[]> rows(String name) {
        java.util.List<String[]> rows = new java.util.ArrayList<>();
        for (String line : data(name).split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] cols = line.split("\\|");
            for (int i = 0; i < cols.length; i++) cols[i] = cols[i].trim();
            rows.add(cols);
        }
        return rows;
    }

    /** A reply of the app's usual form: statusCode plus the message under each key a screen reads. */
    static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("message", message);
        if (code != 200) {
            o.addProperty("errorMessage", message);
            o.addProperty("statusMessage", message);
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
