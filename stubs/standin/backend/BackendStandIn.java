package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (service.example, account.example, ...), which can't be had: a
 * small HTTPS server on this machine answering the endpoints the jobs call in the envelope shapes
 * RequestManager parses. It signs users in from users.json in its data folder, issues the session
 * cookie the app takes its stoken from, refuses unknown tokens with code E2, keeps the devices
 * each user reported, and answers any other path for which the data folder holds
 * "&lt;path&gt;/&lt;pid&gt;.json" (by the request's pid, tid or id, e.g.
 * api/getAuditStaticInfo.do/5004.json) or "&lt;path&gt;.json" (e.g. api/getUserRankInfo.do.json)
 * with that file as the envelope's data. A file's path (a name with an extension other than .do,
 * e.g. apk/x.apk) that the data folder doesn't hold answers 404, session or not. Tasks answers
 * cities, packages, roads and review images by their parameters; other parts may add their own
 * paths through route().
 * Registration and password reset go through SMS codes it keeps (codeSentTo plays the phone) and
 * change users.json; a Taobao sign-in's open id logs in the user whose profile uid it is. It also
 * answers logout, the real-name check (identity.json), the phone-model level (device-levels.json:
 * model -> "P1"/"P2", others "P0") and the root/mock-location report.
 *
 * The data folder: users.json ([{loginname, password, profile: the UserBean keys with id, uid,
 * mobile1, ...; maxTake, maxDiscard}]), identity.json, device-levels.json, cities.json,
 * packages.json, roads.json, audit-images.json (their shapes: see Tasks), and endpoint files as
 * above. Changes made by requests (users registered, packages taken, roads locked, ...) are kept
 * in memory, except users.json, which is written back.
 *
 * Requests arrive through Exchange (its own small HTTPS server, which takes the request lines the
 * app sends, raw { } in the query included); JSON bodies may hold nested objects and nulls.
 *
 * Settings (system properties): backend.port (443, HTTPS), backend.httpPort (80, plain HTTP),
 * backend.data (stubs/backend/data), backend.keystore + backend.storepass (the PKCS12 key store made by keytool at build time).
 * The hosts reach it through jdk.net.hosts.file (stubs/backend/hosts) and trust it through
 * javax.net.ssl.trustStore.
 */
public class BackendStandIn {

    private final Path dataDir;
    private final Gson gson = new Gson();
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // stoken -> user id
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>(); // device tid -> user ids
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // mobile -> SMS code sent
    private final Map<String, String> rootReports = new ConcurrentHashMap<>(); // imei -> "root=..&mock=.."
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>(); // path -> params
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private Exchange.Server server;
    private Exchange.Server plain;

    private static final String TAOBAO_LOGIN = "/ws/pp/provider/login/taobao/v2";

    public BackendStandIn(Path dataDir) {
        this.dataDir = dataDir;
        new Tasks(this);
    }

    /** Answers one signed-in path: the envelope's data, or Refused for a failure envelope. */
    public interface Endpoint {
        JsonElement answer(Map<String, String> params, String user) throws IOException;
    }

    /** A refusal the server answers with {"success":false,"code":code,"desc":message}. */
    public static class Refused extends RuntimeException {
        final String code;

        public Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Has the signed-in path (e.g. "/openapi/takePackages") answered by the endpoint. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** The parameters (query, then form or JSON body) of each signed-in request to a path, oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    public static void main(String[] args) throws Exception {
        BackendStandIn backend = fromSettings();
        backend.start();
        System.out.println("backend stand-in on port " + backend.getPort() + ", data " + backend.dataDir);
        Thread.currentThread().join(); // serves until the process is ended
    }

