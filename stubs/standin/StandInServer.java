/*
 * Stand-in for the app's servers, which can't be had here: the vendor account server and the WeChat
 * OAuth endpoints (sign-in services: a plain stand-in that accepts the account, password and auth code
 * it is configured with and refuses others), and small working replacements for the user cloud
 * (profile fields and avatars), feedback, the step-data cloud, the update server and the file server.
 * One local HTTP server on 127.0.0.1; the app reaches it through its base-URL setting
 * (libwifi.network.WifiInitializer). It stores what it is sent and returns it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

    private final HttpServer server;

    // Sign-in: the one account it accepts, and the WeChat code it accepts.
    public String account = "walker@account.example";
    public String password = "secret";
    public String accountNickname = "Walker";
    public String wechatCode = "wx-stand-in-code";
    public String wechatNickname = "WeChat Walker";

    private final Map<String, String> tokens = new HashMap<>(); // access or refresh token -> uid

    // User cloud and step cloud, per uid.
    public final Map<String, JSONObject> profiles = new HashMap<>();
    public final Map<String, String> avatars = new HashMap<>();
    public final Map<String, List<JSONObject>> steps = new HashMap<>();
    // Feedback it has taken, in order.
    public final List<JSONObject> feedback = new ArrayList<>();

    // Updates: the newest versions it offers, and the files it serves.
    public String appVersionName;
    public int appVersionCode;
    public String appFile;
    public String otaVersion;
    public String otaFile;
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<String> ranges = new ArrayList<>();
    /** When not negative, the next file transfer breaks off after this many bytes (then it is reset). */
    public int breakAfter = -1;
    public final List<String> requests = new ArrayList<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Offers an app update: the file is served under /files/NAME, its MD5 given in the update info. */
    public void offerApp(String versionName, int versionCode, String name, byte[] content) {
        appVersionName = versionName;
        appVersionCode = versionCode;
        appFile = name;
        files.put(name, content);
    }

    /** Offers a watch firmware (a zip) for watches older than version. */
    public void offerOta(String version, String name, byte[] zip) {
        otaVersion = version;
        otaFile = name;
        files.put(name, zip);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + path);
        }
        try {
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
                return;
            }
            Object body = route(path, q);
            if (body instanceof Integer) {
                // An error status carries a body, as real servers send: Volley keeps the status only then.
                send(ex, (Integer) body, "{\"error\":" + body + "}", "application/json");
            } else if (body == null) {
                send(ex, 404, "", "text/plain");
            } else {
                send(ex, 200, body.toString(), "application/json");
            }
        } catch (JSONException e) {
            send(ex, 400, e.getMessage(), "text/plain");
        }
    }

    private synchronized Object route(String path, Map<String, String> q) throws JSONException {
        switch (path) {
            case "/oauth/token":
                if ("password".equals(q.get("grant_type"))) {
                    if (!account.equals(q.get("username")) || !password.equals(q.get("password"))) return 401;
                    return issue("acct-" + account, true);
                }
                String uid = tokens.get(q.get("refresh_token"));
                return uid == null ? 401 : issue(uid, true);
            case "/account/user": {
                String user = tokens.get(q.get("access_token"));
                if (user == null) return new JSONObject().put("code", 401);
                return new JSONObject().put("code", 200).put("value",
                        new JSONObject().put("icon", "").put("nickname", accountNickname));
            }
            // Only the code is checked: appid, secret and grant_type, which WeChat requires, are
            // ignored, and the answer lacks the expires_in and scope that WeChat returns with the
            // tokens.
            case "/sns/oauth2/access_token":
                if (!wechatCode.equals(q.get("code"))) return new JSONObject().put("errcode", 40029);
                return issue("wx-" + wechatCode, false);
            case "/sns/userinfo": {
                String user = tokens.get(q.get("access_token"));
                if (user == null) return new JSONObject().put("errcode", 40001);
                return new JSONObject().put("nickname", wechatNickname).put("headimgurl", "").put("unionid", user);
            }
            case "/sns/oauth2/refresh_token": {
                String user = tokens.get(q.get("refresh_token"));
                // An unknown refresh token gets status 200 with no body here, where WeChat answers
                // with a JSON errcode.
                return user == null ? "" : issue(user, false);
            }
            case "/user/info": {
                String user = q.get("uid");
                if (isEmpty(user)) return 401;
                if (q.containsKey("nickname")) {
                    JSONObject p = new JSONObject();
                    for (String key : new String[]{"nickname", "height", "sex", "burnTime"}) p.put(key, q.get(key));
                    p.put("weight", q.get("weight"));
                    profiles.put(user, p);
                    return new JSONObject().put("result", true);
                }
                JSONObject p = profiles.get(user);
                if (p == null) return new JSONObject().put("result", false);
                return new JSONObject().put("result", new JSONObject().put("nickname", p.getString("nickname"))
                        .put("height", Integer.parseInt(p.getString("height"))).put("weight", p.getString("weight"))
                        .put("sex", Integer.parseInt(p.getString("sex"))).put("burnTime", Long.parseLong(p.getString("burnTime"))));
            }
            case "/user/avatar":
                if (isEmpty(q.get("uid")) || isEmpty(q.get("key"))) return 401;
                avatars.put(q.get("key"), q.get("avatar"));
                return new JSONObject().put("result", true);
            case "/user/avatars": {
                JSONObject found = new JSONObject();
                for (String key : q.getOrDefault("keys", "").split(",")) {
                    if (avatars.containsKey(key)) found.put(key, avatars.get(key));
                }
                return new JSONArray().put(found);
            }
            case "/feedback":
                if (isEmpty(q.get("content"))) return new JSONObject().put("result", false);
                feedback.add(new JSONObject().put("uid", q.get("uid")).put("type", q.get("type"))
                        .put("content", q.get("content")).put("phone", q.get("phone")));
                return new JSONObject().put("result", true);
            case "/sport/backup": {
                String user = q.get("uid");
                if (isEmpty(user)) return 401;
                JSONArray data = new JSONArray(q.getOrDefault("data", "[]"));
                List<JSONObject> list = steps.computeIfAbsent(user + "|" + q.get("address"), k -> new ArrayList<>());
                for (int i = 0; i < data.length(); i++) list.add(data.getJSONObject(i));
                return new JSONObject().put("result", true);
            }
            case "/sport/data": {
                List<JSONObject> list = steps.getOrDefault(q.get("uid") + "|" + q.get("address"), new ArrayList<>());
                long start = Long.parseLong(q.getOrDefault("startTime", "0"));
                long end = Long.parseLong(q.getOrDefault("endTime", String.valueOf(Long.MAX_VALUE)));
                JSONArray result = new JSONArray();
                for (JSONObject row : list) {
                    long t = row.getLong("timeMillis");
                    if (t >= start && t <= end) {
                        result.put(new JSONObject().put("timeMillis", t).put("spotCount", row.getInt("spotCount")));
                    }
                }
                return new JSONObject().put("result", result);
            }
            case "/update/app": {
                int have = Integer.parseInt(q.getOrDefault("versionCode", "0"));
                if (appFile == null || appVersionCode <= have) return new JSONObject().put("result", false);
                return new JSONObject().put("result", true).put("info", new JSONObject()
                        .put("versionCurrent", appVersionName).put("versionCode", appVersionCode)
                        .put("size", files.get(appFile).length).put("description", "Version " + appVersionName)
                        .put("url", baseUrl() + "/files/" + appFile).put("md5", md5(files.get(appFile))));
            }
            case "/update/ota": {
                int have = parseIntOr(q.get("version"), Integer.MAX_VALUE);
                if (otaFile == null || parseIntOr(otaVersion, 0) <= have) return new JSONObject().put("result", false);
                return new JSONObject().put("result", true).put("info", new JSONObject()
                        .put("createTime", System.currentTimeMillis()).put("current", otaVersion)
                        .put("size", files.get(otaFile).length).put("description", "Firmware " + otaVersion)
                        .put("url", baseUrl() + "/files/" + otaFile).put("md5", md5(files.get(otaFile))));
            }
            default:
                return null;
        }
    }

    private JSONObject issue(String uid, boolean vendor) throws JSONException {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(access, uid);
        tokens.put(refresh, uid);
        JSONObject o = new JSONObject().put("access_token", access).put("refresh_token", refresh);
        return vendor ? o.put("open_id", uid).put("expires_in", 7200L) : o.put("openid", uid);
    }

    /** Serves a file whole or, with a Range header "bytes=FROM-[TO]", the part asked for (206). */
    private void file(HttpExchange ex, String name) throws IOException {
        byte[] content;
        synchronized (this) {
            content = files.get(name);
        }
        if (content == null) {
            send(ex, 404, "", "text/plain");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = content.length - 1, status = 200;
        if (range != null && range.startsWith("bytes=")) {
            synchronized (this) {
                ranges.add(range);
            }
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(parts[1].trim()));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
                send(ex, 416, "", "text/plain");
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, to - from + 1);
        int cut;
        synchronized (this) {
            cut = breakAfter;
            breakAfter = -1;
        }
        if (cut >= 0 && cut < to - from + 1) {
            ex.getResponseBody().write(content, from, cut);
            ex.getResponseBody().flush();
            ex.close(); // fewer bytes than announced: the connection is dropped
            return;
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content, from, to - from + 1);
        }
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static String md5(byte[] content) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseIntOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
