package stubserver;

/*
 * A stand-in for the test-delivery backend and the VRM frame-upload service the app talks to,
 * neither of which can be had. A small HTTP server (the JDK's com.sun.net.httpserver) on
 * 127.0.0.1 that answers the calls the app makes (see the app's MDTNetwork-Config.plist):
 *
 *   HEAD|GET /mdt, /mdt/ping                      reachability
 *   GET  /mdt/exam/testId/{id}/domainCode/{code}/deviceTime/{t}?encrypted=   test definition
 *   GET  /mdt/start/tin/{tin}/localcall/{lc}/telserver/{ts}/devicetime/{t}/devicename/{dev}[?addNewCall=true]
 *   GET  /mdt/assetservice?tin=&cacheSupported=   where assets are fetched
 *   GET  /mdt/assets/{key}                        one media file
 *   GET  /mdt/resources/gradeband/{band}?encrypted=   grade-band definition
 *   POST /mdt/upload/tin/{tin}/filename/{f}/filetype/{T}/checksum/{crc16}/rectime/{s}/encrypted/{b}?masterCall=
 *   POST /mdt/state                               test-state notification
 *   GET  /mdt/finalize/tin/{tin}/endtime/{s}/status/{S}?[callAttributes=&]masterCall=
 *   POST /mdt/logs/upload/deviceName/{dev}/fileName/{f}/checksum/{crc32}/encrypted/{b}
 *   GET  /vrm/ping, POST /vrm/session/media/frame, POST /vrm/session/finalize   (stores frames; no recognition)
 *
 * Success is 200 with a JSON body (or the file), a permanent refusal is 400 with
 * {"errorCode":"101".."116","errorMessage":...} (112 for every call about a test cancel(testId) cancelled), a passing fault (storing failed) is 503, an
 * unknown route or media key is 404; every answer but a HEAD carries a body.
 * Content comes from the data folder (Content), what it is sent goes to the store folder (Sessions).
 *
 * Settings (argument, else system property, else default):
 *   port        args[0], stubserver.port, 8080 (0 = any free port)
 *   data folder args[1], stubserver.data, stubs/server/data
 *   store       args[2], stubserver.store, target/stub-server-store
 *   passphrase  stubserver.passphrase, the passphrase the app's Cryptor holds
 * In-process: StubServer s = StubServer.start(0, dataDir, storeDir); s.port(); s.stop();
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cryptonode.jncryptor.CryptorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The app's passphrase (com.evsara.mdt.cryptor.Cryptor); the server's default setting. */
    static final String APP_PASSPHRASE = "PASSPHRASE_PLACEHOLDER";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter VRM_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Content content;
    private final Sessions sessions;
    private final Codec codec;
    private volatile String logLevel;
    private volatile int logLevelSeconds;

    private StubServer(int port, File dataDir, File storeDir, String passphrase) throws IOException {
        try {
            this.codec = new Codec(passphrase);
            this.content = new Content(dataDir, codec);
        } catch (CryptorException e) {
            throw new IOException("encryption setup failed", e);
        }
        this.sessions = new Sessions(storeDir);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        this.executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port, File dataDir, File storeDir) throws IOException {
        return start(port, dataDir, storeDir, System.getProperty("stubserver.passphrase", APP_PASSPHRASE));
    }

    public static StubServer start(int port, File dataDir, File storeDir, String passphrase) throws IOException {
        return new StubServer(port, dataDir, storeDir, passphrase);
    }

    /** The log level the log endpoint asks the devices for, for that many seconds (none: null). */
    public void setLogLevel(String level, int seconds) {
        logLevel = level;
        logLevelSeconds = seconds;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public File storeDir() {
        return sessions.storeDir();
    }

    /** Cancels a test as the backend's operators can: each later call about it is answered 112. */
    public void cancel(String testId) throws IOException {
        sessions.cancel(content.test(testId).tin);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(setting(args, 0, "stubserver.port", "8080"));
        File dataDir = new File(setting(args, 1, "stubserver.data", "stubs/server/data"));
        File storeDir = new File(setting(args, 2, "stubserver.store", "target/stub-server-store"));
        StubServer server = start(port, dataDir, storeDir);
        System.out.println("stub server on http://127.0.0.1:" + server.port() + "/mdt, data " + dataDir.getAbsolutePath()
                + ", store " + storeDir.getAbsolutePath());
        for (Content.TestEntry test : server.content.tests()) {
            System.out.println("  test ID " + test.testId + ", access code " + test.accessCode);
        }
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        stopped.await();
    }

    private static String setting(String[] args, int index, String property, String fallback) {
        return args.length > index ? args[index] : System.getProperty(property, fallback);
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        List<String> path = Arrays.asList(exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/+"));
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status;
        try {
            status = route(exchange, method, path, query);
        } catch (Sessions.Refusal refusal) {
            JsonObject body = new JsonObject();
            body.addProperty("errorCode", Integer.toString(refusal.errorCode));
            body.addProperty("errorMessage", refusal.getMessage());
            status = send(exchange, 400, body);
        } catch (IOException e) {
            log("%s %s: %s", method, exchange.getRequestURI(), e);
            status = send(exchange, 503, null);
        } catch (RuntimeException e) {
            log("%s %s: %s", method, exchange.getRequestURI(), e);
            e.printStackTrace();
            status = send(exchange, 500, null);
        }
        log("%s %s -> %d", method, exchange.getRequestURI(), status);
        exchange.close();
    }

    private int route(HttpExchange exchange, String method, List<String> path, Map<String, String> query)
            throws IOException, Sessions.Refusal {
        String first = path.get(0);
        String second = path.size() > 1 ? path.get(1) : "";
        if (first.equals("mdt")) {
            if (path.size() == 1 || (path.size() == 2 && second.equals("ping"))) {
                return send(exchange, 200, ok());
            }
            Map<String, String> pairs = pairs(path, 2);
            switch (second + " " + method) {
                case "exam GET":
                    return exam(exchange, pairs, query);
                case "start GET":
                    return start(exchange, pairs, query);
                case "assetservice GET":
                    return assetService(exchange);
                case "assets GET":
                case "assets HEAD":
                    return asset(exchange, path);
                case "resources GET":
                    return band(exchange, path, query);
                case "upload POST":
                    return upload(exchange, pairs, query);
                case "state POST":
                    return state(exchange);
                case "finalize GET":
                    return finalizeSession(exchange, pairs, query);
                case "logs POST":
                    return log(exchange, pairs(path, 3));
                default:
                    break;
            }
        } else if (first.equals("vrm")) {
            String route = String.join("/", path.subList(1, path.size()));
            if (route.equals("ping")) {
                JsonObject body = new JsonObject();
                body.addProperty("status", "ok");
                return send(exchange, 200, body);
            } else if (route.equals("session/media/frame") && method.equals("POST")) {
                return vrmFrame(exchange);
            } else if (route.equals("session/finalize") && method.equals("POST")) {
                return vrmFinalize(exchange);
            }
        }
        return send(exchange, 404, null);
    }

    // ---- test-delivery service ----

    private int exam(HttpExchange exchange, Map<String, String> pairs, Map<String, String> query)
            throws IOException, Sessions.Refusal {
        Content.TestEntry test = content.test(pairs.get("testId"));
        if (test == null) {
            throw new Sessions.Refusal(101, "Test Id does not exist");
        }
        if (!test.accessCode.equals(pairs.get("domainCode"))) {
            throw new Sessions.Refusal(104, "Access code does not match the Test ID");
        }
        if (sessions.status(test.tin).equals("FINALIZED")) {
            throw new Sessions.Refusal(106, "Test ID already completed");
        }
        return sendBytes(exchange, 200, served(content.definition(test), query));
    }

    private int start(HttpExchange exchange, Map<String, String> pairs, Map<String, String> query)
            throws IOException, Sessions.Refusal {
        String tin = knownTin(pairs.get("tin"));
        long masterCall = sessions.start(tin, pairs.get("localcall"), pairs.get("telserver"),
                decode(pairs.get("devicename")), pairs.get("devicetime"), "true".equals(query.get("addNewCall")));
        JsonObject body = ok();
        body.addProperty("mastercall", masterCall);
        return send(exchange, 200, body);
    }

    private int assetService(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + port();
        }
        JsonObject body = ok();
        body.add("resourceFetchURL", GSON.toJsonTree(new String[] {"http://" + host + "/mdt/assets/{1}"}));
        return send(exchange, 200, body);
    }

    private int asset(HttpExchange exchange, List<String> path) throws IOException {
        Content.Asset asset = path.size() == 3 ? content.asset(decode(path.get(2))) : null;
        if (asset == null) {
            return send(exchange, 404, null);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        return sendBytes(exchange, 200, asset.served);
    }

    private int band(HttpExchange exchange, List<String> path, Map<String, String> query)
            throws IOException, Sessions.Refusal {
        byte[] band = path.size() == 4 && path.get(2).equals("gradeband") ? content.band(decode(path.get(3))) : null;
        if (band == null) {
            throw new Sessions.Refusal(113, "Unknown grade band");
        }
        return sendBytes(exchange, 200, served(band, query));
    }

    private int upload(HttpExchange exchange, Map<String, String> pairs, Map<String, String> query)
            throws IOException, Sessions.Refusal {
        String tin = knownTin(pairs.get("tin"));
        byte[] body = readBody(exchange);
        int checksum;
        long recTime;
        try {
            checksum = Integer.parseInt(pairs.get("checksum"));
            recTime = Long.parseLong(pairs.get("rectime"));
        } catch (NumberFormatException e) {
            throw new Sessions.Refusal(110, "Invalid argument: " + e.getMessage());
        }
        String fileName = pairs.get("filename");
        if (fileName == null || pairs.get("filetype") == null) {
            throw new Sessions.Refusal(110, "Invalid argument: file name and type are needed");
        }
        sessions.upload(tin, String.valueOf(query.get("masterCall")), decode(fileName), pairs.get("filetype"),
                checksum, recTime, "true".equals(pairs.get("encrypted")), body, codec);
        return send(exchange, 200, ok());
    }

    private int state(HttpExchange exchange) throws IOException, Sessions.Refusal {
        JsonObject update;
        try {
            update = JsonParser.parseString(new String(readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Sessions.Refusal(110, "Invalid argument: " + e.getMessage());
        }
        String tin = knownTin(text(update, "tin"));
        String timestamp = text(update, "timestamp");
        sessions.state(tin, text(update, "state"), text(update, "reason"),
                timestamp == null ? 0 : Long.parseLong(timestamp), decode(text(update, "devicename")));
        return send(exchange, 200, ok());
    }

    private int finalizeSession(HttpExchange exchange, Map<String, String> pairs, Map<String, String> query)
            throws IOException, Sessions.Refusal {
        String tin = knownTin(pairs.get("tin"));
        long endTime;
        try {
            endTime = Long.parseLong(pairs.get("endtime"));
        } catch (NumberFormatException e) {
            throw new Sessions.Refusal(110, "Invalid argument: " + e.getMessage());
        }
        sessions.finalizeSession(tin, String.valueOf(query.get("masterCall")), endTime, String.valueOf(pairs.get("status")),
                query.get("callAttributes"));
        return send(exchange, 200, ok());
    }

    private int log(HttpExchange exchange, Map<String, String> pairs) throws IOException, Sessions.Refusal {
        byte[] body = readBody(exchange);
        if (body.length == 0) {
            throw new Sessions.Refusal(108, "Upload byte stream is empty");
        }
        if (!Long.toString(Codec.crc32(body)).equals(pairs.get("checksum"))) {
            throw new Sessions.Refusal(111, "Checksum mismatch on uploaded log");
        }
        byte[] clear = body;
        if ("true".equals(pairs.get("encrypted"))) {
            try {
                clear = codec.decrypt(body);
            } catch (CryptorException e) {
                throw new Sessions.Refusal(111, "Uploaded log does not decrypt: " + e.getMessage());
            }
        }
        sessions.log(decode(String.valueOf(pairs.get("deviceName"))), String.valueOf(pairs.get("fileName")), clear);
        JsonObject answer = ok();
        if (logLevel != null) {
            answer.addProperty("LogLevel", logLevel);
            answer.addProperty("ttl_seconds", logLevelSeconds);
        }
        return send(exchange, 200, answer);
    }

    // ---- VRM frame upload stand-in ----

    private int vrmFrame(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        Map<String, byte[]> parts = at < 0 ? new HashMap<>()
                : multipart(readBody(exchange), contentType.substring(at + 9).replace("\"", "").split(";")[0].trim());
        byte[] payload = parts.get("msgPayload");
        byte[] message = parts.get("VRMMsg");
        if (payload == null || message == null) {
            return send(exchange, 400, null);
        }
        String json = new String(message, StandardCharsets.UTF_8);
        JsonObject msg;
        try {
            msg = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return send(exchange, 400, null);
        }
        JsonObject frame = msg.has("mediaFrame") ? msg.getAsJsonObject("mediaFrame") : new JsonObject();
        byte[] clear = payload;
        if (frame.has("isEncrypted") && frame.get("isEncrypted").getAsBoolean()) {
            try {
                clear = codec.decrypt(payload);
            } catch (CryptorException e) {
                return send(exchange, 400, null);
            }
        }
        String sessionKey = String.valueOf(text(msg, "sessionKey"));
        long sequenceNum = frame.has("sequenceNum") ? frame.get("sequenceNum").getAsLong() : 0;
        String extension = "Png".equalsIgnoreCase(text(frame, "mediaFormat")) ? "png" : "jpg";
        sessions.vrmFrame(sessionKey, sequenceNum, extension, clear, json);

        JsonObject body = new JsonObject();
        body.addProperty("sessionKey", sessionKey);
        body.addProperty("sequenceNum", sequenceNum);
        body.addProperty("receivedTimePT", ZonedDateTime.now(ZoneOffset.UTC).format(VRM_TIME));
        body.addProperty("receivedMediaPayloadSize", clear.length);
        return send(exchange, 200, body);
    }

    private int vrmFinalize(HttpExchange exchange) throws IOException {
        String json = new String(readBody(exchange), StandardCharsets.UTF_8);
        String sessionKey;
        try {
            sessionKey = String.valueOf(text(JsonParser.parseString(json).getAsJsonObject(), "sessionKey"));
        } catch (RuntimeException e) {
            return send(exchange, 400, null);
        }
        sessions.vrmFinalize(sessionKey, json);
        return send(exchange, 200, new JsonObject());
    }

    // ---- helpers ----

    /** The TIN of a test in the catalogue; any other is refused as unknown. */
    private String knownTin(String tin) throws Sessions.Refusal {
        if (tin == null || content.testByTin(tin) == null) {
            throw new Sessions.Refusal(115, "Unknown TIN");
        }
        if ("CANCELLED".equals(sessions.status(tin))) {
            throw new Sessions.Refusal(112, "This Test ID has been cancelled");
        }
        return tin;
    }

    private byte[] served(byte[] clear, Map<String, String> query) throws IOException {
        if (!"true".equals(query.get("encrypted"))) {
            return clear;
        }
        try {
            return codec.encrypt(clear);
        } catch (CryptorException e) {
            throw new IOException("encryption failed", e);
        }
    }

    private static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", "0");
        return body;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    /** Path segments after the route name, read as name/value pairs (".../tin/123/filename/a.xml"). */
    private static Map<String, String> pairs(List<String> path, int from) {
        Map<String, String> pairs = new HashMap<>();
        for (int i = from; i + 1 < path.size(); i += 2) {
            pairs.put(path.get(i), path.get(i + 1));
        }
        return pairs;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    /** URL decoding; a '+' stands for a space (the app URL-encodes its device name). */
    private static String decode(String value) {
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;            // past the line break
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));   // less the line break
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Sends a JSON body. A failure always carries one: the app reads the error stream of every
     * answer other than 200, and an empty one fails there as an IOException.
     */
    private static int send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        if (body == null) {
            body = new JsonObject();
            body.addProperty("errorMessage", status == 404 ? "Not found" : status == 503 ? "Try again" : "Failed");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        return sendBytes(exchange, status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static int sendBytes(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        return status;
    }

    private static void log(String format, Object... args) {
        System.out.println("[stubserver] " + String.format(format, args));
    }
}
