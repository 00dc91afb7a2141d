/*
 * Stands in for the app's backend: the HTTP API that network/volley/ApiUrl.kt addresses under
 * "/v1/<resource>/<action>", plus the files its answers point to (episode scripts, media lists,
 * media files, images, web pages). Written from the app's own callers (the *Request classes, the
 * models and their Gson deserializers, splashscreen/api/config, episode and chat); JDK and Gson only.
 *
 * Runs on 127.0.0.1. State is kept in memory, seeded from data/seed.json and the files next to it.
 *
 * Settings (system properties):
 *   tbc.server.port  port for main(); 0 = any free port (default 0). Tests call start(port).
 *   tbc.server.data  the data folder (seed.json, scripts/, files/); default: stubs/server/data,
 *                    looked up from the working folder and its parents.
 *   tbc.script.key   the secret episode scripts are encrypted with (default "tbc-local-script-key");
 *                    the app's chat.c.XmlEncryptionCipherProvider reads the same property.
 *   The app side is pointed here with tbc.api.base=http://127.0.0.1:PORT (see baseUrl()).
 *
 * Episode scripts (GET /scripts/{episodeUuid}.xml, the episodes' contentUrl) are served as the text the
 * app's XmlDecryptionHelper reads: Base64 (standard alphabet, no line breaks, like Android's
 * Base64.NO_WRAP) of AES/CBC/PKCS5Padding ciphertext of the UTF-8 XML. Key and IV come from
 * d = SHA-256(UTF-8 bytes of tbc.script.key): the AES-128 key is d[0..15], the IV is d[16..31].
 * The XML (data/scripts/*.xml) is <scenes> of <scene id> holding <meta style="chat|message|fullScreen"
 * transition="push|fade"/> and <items> of <item type style position id> with the children the app's
 * parsers read (<name>, <text>, <media type src>, <bg color type src>, <sound src>, <overlay>).
 * The episode's media list (GET /media/{episodeUuid}, its mediaListUrl) is
 * {"<scene id>": {"<src>": {url, size, checksum}}} for every src of that scene named in seed.json
 * "mediaFiles"; size is the byte count and checksum the MD5 (hex), both as strings.
 *
 * Rules the app relies on: success is 2xx with a JSON body; errors are
 * {timestamp, status, error, exception, message, path} with status = the HTTP status; 401 only for
 * a bad or expired token on calls that need one (no token there, or a wrong password, gives 403).
 * Tokens are 32 (access) and 40 (refresh) hex characters.
 *
 * Answers for the response classes the code lacks (the JSON names are this server's choice):
 *   login, verifyReader, facebook: {reader, readerInfo (same object), token, refreshToken}
 *   refreshToken: {token, refreshToken}
 *   register, sms/resend, sms/forgetPassword/resend, forgetPasswordSms:
 *       {countryCode, phoneNumber, countDownSec, verificationCodeLifeTime}
 *   backon/count/story/{uuid}: {storyUuid, currentCount, targetCount}
 *   backon/reader/check, bookmarks/reader/check: {"<storyUuid>": true|false, ...}
 *   bookmarks/reader: {bookmarkList: [{uuid, readerId, story}]}
 *
 * POST with "X-HTTP-Method-Override: PATCH" is taken as PATCH (a JVM HttpURLConnection cannot send PATCH).
 *
 * SMS codes are never sent: lastSmsCode(phoneNumber) and GET /debug/sms?phoneNumber=..&countryCode=..
 * give the last code made for a phone. POST /debug/expireTokens (or expireAccessTokens()) makes every
 * access token expired, so the app's refresh path can be tried.
 */
package com.torvedor.enterprise.android.tbc.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves a JSON API under /v1, files under /files, uploaded avatars, encrypted episode scripts,
 * per-episode media lists and two debug hooks, all from one in-memory state seeded from seed.json.
 * Each request is parsed into a Call, then handle() runs route() while holding this object's lock,
 * and route() dispatches on the first path segment; API handlers return a JsonElement that
 * sendJson() passes through absolute() before writing it with status 200. An ApiException thrown
 * anywhere becomes the JSON error shape with its own status, and any other exception becomes a
 * 500. Readers, token sessions, SMS codes, comments, bookmarks, votes, devices and counters live
 * in instance maps, and the public synchronized methods read or change them from other threads
 * under the same lock.
 */
public final class StubServer {

    /**
     * main() reads this property for the port only when it is given no argument.
     */
    public static final String PORT_PROPERTY = "tbc.server.port";
    /**
     * When set, findDataDir() takes this path as it is and does no upward search; seed.json must
     * then be directly inside it.
     */
    public static final String DATA_PROPERTY = "tbc.server.data";
    /**
     * Read once, in the constructor, so changing the property affects only servers started after
     * the change.
     */
    public static final String SCRIPT_KEY_PROPERTY = "tbc.script.key";
    public static final String DEFAULT_SCRIPT_KEY = "tbc-local-script-key";
    public static final String API_PREFIX = "/v1";

    /** The server started last and not yet stopped; lastSmsCode reads it. */
    private static volatile StubServer current;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * One SecureRandom for SMS codes and token hex, used only on the server thread or under the
     * lock.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Root of the seed: seed.json and scripts/ sit directly in it, and filesDir is its files/
     * folder, the only place dataFile() serves from.
     */
    private final Path dataDir;
    private final Path filesDir;
    /**
     * Both are set by listen(); stop() sets http back to null, which is how a second stop() call
     * becomes a no-op.
     */
    private HttpServer http;
    private ExecutorService executor;
    /**
     * Set by listen() from the bound port; every absolute URL handed out (links, contentUrl,
     * mediaListUrl, avatars) starts with it.
     */
    private String baseUrl;

    // settings from seed.json
    private long accessTtlMs;
    /**
     * Both TTLs are kept in milliseconds; the seed gives seconds, so 3600 becomes 3,600,000.
     */
    private long refreshTtlMs;
    /**
     * Only reported to the client in sendSms(); expiry of a code uses smsLifeTimeSec instead.
     */
    private int smsCountDownSec;
    private int smsLifeTimeSec;
    /**
     * Number of distinct reporters at which commentJson() marks a comment as blocked.
     */
    private int reportsToBlock;
    /**
     * Page size used by page() when a call has no limit parameter.
     */
    private int defaultPageSize;

    // seed data
    private JsonObject config;
    /**
     * Maps a src value as it appears in a script's XML to a path relative to filesDir; mediaList()
     * lists only srcs present here.
     */
    private final Map<String, String> mediaFiles = new LinkedHashMap<>();
    /**
     * Story objects by uuid in seed order. They still hold their episodes array and the other
     * server-only keys, which storyJson() leaves out when copying.
     */
    private final Map<String, JsonObject> stories = new LinkedHashMap<>();
    /**
     * Episodes of every story, indexed by uuid; an episode uuid repeated across stories keeps only
     * the last one loaded.
     */
    private final Map<String, JsonObject> episodes = new LinkedHashMap<>();
    /**
     * Episode uuid to the uuid of the story whose episodes array held it, used to check the
     * story/episode pair of the open ping.
     */
    private final Map<String, String> episodeStory = new HashMap<>();
    private final List<JsonObject> promotions = new ArrayList<>();

    // live state
    private final Map<String, Reader> readers = new LinkedHashMap<>();
    private final Map<String, Reader> readersByPhone = new HashMap<>();
    private final Map<String, Reader> readersByFacebook = new HashMap<>();
    /**
     * Token string to Session. Expired entries are removed only when they are looked up, in
     * sessionReader().
     */
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    /**
     * One pending code per phoneKey(); sending a new code replaces the previous one whatever its
     * purpose.
     */
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    /**
     * Views counted since start; storyJson() and episodeJson() add them to the seed's viewCount.
     */
    private final Map<String, Integer> storyViews = new HashMap<>();
    private final Map<String, Integer> episodeViews = new HashMap<>();
    /**
     * Story uuid to the uuids of the readers who voted; as a set, it counts each reader once per
     * story.
     */
    private final Map<String, Set<String>> backonVotes = new HashMap<>();
    /**
     * Reader uuid to (story uuid to bookmark), kept in insertion order, which the list call
     * reverses to put the newest first.
     */
    private final Map<String, LinkedHashMap<String, JsonObject>> bookmarks = new HashMap<>();
    /**
     * All comments and replies in creation order, seed ones first; commentsByUuid indexes the same
     * objects.
     */
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Comment> commentsByUuid = new HashMap<>();
    private final List<JsonObject> commentReports = new ArrayList<>();
    private final List<JsonObject> episodeErrors = new ArrayList<>();
    /**
     * Call count per decoded request path, bumped in handle() before routing, so calls that end in
     * an error count too.
     */
    private final Map<String, Integer> calls = new HashMap<>();
    /**
     * Device records by deviceId, created by login calls and by notifications/token.
     */
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /**
     * Uploaded avatar bytes under "<readerUuid>/<version>.jpeg", the same name serveAvatar() looks
     * up.
     */
    private final Map<String, byte[]> avatarFiles = new HashMap<>();
    /**
     * Index 0 holds the 16-byte AES key, index 1 the 16-byte IV, both from keyAndIv().
     */
    private final byte[][] scriptKeyAndIv;

    /**
     * Everything is loaded here before any port is opened: an unreadable seed.json throws
     * IOException, and a missing seed member makes Gson throw, so start() then never reaches
     * listen().
     */
    private StubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.filesDir = dataDir.resolve("files");
        this.scriptKeyAndIv = keyAndIv(System.getProperty(SCRIPT_KEY_PROPERTY, DEFAULT_SCRIPT_KEY));
        loadSeed(JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve("seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject());
    }

    // ---------------------------------------------------------------- start, stop, settings

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        // The data folder is located and the seed loaded before binding, so a bad seed leaves no
        // open port behind.
        StubServer server = new StubServer(findDataDir());
        server.listen(port);
        // Set only after listen() succeeds, so a failed start leaves the previous server as
        // current.
        current = server;
        return server;
    }

