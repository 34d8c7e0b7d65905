/*
 * Stands in for the app's own server (data/network/api: LoginApi, ServiceApi, MasterpassApi,
 * VendingApi), which cannot be had here: a small working server on the JDK's HTTP server that
 * answers only the calls the app makes, computing every reply from the request and its in-memory
 * state. This file holds the HTTP plumbing, the auth check, the log and the 3-D Secure pages;
 * Users, Payments, Masterpass and Vending hold the rest.
 *
 * Start: StubServer.main (README), or StubServer.start()/stop() in-process (idempotent).
 * The codes the real server sends by SMS are written to the log (stdout and log()).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class StubServer {

    /** The port that the app's base URL names (http://127.0.0.1:8089/). */
    public static final int PORT = 8089;

    /** The apps this server knows, by app_id, with their keys (utils/Constants.kt APP_ID, APP_TOKEN). */
    private static final Map<Integer, String> APP_KEYS = Map.of(8, "YOUR_APP_TOKEN");

    // Error codes. 0, 103-106, 311, 3000, 1994 are the app's (utils/Constants.kt); the rest are this
    // server's own.
    static final int OK = 0;
    static final int BAD_AUTH = 101;          // auth block missing or its hash is wrong
    static final int BAD_REQUEST = 102;       // a field is missing or malformed
    static final int USER_EXISTS = 103;
    static final int SESSION_TIMEOUT = 104;   // authToken unknown or expired
    static final int WRONG_PIN = 105;
    static final int PIN_NEEDED = 106;
    static final int WRONG_CODE = 107;        // SMS code wrong or expired
    static final int INVALID = 201;           // amount, field or card data not valid
    static final int NOT_FOUND = 202;         // service, card, bill, transaction not found
    static final int DECLINED = 203;          // card declined, wrong CVV
    static final int CARD_INACTIVE = 204;     // token card not yet confirmed by 3-D Secure
    static final int BILL_PAID = 206;
    static final int CARD_SAVED = 207;        // the card is already in the wallet
    static final int USER_NOT_FOUND = 311;
    static final int TOO_MANY_ATTEMPTS = 3000;
    static final int MASTERPASS_ERROR = 1994;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> LOG = new ArrayList<>();
    private static StubServer running;

    /** A refused call: its error code and message, plus fields to put into the reply. */
    static final class Fail extends RuntimeException {
        final int code;
        final JsonObject extra;

        Fail(int code, String message) {
            this(code, message, new JsonObject());
        }

        Fail(int code, String message, JsonObject extra) {
            super(message);
            this.code = code;
            this.extra = extra;
        }
    }

    /** One API call: its body, the signed-in user (for calls that need a session), its base URL. */
    static final class Call {
        final JsonObject body;
        final Users.User user;
        final String base;

        Call(JsonObject body, Users.User user, String base) {
            this.body = body;
            this.user = user;
            this.base = base;
        }
    }

    interface Handler {
        JsonObject handle(Call call);
    }

    /** An API path: whether it needs a session, the reply's fields that are always present, the handler. */
    private static final class Route {
        final boolean session;
        final JsonObject defaults;
        final Handler handler;

        Route(boolean session, JsonObject defaults, Handler handler) {
            this.session = session;
            this.defaults = defaults;
            this.handler = handler;
        }
    }

    /** A 3-D Secure page: its step runs once, on the first visit; later visits show the same result. */
    private static final class Secure {
        final Supplier<JsonObject> step;
        JsonObject result;

        Secure(Supplier<JsonObject> step) {
            this.step = step;
        }
    }

    private final int port;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Secure> pages = new HashMap<>();
    private final Users users = new Users();
    private final Payments payments;
    private final Masterpass masterpass;
    private final Vending vending;

    private StubServer(int port) throws IOException {
        this.port = port;
        JsonObject catalogue;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/catalogue.json")) {
            if (in == null) throw new IOException("stubserver/catalogue.json is not on the class path");
            catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        masterpass = new Masterpass(this);
        payments = new Payments(this, catalogue, masterpass);
        vending = new Vending(catalogue, users, payments);

        JsonObject token = o("authToken", "", "fingerprint", null);
        route("user/auth", false, token, users::auth);
        route("user/create", false, o("send", false, "user_id", null), users::create);
        route("user/updateinfo", false, o("activated", false, "authToken", "", "fingerprint", null), users::update);
        route("user/changepin", false, o("send", false), users::changePin);

        route("service/get", false, o("id", 0, "category_id", 0, "url", "", "fields", new JsonArray()),
                payments::service);
        route("transaction/valid", true, o("validate", false, "commission", 0, "amount", "0", "write_off", 0),
                payments::validate);
        route("transaction/create", true, o("url3ds", null), payments::create);
        route("transaction/users", true, o(), payments::history);
        route("tokenCard/create", true, o("url3ds", ""), payments::createCard);
        route("tokenCard/createAfterTransaction", true, o("result", false), payments::createCardAfterTransaction);
        route("tokenCard/getList", true, o(), payments::cards);
        route("tokenCard/getFullCardNumber", true, o("card_number", ""), payments::cardNumber);
        route("tokenCard/change", true, o("status", "error"), payments::changeCard);
        route("tokenCard/remove", true, o("status", "error"), payments::removeCard);
        route("billP2P/createNew", true, o("link", ""), payments::createBill);
        route("billP2P/change", true, o("status", "error"), payments::changeBill);
        route("billP2P/remove", true, o("status", "error"), payments::removeBill);
        route("billP2P/getList", true, o(), payments::bills);
        route("billP2P/getByToken", false, o("receiver_fee", false), payments::bill);

        JsonObject mp = o("mp_code", "", "mp_msg", "");
        route("masterpass/statusAccount", true, o("status", 0), masterpass::status);
        route("masterpass/register", true, merge(o("type", 0, "url3ds", ""), mp), masterpass::register);
        route("masterpass/linkCard", true, o("send_sms", false, "desc", "", "Token", "", "MaskedPan", ""),
                masterpass::linkCard);
        route("masterpass/validateOtp", true, merge(o("card_add", false), mp), masterpass::validateOtp);
        route("masterpass/listCard", true, o(), masterpass::list);
        route("masterpass/deleteCard", true, o(), masterpass::delete);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
    }

    private void route(String path, boolean session, JsonObject defaults, Handler handler) {
        routes.put(path, new Route(session, defaults, handler));
    }

    /** Starts the stand-in on PORT, unless it already runs in this JVM. */
    public static void start() {
        start(PORT);
    }

    public static void start(int port) {
        if (elsewhere("start", port)) return;
        synchronized (StubServer.class) {
            if (running != null) return;
            try {
                running = new StubServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot start on port " + port, e);
            }
            running.http.start();
            log("stand-in server listening on http://127.0.0.1:" + port + "/");
        }
    }

    /** Stops the running stand-in; its state (users, cards, bills...) is dropped. The log stays. */
    public static void stop() {
        if (elsewhere("stop")) return;
        synchronized (StubServer.class) {
            if (running == null) return;
            running.http.stop(0);
            running = null;
        }
    }

    /** Every line logged in this JVM so far, SMS codes among them ("SMS to 380...: code 1234 (...)"). */
    @SuppressWarnings("unchecked")
    public static List<String> log() {
        Object[] lines = new Object[1];
        if (elsewhere("log", lines)) return (List<String>) lines[0];
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    /**
     * One server and one log per JVM: when this class was loaded by another class loader than the
     * JVM's own (Robolectric loads tests and app in a class loader of its own per sandbox), the
     * call goes to the class that the JVM's class loader holds, if it has one. Returns whether it
     * went there; for log, lines[0] takes its result.
     */
    private static boolean elsewhere(String method, Object... args) {
        Class<?> home;
        try {
            home = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return false;
        }
        if (home == StubServer.class) return false;
        try {
            if (method.equals("log")) args[0] = home.getMethod("log").invoke(null);
            else if (method.equals("start")) home.getMethod("start", int.class).invoke(null, args);
            else home.getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in server: " + method, e);
        }
        return true;
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        Thread.currentThread().join();
    }

    static void log(String line) {
        synchronized (LOG) {
            LOG.add(line);
        }
        System.out.println("[stand-in server] " + line);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("/+$", "");
            String method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
            byte[] in = exchange.getRequestBody().readAllBytes();
            int status = 200;
            String type = "application/json; charset=utf-8";
            String out;
            synchronized (this) {
                Route route = routes.get(path);
                if (route != null && method.equals("POST")) {
                    out = api(route, new String(in, StandardCharsets.UTF_8), base);
                } else if (path.startsWith("3ds/") && method.equals("GET")) {
                    Secure page = pages.get(path.substring(4));
                    if (page == null) {
                        status = 404;
                        out = pageHtml(error(NOT_FOUND, "Unknown 3-D Secure page"));
                    } else {
                        if (page.result == null) page.result = page.step.get();
                        out = pageHtml(page.result);
                    }
                    type = "text/html; charset=utf-8";
                } else {
                    JsonObject reply = vending(method, path, in);
                    if (reply == null) {
                        status = 404;
                        reply = o("status", "not_found");
                    }
                    out = GSON.toJson(reply);
                }
            }
            log(method + " /" + path + " -> " + status + " " + brief(out));
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } catch (RuntimeException e) {
            log("internal error: " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The vending paths (no auth block): start/{machine}, session/{uuid}, api/payment/pay|cancel/{uuid}. */
    private JsonObject vending(String method, String path, byte[] in) {
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        if (method.equals("GET") && parts.length == 2 && parts[0].equals("start")) return vending.start(last);
        if (method.equals("GET") && parts.length == 2 && parts[0].equals("session")) return vending.session(last);
        if (method.equals("POST") && path.startsWith("api/payment/") && parts.length == 4) {
            if (parts[2].equals("cancel")) return vending.cancel(last);
            if (parts[2].equals("pay")) {
                JsonObject body;
                try {
                    body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    body = new JsonObject();
                }
                return vending.pay(last, body);
            }
        }
        return null;
    }

    private String api(Route route, String text, String base) {
        JsonObject reply = route.defaults.deepCopy();
        try {
            JsonObject body;
            try {
                body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(BAD_REQUEST, "The body is not a JSON object");
            }
            checkAuth(body);
            Users.User user = route.session ? users.session(str(body, "authToken")) : null;
            merge(reply, route.handler.handle(new Call(body, user, base)));
            reply.add("error", error(OK, "").get("error"));
        } catch (Fail fail) {
            merge(reply, fail.extra);
            reply.add("error", error(fail.code, fail.getMessage()).get("error"));
        }
        return GSON.toJson(reply);
    }

    /**
     * The auth block, as data/Repository builds it: {app_id, key, nonce, hash} where hash is the
     * lowercase hex SHA-256 of nonce + key, and key is the known key of app_id.
     */
    private static void checkAuth(JsonObject body) {
        JsonElement element = body.get("auth");
        JsonObject auth = element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        String appId = str(auth, "app_id");
        String key = appId != null && appId.matches("\\d+") ? APP_KEYS.get(Integer.parseInt(appId)) : null;
        String nonce = str(auth, "nonce");
        if (key == null || !key.equals(str(auth, "key")) || nonce == null || nonce.isEmpty()
                || !sha256(nonce + key).equals(str(auth, "hash"))) {
            throw new Fail(BAD_AUTH, "The request's signature is not valid");
        }
    }

    // ---- 3-D Secure ----

    /**
     * Opens a 3-D Secure page whose step runs on the first visit and returns the JSON that the
     * page shows inside its pre element. Returns the page's URL.
     */
    String secure(String base, Supplier<JsonObject> step) {
        String id = token(16);
        pages.put(id, new Secure(step));
        return base + "3ds/" + id;
    }

    private static String pageHtml(JsonObject result) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>3-D Secure</title></head>"
                + "<body><p>3-D Secure check done.</p><pre>" + GSON.toJson(result) + "</pre></body></html>\n";
    }

    // ---- helpers shared by the parts ----

    /** {"error": {"code": code, "message": message}} */
    static JsonObject error(int code, String message) {
        return o("error", o("code", code, "message", message == null ? "" : message));
    }

    /** A JSON object from key, value pairs; values are null, String, Number, Boolean or JsonElement. */
    static JsonObject o(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            JsonElement element;
            if (value == null) element = JsonNull.INSTANCE;
            else if (value instanceof JsonElement) element = (JsonElement) value;
            else if (value instanceof Number) element = new JsonPrimitive((Number) value);
            else if (value instanceof Boolean) element = new JsonPrimitive((Boolean) value);
            else element = new JsonPrimitive(value.toString());
            object.add((String) pairs[i], element);
        }
        return object;
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        if (from != null) from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    /** The value at key as text (numbers and booleans too), or null when missing, null or not a value. */
    static String str(JsonObject body, String key) {
        JsonElement element = body == null ? null : body.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /** The value at key as non-blank text, or a BAD_REQUEST refusal. */
    static String need(JsonObject body, String key) {
        String value = str(body, key);
        if (value == null || value.isBlank()) throw new Fail(BAD_REQUEST, "The field " + key + " is missing");
        return value.trim();
    }

    static int needInt(JsonObject body, String key) {
        String value = need(body, key);
        if (!value.matches("\\d{1,9}")) throw new Fail(BAD_REQUEST, "The field " + key + " is not a number");
        return Integer.parseInt(value);
    }

    static boolean flag(JsonObject body, String key) {
        return "true".equals(str(body, key));
    }

    static JsonObject obj(JsonObject body, String key) {
        JsonElement element = body.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /** An amount in minor units from text such as "1250" or "1250.0" (rounded), or an INVALID refusal. */
    static long money(String text) {
        try {
            return new BigDecimal(text.trim()).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            throw new Fail(INVALID, "The amount is not valid");
        }
    }

    static String now() {
        return later(0);
    }

    /** The local time that many seconds from now, as yyyy-MM-dd HH:mm:ss. */
    static String later(long seconds) {
        return LocalDateTime.now().plusSeconds(seconds).format(TIME);
    }

    static String token(int bytes) {
        byte[] raw = new byte[bytes];
        RANDOM.nextBytes(raw);
        return hex(raw);
    }

    static String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) code.append(RANDOM.nextInt(10));
        return code.toString();
    }

    static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] raw) {
        StringBuilder text = new StringBuilder();
        for (byte b : raw) text.append(String.format("%02x", b));
        return text.toString();
    }

    private static String brief(String text) {
        String flat = text.replace('\n', ' ');
        return flat.length() > 300 ? flat.substring(0, 300) + "..." : flat;
    }
}