    public static BackendStandIn fromSettings() {
        return new BackendStandIn(Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
    }

    public void start() throws Exception {
        int port = Integer.parseInt(System.getProperty("backend.port", "443"));
        char[] pass = System.getProperty("backend.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = new Exchange.Server(ssl.getServerSocketFactory(), port, this::handle);
        // plain HTTP too, for the links it hands out that a client can only fetch without TLS
        plain = new Exchange.Server(ServerSocketFactory.getDefault(),
                Integer.parseInt(System.getProperty("backend.httpPort", "80")), this::handle);
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
        if (plain != null) {
            plain.stop();
        }
    }

    public int getPort() {
        return server.getPort();
    }

    /** The user a token was issued to, or null. */
    public String userOfToken(String stoken) {
        return sessions.get(stoken);
    }

    /** The last SMS code sent to a mobile number (what the phone receives), or null. */
    public String codeSentTo(String mobile) {
        return codes.get(mobile);
    }

    /** The last root and mock-location report of a device ("root=false&mock=true"), or null. */
    public String rootReportOf(String imei) {
        return rootReports.get(imei);
    }

    /** The users that reported a device id. */
    public Set<String> usersOfDevice(String tid) {
        Set<String> users = devices.get(tid);
        return users == null ? new TreeSet<String>() : new TreeSet<>(users);
    }

    private void handle(Exchange ex) throws IOException {
        try {
            if (asr(ex)) {
                return;
            }
            Map<String, String> params = parse(ex.rawQuery);
            String body = new String(ex.body, StandardCharsets.UTF_8);
            String type = ex.header("Content-type");
            if (type != null && type.startsWith("application/json")) {
                // nested objects keep their JSON text; nulls are left out
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    } else if (!e.getValue().isJsonNull()) {
                        params.put(e.getKey(), e.getValue().toString());
                    }
                }
            } else {
                params.putAll(parse(body));
            }
            String path = ex.path;
            Path files = dataDir.resolve("files");
            boolean appdown = path.equals("/openapi/appdown");
            Path served = appdown ? dataDir.resolve("roadnet").resolve(params.get("pid") + ".zip")
                    : files.resolve(path.substring(1)).normalize();
            if (Files.isRegularFile(served) && (appdown || served.startsWith(files))) {
                serveFile(ex, served);
                return;
            }
            if (path.equals("/ws/auth/user-login")) {
                login(ex, params);
                return;
            }
            if (path.startsWith("/ws/auth/") && !path.equals("/ws/auth/user-device") || path.equals(TAOBAO_LOGIN)) {
                account(ex, path, params);
                return;
            }
            String user = sessions.get(String.valueOf(params.get("stoken")));
            if (user == null && path.matches(".*/[^/]+\\.(?!do$)[^/.]+")) {
                // a file the data folder doesn't hold is not found, session or not, as a web server answers
                send(ex, 404, error("404", "no such file: " + path));
                return;
            }
            if (user == null) {
                send(ex, 200, error("E2", "登录已过期，请重新登录"));
                return;
            }
            received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(params);
            Endpoint endpoint = routes.get(path);
            if (endpoint != null) {
                JsonObject answer;
                try {
                    answer = ok(endpoint.answer(params, user));
                } catch (Refused r) {
                    answer = error(r.code, r.getMessage());
                }
                send(ex, 200, answer);
            } else if (path.equals("/ws/pp/account/logout")) {
                sessions.remove(params.get("stoken"));
                send(ex, 200, result(true, null));
            } else if (path.equals("/api/identityCheck")) {
                send(ex, 200, ok(identityCheck(params.get("name"), params.get("idNumber"))));
            } else if (path.equals("/openapi/isInvalideDevice")) {
                JsonObject levels = readJson("device-levels.json", "{}").getAsJsonObject();
                JsonObject data = new JsonObject();
                data.addProperty("deviceLevel", levels.has(params.get("device"))
                        ? levels.get(params.get("device")).getAsString() : "P0");
                send(ex, 200, ok(data));
            } else if (path.equals("/api/updateRootMachine")) {
                rootReports.put(String.valueOf(params.get("imei")), "root=" + params.get("root") + "&mock=" + params.get("mock"));
                JsonObject data = new JsonObject();
                data.addProperty("confirm", "1");
                data.addProperty("desc", "");
                send(ex, 200, ok(data));
            } else if (path.equals("/api/updateMachine.do")) {
                send(ex, 200, ok(reportDevice(params.get("tid"), user)));
            } else if (path.equals("/ws/auth/user-device")) {
                reportDevice(params.get("tid"), user);
                JsonObject result = new JsonObject();
                result.addProperty("result", true);
                send(ex, 200, result);
            } else {
                // a package's own answer (<path>/<pid>.json) before the path's (<path>.json)
                Path file = dataDir.resolve(path.substring(1) + ".json");
                for (String key : new String[] {"pid", "tid", "id"}) {
                    Path own = dataDir.resolve(path.substring(1)).resolve(params.get(key) + ".json");
                    if (params.containsKey(key) && Files.isRegularFile(own)) {
                        file = own;
                        break;
                    }
                }
                if (Files.isRegularFile(file)) {
                    send(ex, 200, ok(JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))));
                } else {
                    send(ex, 404, error("404", "no such endpoint: " + path));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, error("500", String.valueOf(e)));
        }
    }