    public static void main(String[] args) throws IOException {
        // A command-line argument wins over the property; a non-numeric argument makes parseInt
        // throw before anything starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, 0);
        StubServer server = start(port);
        System.out.println("stub server listening on " + server.baseUrl()
                + " (app setting: -Dtbc.api.base=" + server.baseUrl() + ")");
    }

    private void listen(int port) throws IOException {
        // Bound to the loopback address only; a backlog of 0 lets the system pick its default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // one thread: every call sees and changes the state in turn
        executor = Executors.newSingleThreadExecutor(r -> {
            // The thread is a daemon, so this executor alone does not keep the JVM running.
            Thread t = new Thread(r, "tbc-stub-server");
            t.setDaemon(true);
            return t;
        });
        // Because the executor has a single thread, requests run strictly one after another, on
        // top of the lock taken in handle().
        http.setExecutor(executor);
        // One context for every path; handle() and route() do all the dispatching.
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Stops accepting requests without waiting for exchanges still in progress, then interrupts
     * the worker thread.
     */
    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        // Clears current only when it still points to this server, so stopping an older server
        // keeps a newer one reachable through lastSmsCode().
        if (current == this) {
            current = null;
        }
    }

    public int getPort() {
        // Reads the live socket, so it works only between start() and stop().
        return http.getAddress().getPort();
    }

    /** The value for the app's tbc.api.base setting, e.g. http://127.0.0.1:8080. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The script error reports the app has sent (POST stories/episode/{id}/error), oldest first. */
    public synchronized List<JsonObject> episodeErrors() {
        // A new list is returned so callers can iterate it while the server keeps adding reports;
        // the report objects inside are the stored ones.
        return new ArrayList<>(episodeErrors);
    }

    /** The last SMS code made for this phone number on the running server, or null. */
    public static String lastSmsCode(String phoneNumber) {
        // The volatile field is read once into a local, so a stop() in between cannot null it
        // between the check and the call.
        StubServer server = current;
        // A null country code makes findSmsCode() search by phone number alone.
        return server == null ? null : server.smsCode(null, phoneNumber);
    }

    /**
     * Synchronized because smsCodes is changed under the same lock on the server thread.
     */
    public synchronized String smsCode(String countryCode, String phoneNumber) {
        SmsCode code = findSmsCode(countryCode, phoneNumber);
        return code == null ? null : code.code;
    }

    /**
     * The property wins; otherwise the search climbs from the working folder, e.g. from /a/b it
     * tries /a/b/stubs/server/data, then /a/stubs/server/data, then /stubs/server/data.
     */
    private static Path findDataDir() throws IOException {
        String setting = System.getProperty(DATA_PROPERTY);
        if (setting != null) {
            return Paths.get(setting);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs/server/data");
            // A folder counts only if seed.json is a regular file inside it.
            if (Files.isRegularFile(candidate.resolve("seed.json"))) {
                return candidate;
            }
            dir = dir.getParent();
        }
        // Reached once getParent() returns null at the file-system root.
        throw new IOException("stubs/server/data/seed.json not found; set -D" + DATA_PROPERTY);
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed(JsonObject seed) {
        // Every settings member is required: get() gives null for a missing one and the getAs call
        // then throws.
        JsonObject settings = seed.getAsJsonObject("settings");
        // Seconds to milliseconds; the long multiplication keeps large TTLs from overflowing int.
        accessTtlMs = settings.get("accessTokenTtlSeconds").getAsLong() * 1000L;
        refreshTtlMs = settings.get("refreshTokenTtlSeconds").getAsLong() * 1000L;
        smsCountDownSec = settings.get("smsCountDownSec").getAsInt();
        smsLifeTimeSec = settings.get("smsCodeLifeTimeSec").getAsInt();
        reportsToBlock = settings.get("reportsToBlockComment").getAsInt();
        defaultPageSize = settings.get("defaultPageSize").getAsInt();
        config = seed.getAsJsonObject("config");
        // Each value must be a JSON string: the path under files/ for that src.
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("mediaFiles").entrySet()) {
            mediaFiles.put(e.getKey(), e.getValue().getAsString());
        }
        // Missing members become null through str(); seed readers are marked verified so they can
        // log in at once.
        for (JsonElement r : seed.getAsJsonArray("readers")) {
            JsonObject o = r.getAsJsonObject();
            Reader reader = new Reader(str(o, "uuid"), str(o, "countryCode"), str(o, "phoneNumber"));
            reader.password = str(o, "password");
            reader.displayName = str(o, "displayName");
            reader.email = str(o, "email");
            reader.gender = str(o, "gender");
            reader.ageGroup = str(o, "ageGroup");
            reader.avatar = str(o, "avatar");
            reader.verified = true;
            // Without this member the reader keeps the empty array from its field initializer, and
            // isAuthorOf() is then false for every story.
            if (o.has("storyAssociationList")) {
                reader.associations = o.getAsJsonArray("storyAssociationList");
            }
            // Indexes the reader by uuid and, when a phone number is present, by phoneKey().
            addReader(reader);
        }
        for (JsonElement p : seed.getAsJsonArray("promotions")) {
            promotions.add(p.getAsJsonObject());
        }
        // Every story needs an episodes array; each episode is indexed both by itself and against
        // its story.
        for (JsonElement s : seed.getAsJsonArray("stories")) {
            JsonObject story = s.getAsJsonObject();
            String uuid = str(story, "uuid");
            stories.put(uuid, story);
            for (JsonElement ep : story.getAsJsonArray("episodes")) {
                JsonObject episode = ep.getAsJsonObject();
                episodes.put(str(episode, "uuid"), episode);
                episodeStory.put(str(episode, "uuid"), uuid);
            }
        }
        // A missing parentUuid gives null, which marks a top-level comment; createAt is kept as
        // text and later sorted as text.
        for (JsonElement c : seed.getAsJsonArray("comments")) {
            JsonObject o = c.getAsJsonObject();
            Comment comment = new Comment(str(o, "uuid"), str(o, "storyUuid"), str(o, "readerUuid"),
                    str(o, "content"), str(o, "createAt"), str(o, "parentUuid"));
            comments.add(comment);
            commentsByUuid.put(comment.uuid, comment);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class ApiException extends RuntimeException {
        /**
         * The HTTP status that sendError() answers with.
         */
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Parsed once per request, before the lock is taken, so the body is fully read before any
     * state is touched.
     */
    private static final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final List<String> segments;
        final Map<String, String> query;
        final byte[] body;
        private JsonObject json;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            // The override is honoured only on POST; a GET carrying the header stays a GET.
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            // a JVM HttpURLConnection cannot send PATCH: POST with this header stands for it
            this.method = (override != null && exchange.getRequestMethod().equalsIgnoreCase("POST")
                    ? override : exchange.getRequestMethod()).toUpperCase();
            // The raw path is split first and each segment decoded after, so an encoded slash such
            // as %2F stays inside its segment instead of splitting it.
            String raw = exchange.getRequestURI().getRawPath();
            // "/v1/stories/" and "/v1/stories" are the same resource
            while (raw.length() > 1 && raw.endsWith("/")) {
                raw = raw.substring(0, raw.length() - 1);
            }
            this.path = raw;
            this.segments = new ArrayList<>();
            // Empty parts are dropped, so "//v1//stories" gives the same segments [v1, stories] as
            // "/v1/stories".
            for (String part : raw.split("/")) {
                if (!part.isEmpty()) {
                    // A malformed escape such as "%zz" makes decode throw
                    // IllegalArgumentException, which handle() turns into a 500.
                    segments.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
                }
            }
            // The query string is also taken raw, so parseQuery() does the decoding.
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                // The whole body is read even for GET, which multipartFile() later needs as bytes.
                this.body = in.readAllBytes();
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Any non-GET body is read as JSON whatever its Content-Type says; none gives {}. */
        JsonObject json() {
            // Parsed lazily and cached, so the many str(c.json(), ...) calls in one handler reuse
            // a single parse.
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.isEmpty()) {
                    json = new JsonObject();
                } else {
                    try {
                        JsonElement parsed = JsonParser.parseString(text);
                        if (!parsed.isJsonObject()) {
                            // Thrown inside the try, so the catch below must pass it on unchanged
                            // rather than turn it into the generic message.
                            throw new ApiException(400, "The body must be a JSON object");
                        }
                        json = parsed.getAsJsonObject();
                    } catch (RuntimeException e) {
                        if (e instanceof ApiException) {
                            throw e;
                        }
                        // Any parse failure, such as a JsonSyntaxException, is reported as 400
                        // rather than 500.
                        throw new ApiException(400, "The body is not JSON");
                    }
                }
            }
            return json;
        }

        /**
         * A member that is missing, JSON null or the empty string gives 400; a number is accepted
         * as its text, e.g. 66 becomes "66".
         */
        String required(String key) {
            String value = str(json(), key);
            if (value == null || value.isEmpty()) {
                throw new ApiException(400, "Missing field: " + key);
            }
            return value;
        }

        String requiredQuery(String key) {
            String value = query.get(key);
            // Same rule for the query: a parameter given as "phoneNumber=" counts as missing.
            if (value == null || value.isEmpty()) {
                throw new ApiException(400, "Missing parameter: " + key);
            }
            return value;
        }

    }

    /**
     * Each pair is split at its first '='; a pair with no '=' gets the empty value, and a repeated
     * key keeps the last value, e.g. "a=1&b&a=2" gives {a=2, b=""}.
     */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder also turns '+' into a space, so "name=love+story" searches for "love
            // story".
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The decoded path, used for the call counter and for the "path" of error bodies; unlike
        // Call.path, trailing slashes are kept.
        String path = exchange.getRequestURI().getPath();
        try {
            // Built outside the lock, so slow uploads do not hold up the public accessors.
            Call call = new Call(exchange);
            // The same lock as the public synchronized methods, so tests see state either before
            // or after a whole call.
            synchronized (this) {
                calls.merge(path, 1, Integer::sum);
                route(call);
            }
        } catch (ApiException e) {
            // Expected errors keep their status and message.
            sendError(exchange, e.status, e.getMessage(), path);
        } catch (RuntimeException | IOException e) {
            // Anything else, IOException included, becomes 500 with the exception's text as its
            // message.
            sendError(exchange, 500, String.valueOf(e), path);
        } finally {
            // Closing in finally ends the exchange whether a response was sent or not.
            exchange.close();
        }
    }

    private void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        // API answers are always 200; link members are rewritten to absolute URLs just before
        // writing.
        send(exchange, 200, "application/json; charset=utf-8",
                GSON.toJson(absolute(body)).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpExchange takes -1 for no body and 0 for a chunked body, so an empty array is sent as
        // -1 and every other size as a fixed Content-Length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The error shape the app's ErrorResponse reads. */
    private void sendError(HttpExchange exchange, int status, String message, String path) throws IOException {
        // The body is written directly with GSON, not through absolute(), so an error message is
        // never rewritten.
        JsonObject error = new JsonObject();
        error.addProperty("timestamp", Instant.now().toString());
        error.addProperty("status", status);
        error.addProperty("error", reason(status));
        // Every error, a 500 included, names the same exception class.
        error.addProperty("exception", ApiException.class.getName());
        error.addProperty("message", message);
        error.addProperty("path", path);
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(error).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Statuses not listed, 500 among them, map to "Internal Server Error".
     */
    private static String reason(int status) {
        switch (status) {
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            default: return "Internal Server Error";
        }
    }

    /** Members that hold links; readers' own text (comments, names) is never rewritten. */
    private static final Set<String> LINK_KEYS =
            new HashSet<>(Arrays.asList("link", "url", "icon", "image", "shareUrl", "avatar"));

    /**
     * A top-level value has no member name, so only values found under a member can be rewritten.
     */
    private JsonElement absolute(JsonElement element) {
        return absolute(element, null);
    }

    /** Seed paths such as "/files/images/a.png" in link members become URLs on this server. */
    private JsonElement absolute(JsonElement element, String key) {
        if (element == null || element.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive p = element.getAsJsonPrimitive();
            if (LINK_KEYS.contains(key) && p.isString() && p.getAsString().startsWith("/files/")) {
                return new JsonPrimitive(baseUrl + p.getAsString());
            }
            return p;
        }
        // Array elements inherit the key of the member that holds the array, so a list of image
        // paths is rewritten too.
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                out.add(absolute(e, key));
            }
            return out;
        }
        // Inside an object the key becomes each member's own name, so a nested {"url": "/files/x"}
        // in a media list is rewritten as well.
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
            out.add(e.getKey(), absolute(e.getValue(), e.getKey()));
        }
        return out;
    }

    // ---------------------------------------------------------------- routes

    private void route(Call c) throws IOException {
        // Only v1, media and debug go through sendJson() and its link rewriting; files, avatars
        // and scripts write raw bytes with their own content type.
        List<String> s = c.segments;
        if (s.isEmpty()) {
            throw new ApiException(404, "No such path");
        }
        switch (s.get(0)) {
            case "v1":
                // The "v1" segment is stripped, so each resource handler sees only the segments
                // after its resource name.
                sendJson(c.exchange, api(c, s.subList(1, s.size())));
                return;
            case "files":
                serveFile(c, s.subList(1, s.size()));
                return;
            case "avatars":
                serveAvatar(c);
                return;
            case "scripts":
                serveScript(c);
                return;
            case "media":
                sendJson(c.exchange, mediaList(c));
                return;
            case "debug":
                sendJson(c.exchange, debug(c));
                return;
            default:
                throw new ApiException(404, "No such path: " + c.path);
        }
    }

    /**
     * The resource handlers get the segments after the resource name as rest, e.g.
     * /v1/readers/sms/resend gives [sms, resend].
     */
    private JsonElement api(Call c, List<String> s) {
        if (s.isEmpty()) {
            throw new ApiException(404, "No such path: " + c.path);
        }
        String resource = s.get(0);
        List<String> rest = s.subList(1, s.size());
        switch (resource) {
            case "stories": return stories(c, rest);
            case "readers": return readers(c, rest);
            case "comments": return comments(c, rest);
            case "bookmarks": return bookmarks(c, rest);
            case "backon": return backon(c, rest);
            case "config": return configCall(c, rest);
            case "landing": return landing(c, rest);
            case "notifications": return notifications(c, rest);
            default: throw new ApiException(404, "No such path: " + c.path);
        }
    }

    /**
     * The message carries the method, since a known path called with the wrong method also ends
     * here as 404, not 405.
     */
    private static ApiException noRoute(Call c) {
        return new ApiException(404, "No such path: " + c.method + " " + c.path);
    }

    /**
     * Method and segments must match exactly; with no path parts it matches only an empty rest,
     * e.g. GET /v1/stories but not GET /v1/stories/x.
     */
    private static boolean is(Call c, List<String> rest, String method, String... path) {
        return c.method.equals(method) && rest.equals(Arrays.asList(path));
    }

    // ---------------------------------------------------------------- auth

    private static final class Session {
        final String readerUuid;
        final long expiresAt;
        String pairedToken;

        Session(String readerUuid, long expiresAt) {
            this.readerUuid = readerUuid;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * An optional "Bearer " prefix is stripped case-insensitively, e.g. " bearer abc " gives
     * "abc"; a header without the prefix is taken as the token itself, and a blank one counts as
     * none.
     */
    private static String token(Call c) {
        String value = c.header("Authorization");
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (value.regionMatches(true, 0, "Bearer ", 0, 7)) {
            value = value.substring(7).trim();
        }
        return value.isEmpty() ? null : value;
    }

    /**
     * Works on either token map. An expired entry is removed on the spot, and a session whose
     * reader is gone also gives null.
     */
    private Reader sessionReader(Map<String, Session> tokens, String token) {
        Session session = token == null ? null : tokens.get(token);
        if (session == null) {
            return null;
        }
        // Expiry is strict: a session is still valid at the very millisecond of expiresAt.
        if (session.expiresAt < System.currentTimeMillis()) {
            tokens.remove(token);
            return null;
        }
        return readers.get(session.readerUuid);
    }

    /** The reader of the access token; 401 for a bad or expired token, 403 when none is sent. */
    private Reader requireReader(Call c) {
        String token = token(c);
        // No header at all is checked before any lookup, which is what separates 403 from 401.
        if (token == null) {
            throw new ApiException(403, "This call needs a logged-in reader");
        }
        Reader reader = sessionReader(accessTokens, token);
        if (reader == null) {
            throw new ApiException(401, "The access token is invalid or expired");
        }
        return reader;
    }

    /** The reader of the access token, or null; never an error. */
    private Reader optionalReader(Call c) {
        // Also drops an expired token from the map as a side effect of the lookup.
        return sessionReader(accessTokens, token(c));
    }

    /**
     * 16 and 20 random bytes give the 32- and 40-character hex tokens. Both expiries are counted
     * from the same instant, and earlier pairs of the reader are not touched, so each login adds
     * another valid pair.
     */
    private JsonObject issueTokens(Reader reader) {
        long now = System.currentTimeMillis();
        String access = randomHex(16);
        String refresh = randomHex(20);
        Session accessSession = new Session(reader.uuid, now + accessTtlMs);
        Session refreshSession = new Session(reader.uuid, now + refreshTtlMs);
        accessSession.pairedToken = refresh;
        refreshSession.pairedToken = access;
        accessTokens.put(access, accessSession);
        refreshTokens.put(refresh, refreshSession);
        JsonObject out = new JsonObject();
        out.addProperty("token", access);
        out.addProperty("refreshToken", refresh);
        return out;
    }

    private void revokeAll(String readerUuid) {
        // removeIf on values() removes the map entries, ending every session of the reader in both
        // maps.
        accessTokens.values().removeIf(session -> session.readerUuid.equals(readerUuid));
        refreshTokens.values().removeIf(session -> session.readerUuid.equals(readerUuid));
    }

    /** Makes every access token expired (refresh tokens stay valid), so callers can test the refresh path. */
    public synchronized void expireAccessTokens() {
        // The entries are removed rather than marked expired, so the old tokens become unknown and
        // requireReader() answers 401 exactly as for an expired one; refresh sessions keep their
        // pairedToken, and removing it later does nothing.
        accessTokens.clear();
    }

    /** Ends every token, refresh tokens included, as a password reset from elsewhere does. */
    public synchronized void revokeTokens() {
        // Sessions of every reader end at once, unlike revokeAll(), which ends only one reader's.
        accessTokens.clear();
        refreshTokens.clear();
    }

    /** How many calls this server has had to the path, e.g. "/v1/readers/refreshToken". */
    public synchronized int calls(String path) {
        // Keys are the decoded paths recorded in handle(), trailing slashes kept, so
        // "/v1/readers/refreshToken/" is counted apart from "/v1/readers/refreshToken".
        return calls.getOrDefault(path, 0);
    }

    // ---------------------------------------------------------------- readers

    private static final class Reader {
        /**
         * regType starts as "SMS" and only the facebook route changes it; verified stays false
         * until a REGISTER code is used, except for seed and facebook readers.
         */
        final String uuid;
        String countryCode;
        String phoneNumber;
        String password;
        String displayName;
        String email;
        String gender;
        String ageGroup;
        String avatar;
        String regType = "SMS";
        boolean verified;
        /**
         * Bumped on each avatar upload, so each upload gets a new file name and URL.
         */
        int avatarVersion;
        JsonArray associations = new JsonArray();

        Reader(String uuid, String countryCode, String phoneNumber) {
            this.uuid = uuid;
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;
        }

        /**
         * Status is always "ACTIVE" and a missing avatar is sent as ""; the associations are
         * deep-copied so a caller cannot change the reader's own array.
         */
        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", uuid);
            o.addProperty("ageGroup", ageGroup);
            o.addProperty("avatar", avatar == null ? "" : avatar);
            o.addProperty("countryCode", countryCode);
            o.addProperty("displayName", displayName);
            o.addProperty("email", email);
            o.addProperty("gender", gender);
            o.addProperty("phoneNumber", phoneNumber);
            o.addProperty("status", "ACTIVE");
            o.addProperty("regType", regType);
            o.add("storyAssociationList", associations.deepCopy());
            return o;
        }

        /**
         * True only for an association whose type is "AUTHOR" and whose uuid is this story's;
         * commentJson() uses it to label the author's comments.
         */
        boolean isAuthorOf(String storyUuid) {
            for (JsonElement e : associations) {
                JsonObject a = e.getAsJsonObject();
                if ("AUTHOR".equals(str(a, "type")) && storyUuid.equals(str(a, "uuid"))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The '+' is removed, so "+66" and "66" give the same key "66-812345678"; a null country code
     * gives a key starting with "-".
     */
    private static String phoneKey(String countryCode, String phoneNumber) {
        return (countryCode == null ? "" : countryCode.replace("+", "")) + "-" + phoneNumber;
    }

    /**
     * Only indexes by phone when there is one, so facebook readers are reachable by uuid and by
     * token only.
     */
    private void addReader(Reader reader) {
        readers.put(reader.uuid, reader);
        if (reader.phoneNumber != null) {
            readersByPhone.put(phoneKey(reader.countryCode, reader.phoneNumber), reader);
        }
    }

    /**
     * One sent code, with the purpose that useSmsCode() checks ("REGISTER" or "RESET_PASSWORD")
     * and its absolute expiry in milliseconds.
     */
    private static final class SmsCode {
        final String countryCode;
        final String phoneNumber;
        final String code;
        final String purpose;
        final long expiresAt;

        SmsCode(String countryCode, String phoneNumber, String code, String purpose, long expiresAt) {
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;
            this.code = code;
            this.purpose = purpose;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * With a country code this is an exact key lookup; without one it returns the first code whose
     * number matches, in HashMap iteration order, which is not fixed when several country codes
     * share a number.
     */
    private SmsCode findSmsCode(String countryCode, String phoneNumber) {
        if (countryCode != null) {
            return smsCodes.get(phoneKey(countryCode, phoneNumber));
        }
        for (SmsCode code : smsCodes.values()) {
            if (code.phoneNumber.equals(phoneNumber)) {
                return code;
            }
        }
        return null;
    }

    private JsonObject sendSms(String countryCode, String phoneNumber, String purpose) {
        // Always six digits with leading zeros, e.g. 4217 is sent as "004217".
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        // Replaces any earlier code for the phone, so only the newest code can be used.
        smsCodes.put(phoneKey(countryCode, phoneNumber), new SmsCode(countryCode, phoneNumber, code, purpose,
                System.currentTimeMillis() + smsLifeTimeSec * 1000L));
        // The code only goes to standard output and to the debug lookups.
        System.out.println("[stub server] SMS code for +" + countryCode + " " + phoneNumber + ": " + code);
        JsonObject out = new JsonObject();
        // The country code is echoed as the caller sent it, '+' included.
        out.addProperty("countryCode", countryCode);
        out.addProperty("phoneNumber", phoneNumber);
        out.addProperty("countDownSec", smsCountDownSec);
        out.addProperty("verificationCodeLifeTime", smsLifeTimeSec);
        return out;
    }

    /** Checks and uses up the code; 400 when it is wrong, expired or for another purpose. */
    private void useSmsCode(String countryCode, String phoneNumber, String code, String purpose) {
        String key = phoneKey(countryCode, phoneNumber);
        SmsCode sent = smsCodes.get(key);
        if (sent == null || !sent.purpose.equals(purpose) || !sent.code.equals(code)) {
            throw new ApiException(400, "The verification code is wrong");
        }
        // Expiry is checked only after the code matched, so an expired wrong code reports "wrong".
        if (sent.expiresAt < System.currentTimeMillis()) {
            throw new ApiException(400, "The verification code has expired");
        }
        smsCodes.remove(key);
    }

    /**
     * A registration still waiting for its code counts as no reader here, so password reset is
     * refused for it with 404.
     */
    private Reader verifiedReader(String countryCode, String phoneNumber) {
        Reader reader = readersByPhone.get(phoneKey(countryCode, phoneNumber));
        if (reader == null || !reader.verified) {
            throw new ApiException(404, "No reader with this phone number");
        }
        return reader;
    }

    /**
     * Nothing happens without a deviceId. Otherwise the device is created or updated, the token
     * and type change only when sent, and the device is bound to the reader.
     */
    private void registerDevice(Call c, Reader reader) {
        String deviceId = str(c.json(), "deviceId");
        if (deviceId == null) {
            return;
        }
        JsonObject device = devices.computeIfAbsent(deviceId, id -> new JsonObject());
        device.addProperty("deviceId", deviceId);
        if (str(c.json(), "deviceToken") != null) {
            device.addProperty("deviceToken", str(c.json(), "deviceToken"));
        }
        if (str(c.json(), "deviceType") != null) {
            device.addProperty("deviceType", str(c.json(), "deviceType"));
        }
        device.addProperty("readerUuid", reader == null ? null : reader.uuid);
    }

    private JsonObject loginAnswer(Reader reader) {
        // A new token pair is issued on every login; the reader is added twice as separate copies
        // under both names.
        JsonObject out = issueTokens(reader);
        out.add("reader", reader.toJson());
        out.add("readerInfo", reader.toJson());
        return out;
    }

    private JsonObject profile(Reader reader) {
        JsonObject out = new JsonObject();
        out.add("simpleReader", reader.toJson());
        return out;
    }

    /**
     * Each branch matches one exact method and path; anything else falls through to noRoute() at
     * the end.
     */
    private JsonElement readers(Call c, List<String> rest) {
        if (is(c, rest, "POST", "register")) {
            String countryCode = c.required("countryCode");
            String phoneNumber = c.required("phoneNumber");
            String password = c.required("password");
            // A registration that is still unverified is reused, so registering the same phone
            // again replaces its password and profile and makes a new code.
            Reader reader = readersByPhone.get(phoneKey(countryCode, phoneNumber));
            if (reader != null && reader.verified) {
                throw new ApiException(409, "This phone number is already registered");
            }
            if (reader == null) {
                reader = new Reader(randomUuid(), countryCode, phoneNumber);
                addReader(reader);
            }
            reader.password = password;
            reader.ageGroup = str(c.json(), "ageGroup");
            reader.avatar = str(c.json(), "avatar");
            reader.displayName = str(c.json(), "displayName");
            reader.email = str(c.json(), "email");
            // Gender is stored upper-cased, e.g. "female" becomes "FEMALE".
            reader.gender = upper(str(c.json(), "gender"));
            return sendSms(countryCode, phoneNumber, "REGISTER");
        }
        if (is(c, rest, "POST", "sms", "resend")) {
            String countryCode = c.required("countryCode");
            String phoneNumber = c.required("phoneNumber");
            Reader reader = readersByPhone.get(phoneKey(countryCode, phoneNumber));
            // Only a pending registration can get a resent code; an unknown or already verified
            // phone gets 404.
            if (reader == null || reader.verified) {
                throw new ApiException(404, "No registration is waiting for this phone number");
            }
            return sendSms(countryCode, phoneNumber, "REGISTER");
        }
        if (is(c, rest, "POST", "sms", "forgetPassword", "resend") || is(c, rest, "POST", "forgetPasswordSms")) {
            String countryCode = c.required("countryCode");
            String phoneNumber = c.required("phoneNumber");
            // Called for its check only: it throws 404 before any code is made for an unknown
            // phone.
            verifiedReader(countryCode, phoneNumber);
            return sendSms(countryCode, phoneNumber, "RESET_PASSWORD");
        }
        if (is(c, rest, "POST", "verifyReader")) {
            String countryCode = c.required("countryCode");
            String phoneNumber = c.required("phoneNumber");
            String code = c.required("verificationCode");
            Reader reader = readersByPhone.get(phoneKey(countryCode, phoneNumber));
            if (reader == null) {
                throw new ApiException(404, "No registration for this phone number");
            }
            // The code is checked before the reader is marked verified, so a wrong code leaves the
            // registration pending.
            useSmsCode(countryCode, phoneNumber, code, "REGISTER");
            reader.verified = true;
            registerDevice(c, reader);
            return loginAnswer(reader);
        }
        if (is(c, rest, "POST", "resetPassword")) {
            String countryCode = c.required("countryCode");
            String phoneNumber = c.required("phoneNumber");
            String newPassword = c.required("newPassword");
            String code = c.required("verificationCode");
            Reader reader = verifiedReader(countryCode, phoneNumber);
            useSmsCode(countryCode, phoneNumber, code, "RESET_PASSWORD");
            reader.password = newPassword;
            // A reset ends every session of this reader, refresh tokens included, so other devices
            // must log in again.
            revokeAll(reader.uuid);
            JsonObject out = new JsonObject();
            out.addProperty("countryCode", countryCode);
            out.addProperty("phoneNumber", phoneNumber);
            return out;
        }
        if (is(c, rest, "POST", "login")) {
            // the stale token the app sends along is ignored: login never answers 401
            String countryCode = c.required("countryCode");
            String phoneNumber = c.required("phoneNumber");
            String password = c.required("password");
            Reader reader = readersByPhone.get(phoneKey(countryCode, phoneNumber));
            // Unknown phone, pending registration and wrong password all give the same 403.
            if (reader == null || !reader.verified || !password.equals(reader.password)) {
                throw new ApiException(403, "The phone number or the password is wrong");
            }
            registerDevice(c, reader);
            return loginAnswer(reader);
        }
        if (is(c, rest, "POST", "facebook")) {
            String facebookToken = c.required("facebookToken");
            // The token string itself is the identity: the same string always returns the same
            // reader, and a new one creates a verified reader with no phone.
            Reader reader = readersByFacebook.get(facebookToken);
            if (reader == null) {
                reader = new Reader(randomUuid(), null, null);
                reader.regType = "FACEBOOK";
                reader.verified = true;
                addReader(reader);
                readersByFacebook.put(facebookToken, reader);
            }
            registerDevice(c, reader);
            return loginAnswer(reader);
        }
        if (is(c, rest, "GET", "refreshToken")) {
            String refresh = token(c);
            // Looked up before the null check; a null token simply gives null here, and the check
            // below then answers 403.
            Reader reader = sessionReader(refreshTokens, refresh);
            if (refresh == null) {
                throw new ApiException(403, "No refresh token was sent");
            }
            if (reader == null) {
                throw new ApiException(401, "The refresh token is invalid or expired");
            }
            // Reaching this line means sessionReader() found a live session, so old is not null.
            // Removing it and its paired access token makes each refresh token single-use and ends
            // the old access token with it.
            Session old = refreshTokens.remove(refresh);
            accessTokens.remove(old.pairedToken);
            return issueTokens(reader);
        }
        if (is(c, rest, "GET", "getReader")) {
            return profile(requireReader(c));
        }
        if (is(c, rest, "PATCH", "updateReader")) {
            Reader reader = requireReader(c);
            JsonObject body = c.json();
            if (str(body, "displayName") != null) {
                // A display name of only spaces is refused, while a missing member leaves the name
                // unchanged.
                if (str(body, "displayName").trim().isEmpty()) {
                    throw new ApiException(400, "The display name is empty");
                }
                reader.displayName = str(body, "displayName");
            }
            if (str(body, "ageGroup") != null) {
                reader.ageGroup = str(body, "ageGroup");
            }
            if (str(body, "gender") != null) {
                reader.gender = upper(str(body, "gender"));
            }
            return profile(reader);
        }
        // The old password must match; unlike resetPassword, existing tokens stay valid.
        if (is(c, rest, "PATCH", "password")) {
            Reader reader = requireReader(c);
            String oldPassword = c.required("oldPassword");
            String newPassword = c.required("newPassword");
            if (!oldPassword.equals(reader.password)) {
                throw new ApiException(403, "The old password is wrong");
            }
            reader.password = newPassword;
            return profile(reader);
        }
        if (is(c, rest, "PATCH", "avatar") || is(c, rest, "POST", "avatar")) {
            Reader reader = requireReader(c);
            // Missing or malformed multipart data gives 400 before the version is bumped.
            byte[] image = multipartFile(c, "avatar");
            reader.avatarVersion++;
            // The second upload of a reader, for example, is stored as "<uuid>/2.jpeg".
            String name = reader.uuid + "/" + reader.avatarVersion + ".jpeg";
            avatarFiles.put(name, image);
            // Stored as an absolute URL, so absolute() leaves it unchanged in later answers.
            reader.avatar = baseUrl + "/avatars/" + name;
            JsonObject out = new JsonObject();
            out.addProperty("avatarUrl", reader.avatar);
            return out;
        }
        if (is(c, rest, "POST", "logout")) {
            // the app usually clears its token first, so none is needed here
            String access = token(c);
            // Without a token nothing is revoked, and the answer says so through loggedOut.
            Session session = access == null ? null : accessTokens.remove(access);
            if (session != null) {
                refreshTokens.remove(session.pairedToken);
            }
            String deviceId = str(c.json(), "deviceId");
            JsonObject device = deviceId == null ? null : devices.get(deviceId);
            // The device record stays and is only unbound from its reader.
            if (device != null) {
                device.add("readerUuid", JsonNull.INSTANCE);
            }
            JsonObject out = new JsonObject();
            out.addProperty("loggedOut", session != null);
            return out;
        }
        throw noRoute(c);
    }

    /** The bytes of the part named {@code name} (or else the first part with a file name). */
    private static byte[] multipartFile(Call c, String name) {
        String type = c.header("Content-Type");
        int at = type == null ? -1 : type.toLowerCase().indexOf("boundary=");
        if (at < 0) {
            throw new ApiException(400, "A multipart/form-data body is expected");
        }
        // The boundary runs to the next ';', e.g. `multipart/form-data; boundary="xyz";
        // charset=utf-8` gives "xyz" once the quotes are stripped below.
        String boundary = type.substring(at + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        // ISO-8859-1 maps each char to one byte, so the delimiter is matched byte for byte against
        // a binary body.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = c.body;
        byte[] fallback = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            // "--" right after a delimiter marks the closing delimiter, so the search stops there.
            if (headerStart + 2 <= body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                break;
            }
            // The content ends at the CRLF placed before the next delimiter, which is not part of
            // the file.
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
            if (headers.contains("name=\"" + name + "\"")) {
                return content;
            }
            if (fallback == null && headers.contains("filename=")) {
                fallback = content;
            }
            // Skips the CRLF so start points at the next "--boundary".
            start = next + 2;
        }
        if (fallback == null) {
            throw new ApiException(400, "No file part named " + name);
        }
        return fallback;
    }

    /**
     * Plain byte search from from onward; a negative from is treated as 0, and a pattern longer
     * than the data gives -1.
     */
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

    // ---------------------------------------------------------------- stories, episodes, landing, config

    private static final Set<String> SERVER_ONLY_STORY_KEYS =
            new HashSet<>(Arrays.asList("highlighted", "landingKeys", "episodes"));

    /**
     * A story whose status is not "ACTIVE" is treated as absent, giving 404 like an unknown uuid.
     */
    private JsonObject story(String uuid) {
        JsonObject story = stories.get(uuid);
        if (story == null || !"ACTIVE".equals(str(story, "status"))) {
            throw new ApiException(404, "No story " + uuid);
        }
        return story;
    }

    /**
     * Sequences are read as text and parsed, so a JSON number or numeric string both work; e.g.
     * sequences 1, 3, 2 come out as 3, 2, 1.
     */
    private List<JsonObject> storyEpisodes(JsonObject story) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : story.getAsJsonArray("episodes")) {
            list.add(e.getAsJsonObject());
        }
        // newest first, as the app reads storyEpisodeList
        list.sort(Comparator.comparingInt((JsonObject e) -> Integer.parseInt(str(e, "sequence"))).reversed());
        return list;
    }

    /**
     * Copies every member except the server-only keys, then adds computed ones: commentCount
     * counts top-level comments only, and viewCount is the seed count plus live views.
     */
    private JsonObject storyJson(JsonObject story, boolean withEpisodes) {
        String uuid = str(story, "uuid");
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : story.entrySet()) {
            if (!SERVER_ONLY_STORY_KEYS.contains(e.getKey())) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        int commentCount = 0;
        for (Comment comment : comments) {
            if (comment.storyUuid.equals(uuid) && comment.parentUuid == null) {
                commentCount++;
            }
        }
        out.addProperty("commentCount", commentCount);
        out.addProperty("viewCount", longOf(story, "viewCount") + storyViews.getOrDefault(uuid, 0));
        // Present for stories of type BACK_ON and for any story carrying a target count.
        if (story.has("backonTargetCount") || "BACK_ON".equals(str(story, "type"))) {
            out.addProperty("backonCurrentCount", backonCount(story));
        }
        List<JsonObject> list = storyEpisodes(story);
        if (!list.isEmpty()) {
            // The episode with the highest sequence, as storyEpisodes() puts it first.
            out.add("lastEpisode", episodeJson(list.get(0)));
        }
        if (withEpisodes) {
            JsonArray array = new JsonArray();
            for (JsonObject episode : list) {
                array.add(episodeJson(episode));
            }
            out.add("storyEpisodeList", array);
        }
        return out;
    }

    /**
     * Copies every member except "script", the file name under data/scripts, and overrides
     * viewCount, contentUrl and mediaListUrl.
     */
    private JsonObject episodeJson(JsonObject episode) {
        String uuid = str(episode, "uuid");
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : episode.entrySet()) {
            if (!e.getKey().equals("script")) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        out.addProperty("viewCount", longOf(episode, "viewCount") + episodeViews.getOrDefault(uuid, 0));
        // the app names its local copy after the text from the URL's last '.'
        out.addProperty("contentUrl", baseUrl + "/scripts/" + uuid + ".xml");
        out.addProperty("mediaListUrl", baseUrl + "/media/" + uuid);
        return out;
    }

    /**
     * Routes GET "" (list), GET {story}, GET {story}/episode/{episode} and POST
     * episode/{episode}/error.
     */
    private JsonElement stories(Call c, List<String> rest) {
        if (is(c, rest, "GET")) {
            return storyList(c);
        }
        if (c.method.equals("GET") && rest.size() == 1) {
            JsonObject out = new JsonObject();
            out.add("story", storyJson(story(rest.get(0)), true));
            return out;
        }
        if (c.method.equals("GET") && rest.size() == 3 && rest.get(1).equals("episode")) {
            // the episode-open ping: counts a view
            JsonObject story = story(rest.get(0));
            JsonObject episode = episodes.get(rest.get(2));
            // The episode must belong to the story named in the path; a real episode under another
            // story is a 404.
            if (episode == null || !rest.get(0).equals(episodeStory.get(rest.get(2)))) {
                throw new ApiException(404, "No episode " + rest.get(2) + " in story " + rest.get(0));
            }
            // Both counters go up, so the next story or episode answer shows one more view.
            storyViews.merge(rest.get(0), 1, Integer::sum);
            episodeViews.merge(rest.get(2), 1, Integer::sum);
            JsonObject out = episodeJson(episode);
            out.addProperty("storyUuid", str(story, "uuid"));
            return out;
        }
        if (c.method.equals("POST") && rest.size() == 3 && rest.get(0).equals("episode") && rest.get(2).equals("error")) {
            String episodeUuid = rest.get(1);
            // The report is accepted without checking the episode's story and is kept only in
            // memory.
            if (!episodes.containsKey(episodeUuid)) {
                throw new ApiException(404, "No episode " + episodeUuid);
            }
            JsonObject report = new JsonObject();
            report.addProperty("uuid", randomUuid());
            report.addProperty("episodeUuid", episodeUuid);
            report.addProperty("xmlError", str(c.json(), "xmlError"));
            report.addProperty("storyName", str(c.json(), "storyName"));
            report.addProperty("episodeName", str(c.json(), "episodeName"));
            report.addProperty("createAt", Instant.now().toString());
            episodeErrors.add(report);
            return report;
        }
        throw noRoute(c);
    }

    /** The story types each StoryType.apiValue asks for. */
    private static List<String> typesFor(String apiValue) {
        // One query type can cover several stored types; an unknown value gives 400.
        switch (apiValue) {
            case "RELEASED_CONTINUE": return Arrays.asList("RELEASED", "COMPLETED");
            case "RELEASED_COMPLETED": return Arrays.asList("COMPLETED");
            case "BACK_ON": return Arrays.asList("BACK_ON");
            case "AMATEUR_STORY": return Arrays.asList("AMATEUR_STORY");
            default: throw new ApiException(400, "Unknown story type: " + apiValue);
        }
    }

    /**
     * Filters active stories by the optional type, category and name, sorts them newest first by
     * the chosen time field and pages them by uuid.
     */
    private JsonElement storyList(Call c) {
        String type = c.query.get("type");
        List<String> types = type == null || type.isEmpty() ? null : typesFor(type);
        String category = c.query.get("category");
        String name = c.query.get("name");
        // Only CREATE_AT and UPDATE_AT are accepted; createAt is the default.
        String ordering = c.query.getOrDefault("ordering", "CREATE_AT");
        String sortKey;
        if (ordering.equals("CREATE_AT")) {
            sortKey = "createAt";
        } else if (ordering.equals("UPDATE_AT")) {
            sortKey = "updateAt";
        } else {
            throw new ApiException(400, "Unknown ordering: " + ordering);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject story : stories.values()) {
            if (!"ACTIVE".equals(str(story, "status"))) {
                continue;
            }
            if (types != null && !types.contains(str(story, "type"))) {
                continue;
            }
            if (category != null && !category.isEmpty() && !category.equals(str(story, "category"))) {
                continue;
            }
            // The name matches, case-insensitively, as part of either the story name or the
            // author, e.g. "love" finds "Summer Love".
            if (name != null && !name.isEmpty() && !contains(str(story, "storyName"), name)
                    && !contains(str(story, "author"), name)) {
                continue;
            }
            list.add(story);
        }
        // newest first
        list.sort(Comparator.comparing((JsonObject story) -> String.valueOf(str(story, sortKey))).reversed());
        // Paged after sorting, so before and after cursors refer to this order.
        Page<JsonObject> page = page(c, list, story -> str(story, "uuid"));
        JsonArray array = new JsonArray();
        for (JsonObject story : page.items) {
            array.add(storyJson(story, false));
        }
        JsonObject out = new JsonObject();
        out.add("paging", page.paging());
        out.add("storyList", array);
        return out;
    }

    /**
     * Null text never matches.
     */
    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    /**
     * Returns a bare array: highlighted active stories first, promotions after.
     */
    private JsonElement landing(Call c, List<String> rest) {
        if (!is(c, rest, "GET")) {
            throw noRoute(c);
        }
        // a token may come along; a bad one is not an error here
        String key = c.query.get("landingStory");
        List<JsonObject> first = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject story : stories.values()) {
            if (!"ACTIVE".equals(str(story, "status")) || !story.has("highlighted")
                    || !story.get("highlighted").getAsBoolean()) {
                continue;
            }
            boolean matches = false;
            if (key != null && story.has("landingKeys")) {
                for (JsonElement k : story.getAsJsonArray("landingKeys")) {
                    // A story matches when any of its landingKeys equals the landingStory
                    // parameter.
                    matches |= k.getAsString().equals(key);
                }
            }
            (matches ? first : others).add(story);
        }
        // Matching stories come first, then the rest, each group in seed order.
        first.addAll(others);
        JsonArray out = new JsonArray();
        for (JsonObject story : first) {
            JsonObject item = new JsonObject();
            item.addProperty("contentType", "STORY");
            item.add("content", storyJson(story, false));
            out.add(item);
        }
        List<JsonObject> promos = new ArrayList<>();
        for (JsonObject promotion : promotions) {
            if ("ACTIVE".equals(str(promotion, "status"))) {
                promos.add(promotion);
            }
        }
        // The promotion "order" is parsed as a number, so "10" sorts after "9".
        promos.sort(Comparator.comparingInt(p -> Integer.parseInt(str(p, "order"))));
        for (JsonObject promotion : promos) {
            JsonObject item = new JsonObject();
            item.addProperty("contentType", "PROMOTION");
            // Promotions are copied as seeded; their link members are rewritten later by
            // sendJson().
            item.add("content", promotion.deepCopy());
            out.add(item);
        }
        return out;
    }

    private JsonElement configCall(Call c, List<String> rest) {
        if (!is(c, rest, "GET")) {
            throw noRoute(c);
        }
        JsonObject out = new JsonObject();
        // A deep copy, so nothing done to the answer can reach the seed.
        out.add("config", config.deepCopy());
        return out;
    }

    // ---------------------------------------------------------------- paging

    private interface Key<T> {
        /**
         * Gives an item's cursor value; every caller uses a uuid.
         */
        String of(T item);
    }

    private static final class Page<T> {
        final List<T> items;
        final String after;
        final String before;
        /**
         * Items left after the page; the comment calls send it as remainCount.
         */
        final int remain;

        Page(List<T> items, String after, String before, int remain) {
            this.items = items;
            this.after = after;
            this.before = before;
            this.remain = remain;
        }

        JsonObject paging() {
            JsonObject cursors = new JsonObject();
            cursors.addProperty("after", after);
            cursors.addProperty("before", before);
            JsonObject paging = new JsonObject();
            paging.add("cursors", cursors);
            return paging;
        }
    }

    /**
     * Cursor paging over a newest-first list: a cursor is an item's uuid; "before" gives the items
     * after it in the list (older), "after" the items ahead of it (newer). cursors.before is the last
     * item's uuid while older items remain, else null; cursors.after is the first item's uuid.
     */
    private <T> Page<T> page(Call c, List<T> list, Key<T> key) {
        int limit = defaultPageSize;
        String limitText = c.query.get("limit");
        if (limitText != null && !limitText.isEmpty()) {
            try {
                limit = Integer.parseInt(limitText);
            } catch (NumberFormatException e) {
                // A non-numeric limit is refused with 400 rather than ignored.
                throw new ApiException(400, "limit is not a number");
            }
            if (limit <= 0) {
                throw new ApiException(400, "limit must be positive");
            }
        }
        int from = 0;
        int to = list.size();
        String before = c.query.get("before");
        String after = c.query.get("after");
        if (before != null && !before.isEmpty()) {
            // The page starts just past the cursor item.
            from = indexOfKey(list, key, before) + 1;
        }
        if (after != null && !after.isEmpty()) {
            to = indexOfKey(list, key, after);
            // The page stops before the cursor item and starts at most limit items earlier.
            from = Math.max(from, to - limit);
        }
        int end = Math.min(to, from + limit);
        // When both cursors are sent and before lies past after, Math.min makes the slice empty
        // instead of throwing.
        List<T> items = new ArrayList<>(list.subList(Math.min(from, end), end));
        String first = items.isEmpty() ? null : key.of(items.get(0));
        // The older-items cursor is only given while items remain past end.
        String last = end < list.size() && !items.isEmpty() ? key.of(items.get(items.size() - 1)) : null;
        return new Page<>(items, first, last, list.size() - end);
    }

    /**
     * An unknown cursor gives 400; the search is linear over the list.
     */
    private static <T> int indexOfKey(List<T> list, Key<T> key, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (key.of(list.get(i)).equals(value)) {
                return i;
            }
        }
        throw new ApiException(400, "Unknown cursor: " + value);
    }

    // ---------------------------------------------------------------- comments

    private static final class Comment {
        final String uuid;
        final String storyUuid;
        final String readerUuid;
        final String content;
        final String createAt;
        final String parentUuid;
        /**
         * A set, so one reader reporting the same comment twice counts once toward blocking.
         */
        final Set<String> reporters = new LinkedHashSet<>();

        Comment(String uuid, String storyUuid, String readerUuid, String content, String createAt, String parentUuid) {
            this.uuid = uuid;
            this.storyUuid = storyUuid;
            this.readerUuid = readerUuid;
            this.content = content;
            this.createAt = createAt;
            this.parentUuid = parentUuid;
        }
    }

    /**
     * Direct replies only, newest first by comparing createAt as text.
     */
    private List<Comment> replies(Comment parent) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments) {
            if (parent.uuid.equals(comment.parentUuid)) {
                list.add(comment);
            }
        }
        list.sort(Comparator.comparing((Comment comment) -> comment.createAt).reversed());
        return list;
    }

    /**
     * With subComments null no list is added; replies are rendered with null, so they never carry
     * lists of their own.
     */
    private JsonObject commentJson(Comment comment, List<Comment> subComments) {
        JsonObject story = stories.get(comment.storyUuid);
        Reader reader = readers.get(comment.readerUuid);
        JsonObject out = new JsonObject();
        out.addProperty("uuid", comment.uuid);
        JsonObject storyRef = new JsonObject();
        storyRef.addProperty("uuid", comment.storyUuid);
        // A comment on an unknown story still renders, with a null story name.
        storyRef.addProperty("storyName", story == null ? null : str(story, "storyName"));
        out.add("story", storyRef);
        out.add("reader", reader == null ? JsonNull.INSTANCE : reader.toJson());
        out.addProperty("content", comment.content);
        out.addProperty("createAt", comment.createAt);
        // Comments cannot be edited, so updateAt always equals createAt.
        out.addProperty("updateAt", comment.createAt);
        out.addProperty("associationType", reader != null && reader.isAuthorOf(comment.storyUuid) ? "AUTHOR" : "READER");
        out.addProperty("blocked", comment.reporters.size() >= reportsToBlock);
        // Counts every reply, even when subComments holds only some of them.
        out.addProperty("subCommentCount", replies(comment).size());
        if (subComments != null) {
            JsonArray array = new JsonArray();
            for (Comment reply : subComments) {
                array.add(commentJson(reply, null));
            }
            out.add("subCommentList", array);
        }
        return out;
    }

    private Comment addComment(Reader reader, String storyUuid, String content, Comment parent) {
        // Content of only spaces is refused; it is otherwise stored unchanged.
        if (content.trim().isEmpty()) {
            throw new ApiException(400, "The comment is empty");
        }
        // Instant.toString() gives an ISO-8601 UTC time, so new comments sort by text among seed
        // times written the same way.
        Comment comment = new Comment(randomUuid(), storyUuid, reader.uuid, content, Instant.now().toString(),
                parent == null ? null : parent.uuid);
        comments.add(comment);
        commentsByUuid.put(comment.uuid, comment);
        return comment;
    }

    private Comment comment(String uuid) {
        Comment comment = commentsByUuid.get(uuid);
        if (comment == null) {
            throw new ApiException(404, "No comment " + uuid);
        }
        return comment;
    }

    /** The reports received so far ({storyUuid, commentUuid, reason, readerUuid, ...}), oldest first. */
    public synchronized List<JsonObject> commentReports() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject report : commentReports) {
            out.add(report.deepCopy());
        }
        return out;
    }

    private JsonElement comments(Call c, List<String> rest) {
        // Top-level comments of an active story, newest first and paged, each with at most its two
        // newest replies inline.
        if (is(c, rest, "GET", "list")) {
            String storyUuid = c.requiredQuery("storyUuid");
            // Called for its 404 check on a missing or inactive story.
            story(storyUuid);
            List<Comment> list = new ArrayList<>();
            for (Comment comment : comments) {
                if (comment.storyUuid.equals(storyUuid) && comment.parentUuid == null) {
                    list.add(comment);
                }
            }
            list.sort(Comparator.comparing((Comment comment) -> comment.createAt).reversed());
            Page<Comment> page = page(c, list, comment -> comment.uuid);
            JsonArray array = new JsonArray();
            for (Comment comment : page.items) {
                List<Comment> replies = replies(comment);
                array.add(commentJson(comment, replies.subList(0, Math.min(2, replies.size()))));
            }
            JsonObject out = new JsonObject();
            out.add("paging", page.paging());
            out.add("storyCommentList", array);
            out.addProperty("remainCount", page.remain);
            return out;
        }
        if (is(c, rest, "GET", "subcomments")) {
            // Any comment can serve as the parent here; its replies are paged and returned inside
            // primaryComment.
            Comment parent = comment(c.requiredQuery("commentUuid"));
            Page<Comment> page = page(c, replies(parent), comment -> comment.uuid);
            JsonObject out = new JsonObject();
            out.add("paging", page.paging());
            out.add("primaryComment", commentJson(parent, page.items));
            out.addProperty("remainCount", page.remain);
            return out;
        }
        if (is(c, rest, "POST")) {
            Reader reader = requireReader(c);
            String storyUuid = c.required("storyUuid");
            story(storyUuid);
            // The new comment is answered with an empty reply list.
            return commentJson(addComment(reader, storyUuid, c.required("content"), null), new ArrayList<>());
        }
        if (is(c, rest, "POST", "subcomment")) {
            Reader reader = requireReader(c);
            Comment parent = comment(c.required("commentUuid"));
            String storyUuid = str(c.json(), "storyUuid");
            // storyUuid is optional, but when sent it must be the parent's story.
            if (storyUuid != null && !storyUuid.equals(parent.storyUuid)) {
                throw new ApiException(400, "The comment is not on story " + storyUuid);
            }
            // Only one level of replies: a reply cannot be answered.
            if (parent.parentUuid != null) {
                throw new ApiException(400, "Replies take no replies");
            }
            return commentJson(addComment(reader, parent.storyUuid, c.required("content"), parent), null);
        }
        if (is(c, rest, "POST", "impeach")) {
            Reader reader = requireReader(c);
            Comment comment = comment(c.required("commentUuid"));
            // Every report is stored, but a reader is counted once toward blocking through the
            // reporters set.
            comment.reporters.add(reader.uuid);
            JsonObject report = new JsonObject();
            report.addProperty("uuid", randomUuid());
            report.addProperty("storyUuid", comment.storyUuid);
            report.addProperty("commentUuid", comment.uuid);
            report.addProperty("reason", str(c.json(), "reason"));
            report.addProperty("readerUuid", reader.uuid);
            report.addProperty("createAt", Instant.now().toString());
            commentReports.add(report);
            JsonObject out = report.deepCopy();
            out.addProperty("blocked", comment.reporters.size() >= reportsToBlock);
            return out;
        }
        throw noRoute(c);
    }

    // ---------------------------------------------------------------- bookmarks

    private JsonObject bookmarkJson(Reader reader, JsonObject bookmark) {
        JsonObject out = new JsonObject();
        out.addProperty("uuid", str(bookmark, "uuid"));
        out.addProperty("readerId", reader.uuid);
        out.add("story", storyJson(stories.get(str(bookmark, "storyUuid")), false));
        return out;
    }

    private JsonElement bookmarks(Call c, List<String> rest) {
        // Unknown paths are refused before requireReader(), so they give 404 rather than 403.
        if (!is(c, rest, "POST") && !is(c, rest, "POST", "delete") && !is(c, rest, "GET", "reader")
                && !is(c, rest, "POST", "reader", "check")) {
            throw noRoute(c);
        }
        Reader reader = requireReader(c);
        // Created on first use, even by a check call, and never removed.
        LinkedHashMap<String, JsonObject> mine = bookmarks.computeIfAbsent(reader.uuid, id -> new LinkedHashMap<>());
        if (is(c, rest, "POST")) {
            String storyUuid = c.required("storyId");
            story(storyUuid);
            // Bookmarking twice is idempotent: the same bookmark and uuid come back.
            JsonObject bookmark = mine.get(storyUuid);
            if (bookmark == null) {
                bookmark = new JsonObject();
                bookmark.addProperty("uuid", randomUuid());
                bookmark.addProperty("storyUuid", storyUuid);
                mine.put(storyUuid, bookmark);
            }
            return bookmarkJson(reader, bookmark);
        }
        if (is(c, rest, "POST", "delete")) {
            String storyUuid = c.required("storyId");
            // Removing something that is not bookmarked gives 404.
            JsonObject removed = mine.remove(storyUuid);
            if (removed == null) {
                throw new ApiException(404, "Story " + storyUuid + " is not bookmarked");
            }
            return bookmarkJson(reader, removed);
        }
        if (is(c, rest, "GET", "reader")) {
            // Reversing insertion order puts the newest bookmark first; bookmarking again does not
            // move an existing entry.
            List<JsonObject> list = new ArrayList<>(mine.values());
            Collections.reverse(list);
            JsonArray array = new JsonArray();
            for (JsonObject bookmark : list) {
                // Any story still in the seed is listed, inactive ones included.
                if (stories.containsKey(str(bookmark, "storyUuid"))) {
                    array.add(bookmarkJson(reader, bookmark));
                }
            }
            JsonObject out = new JsonObject();
            out.add("bookmarkList", array);
            return out;
        }
        if (is(c, rest, "POST", "reader", "check")) {
            JsonObject out = new JsonObject();
            // Every uuid sent gets true or false, unknown ones included.
            for (String uuid : uuidList(c)) {
                out.addProperty(uuid, mine.containsKey(uuid));
            }
            return out;
        }
        throw noRoute(c);
    }

    /**
     * storyUuidList must be a JSON array; each element is read as a string.
     */
    private static List<String> uuidList(Call c) {
        JsonElement list = c.json().get("storyUuidList");
        if (list == null || !list.isJsonArray()) {
            throw new ApiException(400, "Missing field: storyUuidList");
        }
        List<String> out = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            out.add(e.getAsString());
        }
        return out;
    }

    // ---------------------------------------------------------------- back-on

    private int backonCount(JsonObject story) {
        return (int) longOf(story, "backonCurrentCount")
                + backonVotes.getOrDefault(str(story, "uuid"), new HashSet<>()).size();
    }

    private JsonObject backonCountJson(JsonObject story) {
        JsonObject out = new JsonObject();
        out.addProperty("storyUuid", str(story, "uuid"));
        out.addProperty("currentCount", backonCount(story));
        out.addProperty("targetCount", (int) longOf(story, "backonTargetCount"));
        return out;
    }

    private JsonElement backon(Call c, List<String> rest) {
        if (is(c, rest, "POST")) {
            Reader reader = requireReader(c);
            JsonObject story = story(c.required("storyId"));
            // Only BACK_ON stories take votes, and a repeat vote by the same reader does not
            // change the count.
            if (!"BACK_ON".equals(str(story, "type"))) {
                throw new ApiException(400, "Story " + str(story, "uuid") + " takes no back-on votes");
            }
            backonVotes.computeIfAbsent(str(story, "uuid"), id -> new LinkedHashSet<>()).add(reader.uuid);
            return backonCountJson(story);
        }
        // No token is needed to read a story's count, which fails with 404 for a missing or
        // inactive story.
        if (c.method.equals("POST") && rest.size() == 3 && rest.get(0).equals("count") && rest.get(1).equals("story")) {
            return backonCountJson(story(rest.get(2)));
        }
        if (is(c, rest, "GET", "reader")) {
            Reader reader = requireReader(c);
            List<JsonObject> list = new ArrayList<>();
            // The stories come in HashMap order, which is not fixed, and page() cursors follow
            // that order.
            for (Map.Entry<String, Set<String>> e : backonVotes.entrySet()) {
                if (e.getValue().contains(reader.uuid) && stories.containsKey(e.getKey())) {
                    list.add(stories.get(e.getKey()));
                }
            }
            Page<JsonObject> page = page(c, list, story -> str(story, "uuid"));
            JsonArray array = new JsonArray();
            for (JsonObject story : page.items) {
                array.add(storyJson(story, false));
            }
            JsonObject out = new JsonObject();
            out.add("paging", page.paging());
            out.add("storyList", array);
            return out;
        }
        if (is(c, rest, "POST", "reader", "check")) {
            Reader reader = requireReader(c);
            JsonObject out = new JsonObject();
            for (String uuid : uuidList(c)) {
                // A story without any votes gives false.
                out.addProperty(uuid, backonVotes.getOrDefault(uuid, new HashSet<>()).contains(reader.uuid));
            }
            return out;
        }
        throw noRoute(c);
    }

    // ---------------------------------------------------------------- notifications

    private JsonElement notifications(Call c, List<String> rest) {
        if (!is(c, rest, "POST", "token")) {
            throw noRoute(c);
        }
        // the token may be absent (not logged in); a bad one is not an error here
        Reader reader = optionalReader(c);
        String deviceId = c.required("deviceId");
        JsonObject device = devices.computeIfAbsent(deviceId, id -> new JsonObject());
        device.addProperty("deviceId", deviceId);
        // Only members that are sent replace the stored ones, so a call without a deviceToken
        // keeps the old one.
        for (String key : new String[]{"deviceToken", "deviceType"}) {
            if (str(c.json(), key) != null) {
                device.addProperty(key, str(c.json(), key));
            }
        }
        JsonElement pref = c.json().get("notificationPref");
        // Kept only when it is a JSON object, and replaced as a whole.
        if (pref != null && pref.isJsonObject()) {
            device.add("notificationPref", pref.deepCopy());
        }
        if (reader != null) {
            device.addProperty("readerUuid", reader.uuid);
        }
        // A copy, so sendJson() and absolute() never touch the stored record.
        return device.deepCopy();
    }

    /** The notification settings stored for a device, or null. */
    public synchronized String deviceJson(String deviceId) {
        // Serialized with GSON, so members holding JSON null, such as an unbound readerUuid, are
        // left out.
        JsonObject device = devices.get(deviceId);
        return device == null ? null : GSON.toJson(device);
    }

    // ---------------------------------------------------------------- files, scripts, media lists

    private static String contentType(String name) {
        // Picked by file name suffix, case-insensitively; any other suffix is sent as
        // application/octet-stream.
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".wav")) return "audio/wav";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private Path dataFile(String relative) {
        // Normalizing before startsWith keeps ".." from leaving files/, e.g.
        // "images/../../seed.json" gives 404.
        Path file = filesDir.resolve(relative).normalize();
        if (!file.startsWith(filesDir) || !Files.isRegularFile(file)) {
            throw new ApiException(404, "No file " + relative);
        }
        return file;
    }

    private void serveFile(Call c, List<String> rest) throws IOException {
        if (!c.method.equals("GET")) {
            throw noRoute(c);
        }
        // The decoded segments are joined again with '/', so files in subfolders are reachable.
        Path file = dataFile(String.join("/", rest));
        send(c.exchange, 200, contentType(file.toString()), Files.readAllBytes(file));
    }

    private void serveAvatar(Call c) throws IOException {
        // The segments after "avatars", e.g. "<uuid>/1.jpeg".
        String name = String.join("/", c.segments.subList(1, c.segments.size()));
        byte[] image = avatarFiles.get(name);
        if (!c.method.equals("GET") || image == null) {
            throw new ApiException(404, "No avatar " + name);
        }
        send(c.exchange, 200, "image/jpeg", image);
    }

    private JsonObject episodeFor(Call c) {
        if (!c.method.equals("GET") || c.segments.size() != 2) {
            throw noRoute(c);
        }
        String uuid = c.segments.get(1);
        // ".xml" is optional, so /scripts/{uuid}.xml and /media/{uuid} find the same episode.
        JsonObject episode = episodes.get(uuid.endsWith(".xml") ? uuid.substring(0, uuid.length() - 4) : uuid);
        if (episode == null) {
            throw new ApiException(404, "No episode " + uuid);
        }
        return episode;
    }

    private byte[] scriptXml(JsonObject episode) throws IOException {
        // The episode's "script" member names a file under data/scripts; the same startsWith check
        // keeps it inside that folder.
        Path file = dataDir.resolve("scripts").resolve(str(episode, "script")).normalize();
        if (!file.startsWith(dataDir.resolve("scripts")) || !Files.isRegularFile(file)) {
            throw new ApiException(404, "No script for episode " + str(episode, "uuid"));
        }
        return Files.readAllBytes(file);
    }

    private void serveScript(Call c) throws IOException {
        byte[] xml = scriptXml(episodeFor(c));
        // Base64 output is pure ASCII, so the text is sent as US-ASCII.
        send(c.exchange, 200, "text/plain; charset=us-ascii", encryptScript(xml).getBytes(StandardCharsets.US_ASCII));
    }

    /** Base64 (no line breaks) of AES/CBC/PKCS5Padding over the XML; see the top of this file. */
    public String encryptScript(byte[] xml) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(scriptKeyAndIv[0], "AES"),
                    new IvParameterSpec(scriptKeyAndIv[1]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(xml));
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt a script", e);
        }
    }

    /**
     * SHA-256 gives 32 bytes: the first 16 are the AES-128 key and the last 16 the IV.
     */
    private static byte[][] keyAndIv(String secret) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            return new byte[][]{Arrays.copyOfRange(digest, 0, 16), Arrays.copyOfRange(digest, 16, 32)};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The episode's media list, {"<sceneId>": {"<src>": {url, size, checksum}}}, made from the src
     * attributes of each scene of its script and the files named in seed.json "mediaFiles".
     */
    private JsonElement mediaList(Call c) throws IOException {
        byte[] xml = scriptXml(episodeFor(c));
        JsonObject out = new JsonObject();
        NodeList scenes;
        try {
            // A default DocumentBuilderFactory, so tag names are matched without namespaces.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            scenes = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getElementsByTagName("scene");
        } catch (Exception e) {
            // A script that is not well-formed XML gives 500, not 404.
            throw new IllegalStateException("script of episode " + c.segments.get(1) + " is not XML", e);
        }
        // getElementsByTagName finds scenes at any depth, in document order.
        for (int i = 0; i < scenes.getLength(); i++) {
            Element scene = (Element) scenes.item(i);
            JsonObject files = new JsonObject();
            NodeList all = scene.getElementsByTagName("*");
            for (int j = 0; j < all.getLength(); j++) {
                Element element = (Element) all.item(j);
                // Both src and secondarySrc are looked at; getAttribute returns "" for a missing
                // one, which is then skipped.
                for (String attribute : new String[]{"src", "secondarySrc"}) {
                    String src = element.getAttribute(attribute);
                    // Only srcs named in mediaFiles are listed, each once per scene; the same file
                    // in two scenes is listed in both.
                    if (!src.isEmpty() && mediaFiles.containsKey(src) && !files.has(src)) {
                        files.add(src, fileInfo(mediaFiles.get(src)));
                    }
                }
            }
            // Every scene gets an entry, an empty object when it uses no listed media; a repeated
            // scene id keeps the last one.
            out.add(scene.getAttribute("id"), files);
        }
        return out;
    }

    /**
     * Reads the whole file on each call. The url is relative here and turned into an absolute URL
     * by sendJson(), since "url" is one of LINK_KEYS.
     */
    private JsonObject fileInfo(String relative) throws IOException {
        byte[] bytes = Files.readAllBytes(dataFile(relative));
        JsonObject info = new JsonObject();
        info.addProperty("url", "/files/" + relative);
        // The size is sent as a string of the byte count, e.g. "20480".
        info.addProperty("size", String.valueOf(bytes.length));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Two lower-case hex digits per byte, so an MD5 gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            info.addProperty("checksum", hex.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    // ---------------------------------------------------------------- debug

    private JsonElement debug(Call c) {
        if (c.method.equals("GET") && c.segments.equals(Arrays.asList("debug", "sms"))) {
            // countryCode is optional; without it findSmsCode() searches by number alone.
            SmsCode code = findSmsCode(c.query.get("countryCode"), c.requiredQuery("phoneNumber"));
            if (code == null) {
                throw new ApiException(404, "No SMS code for this phone number");
            }
            JsonObject out = new JsonObject();
            out.addProperty("countryCode", code.countryCode);
            out.addProperty("phoneNumber", code.phoneNumber);
            out.addProperty("code", code.code);
            out.addProperty("purpose", code.purpose);
            return out;
        }
        if (c.method.equals("POST") && c.segments.equals(Arrays.asList("debug", "expireTokens"))) {
            // Same effect as expireAccessTokens(), and the answer reports how many access tokens
            // were dropped.
            int count = accessTokens.size();
            accessTokens.clear();
            JsonObject out = new JsonObject();
            out.addProperty("expired", count);
            return out;
        }
        throw noRoute(c);
    }

    // ---------------------------------------------------------------- small helpers

    private static String str(JsonObject o, String key) {
        // A null object, a missing member and JSON null all give null; a number gives its text.
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long longOf(JsonObject o, String key) {
        // A missing member or JSON null counts as 0.
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    private static String upper(String value) {
        // Null stays null; otherwise upper-cased in the default locale.
        return value == null ? null : value.toUpperCase();
    }

    /**
     * Two hex digits per byte, so 16 bytes give 32 characters.
     */
    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String randomUuid() {
        // A random UUID in its usual 36-character form.
        return UUID.randomUUID().toString();
    }
}