    /**
     * A file of the data folder (files/&lt;url path&gt;: images, pages, the upgrade's APK; roadnet/&lt;pid&gt;.zip
     * for openapi/appdown), whole or from a Range offset when If-Range, if sent, names its ETag.
     */
    private void serveFile(Exchange ex, Path file) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        String etag = "\"" + bytes.length + "-" + Files.getLastModifiedTime(file).toMillis() + "\"";
        String range = ex.header("Range");
        String ifRange = ex.header("If-Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-") && (ifRange == null || ifRange.equals(etag))) {
            from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), bytes.length);
            ex.setHeader("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html;charset=UTF-8" : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.setHeader("ETag", etag);
        ex.send(ex.responseHeaders.containsKey("Content-Range") ? 206 : 200, Arrays.copyOfRange(bytes, from, bytes.length), type);
    }

    private void login(Exchange ex, Map<String, String> params) throws IOException {
        JsonObject u = findUser(params.get("loginname"));
        if (u != null && u.get("password").getAsString().equals(params.get("password"))) {
            signIn(ex, u.getAsJsonObject("profile"));
            return;
        }
        JsonObject refused = new JsonObject();
        refused.addProperty("code", 2);
        refused.addProperty("message", "Invalid user name or password.");
        send(ex, 200, refused);
    }

    private void signIn(Exchange ex, JsonObject profile) throws IOException {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, profile.get("id").getAsString());
        ex.setHeader("Set-Cookie", "stoken=" + token + "; Path=/; Domain=.example; HttpOnly");
        JsonObject result = result(true, null);
        result.add("profile", profile);
        send(ex, 200, result);
    }

    /**
     * The account endpoints used before signing in: the number check for registration, the SMS
     * code (type 1 registers a new number, type 2 resets a known one), registration and password
     * reset (both spend the code), and the Taobao login of the account linked to the sign-in's
     * open id (the user whose profile uid it is).
     */
    private synchronized void account(Exchange ex, String path, Map<String, String> params) throws IOException {
        String mobile = params.get("sendto");
        JsonObject user = findUser(path.endsWith("check-mobile-email") ? params.get("account") : mobile);
        String code = mobile == null ? null : codes.get(mobile);
        boolean codeOk = code != null && code.equals(params.get("verifycode"));
        switch (path) {
            case "/ws/auth/check-mobile-email":
                send(ex, 200, result(user == null, "25"));
                return;
            case "/ws/auth/request-verifycode":
                boolean known = "2".equals(params.get("type"));
                if (known == (user != null)) {
                    codes.put(mobile, String.format("%04d", random.nextInt(10000)));
                }
                send(ex, 200, result(known == (user != null), known ? "20" : "25"));
                return;
            case "/ws/auth/check-verifycode":
                send(ex, 200, result(codeOk, "21"));
                return;
            case "/ws/auth/user-register":
            case "/ws/auth/verify-reset-password":
                boolean register = path.endsWith("user-register");
                boolean done = codeOk && register == (user == null);
                if (done) {
                    codes.remove(mobile);
                    JsonArray users = readJson("users.json", "[]").getAsJsonArray();
                    if (register) {
                        user = new JsonObject();
                        user.addProperty("loginname", mobile);
                        JsonObject profile = new JsonObject();
                        profile.addProperty("id", String.valueOf(20001 + users.size()));
                        profile.addProperty("userName", mobile);
                        profile.addProperty("mobile1", mobile);
                        user.add("profile", profile);
                        users.add(user);
                    } else {
                        for (JsonElement e : users) {
                            if (e.equals(user)) {
                                user = e.getAsJsonObject();
                            }
                        }
                    }
                    user.addProperty("password", params.get("password"));
                    Files.write(dataDir.resolve("users.json"), gson.toJson(users).getBytes(StandardCharsets.UTF_8));
                }
                send(ex, 200, result(done, "21"));
                return;
            default: // TAOBAO_LOGIN
                user = "2".equals(params.get("ent")) && "3".equals(params.get("keyt")) ? findTaobaoUser(params.get("in")) : null;
                if (user != null) {
                    signIn(ex, user.getAsJsonObject("profile"));
                } else {
                    send(ex, 200, result(false, "2"));
                }
        }
    }

    /** Real-name check against the register identity.json ([{name, idNumber}], the number as the app encrypts it). */
    private JsonObject identityCheck(String name, String idNumber) throws IOException {
        String result = "3";
        for (JsonElement e : readJson("identity.json", "[]").getAsJsonArray()) {
            JsonObject person = e.getAsJsonObject();
            if (person.get("idNumber").getAsString().equals(idNumber)) {
                result = person.get("name").getAsString().equals(name) ? "1" : "3";
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("identityCheckResult", result);
        return data;
    }

    /** The user whose login name or mobile number (profile mobile1) this is, or null. */
    private JsonObject findUser(String name) throws IOException {
        return findUserBy(name, "loginname", "mobile1");
    }

    /** The account linked to a Taobao open id: the user whose profile uid it is, or null. */
    private JsonObject findTaobaoUser(String openId) throws IOException {
        return findUserBy(openId, "uid");
    }

    JsonObject findUserBy(String value, String... keys) throws IOException {
        for (JsonElement e : readJson("users.json", "[]").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            for (String key : keys) {
                JsonObject o = u.has(key) ? u : u.getAsJsonObject("profile");
                if (o.has(key) && o.get(key).getAsString().equals(value)) {
                    return u;
                }
            }
        }
        return null;
    }

    JsonElement readJson(String name, String absent) throws IOException {
        Path file = dataDir.resolve(name);
        return JsonParser.parseString(Files.isRegularFile(file)
                ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : absent);
    }

    /** The account service's envelope: {"result":true} or {"result":false,"code":...}. */
    private JsonObject result(boolean ok, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok);
        if (!ok) {
            o.addProperty("code", code);
        }
        return o;
    }

    /** Records that the user reported the device; more than one user on a device is flagged. */
    private JsonObject reportDevice(String tid, String user) {
        JsonObject data = new JsonObject();
        if (tid == null) {
            return data;
        }
        Set<String> users = devices.computeIfAbsent(tid, k -> ConcurrentHashMap.newKeySet());
        users.add(user);
        boolean shared = users.size() > 1;
        data.addProperty("mutilUser", shared ? "1" : "0");
        data.addProperty("desc", shared ? "该设备已被" + users.size() + "个账号使用" : "");
        return data;
    }

    private JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("code", "0");
        o.addProperty("desc", "");
        o.add("data", data);
        return o;
    }

    private JsonObject error(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        return o;
    }

    private void send(Exchange ex, int status, JsonObject body) {
        ex.send(status, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * The wake-up engine's host (asr.upload.example), which takes no session: GET /config/?project=P
     * answers the data folder's config/P.json as it is, POST /upload/?project=P&name=N keeps the
     * body as upload/P/N. Returns false for any other path.
     */
    private boolean asr(Exchange ex) throws IOException {
        Map<String, String> params = parse(ex.rawQuery);
        String project = String.valueOf(params.get("project")).replaceAll("[^A-Za-z0-9_-]", "");
        Path config = dataDir.resolve("config/" + project + ".json");
        if (ex.path.equals("/config/")) {
            boolean found = Files.isRegularFile(config);
            ex.send(found ? 200 : 404, found ? Files.readAllBytes(config) : new byte[0], "application/json");
        } else if (ex.path.equals("/upload/") && ex.method.equals("POST")) {
            Path file = dataDir.resolve("upload/" + project + "/" + String.valueOf(params.get("name")).replaceAll("[^A-Za-z0-9_-]", ""));
            Files.createDirectories(file.getParent());
            Files.write(file, ex.body);
            ex.send(200, new byte[0], "text/plain");
        } else {
            return false;
        }
        return true;
    }
}
