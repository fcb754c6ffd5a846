package stubs.backend.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in's account endpoints (test code, not part of the app): e-mail login, sign-up,
 * Facebook user check and login, In4You login/logout. Users come from stubs/data-account.json
 * (system property stub.data.account); sign-ups are added in memory. The app sends e-mail and
 * password as lower-case hex MD5; the stand-in compares them with the MD5 of the stored
 * (lower-case) e-mail and password. Every login hands out a new token.
 */
public class AccountEndpoints {

    private final Backend backend;
    private final JsonObject data;
    /** Session token -> user uniqid (e-mail/Facebook logins). */
    public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** In4You token -> In4You username. */
    public final Map<String, String> in4uSessions = new ConcurrentHashMap<String, String>();

    private static AccountEndpoints instance;

    AccountEndpoints(Backend backend) throws IOException {
        this.backend = backend;
        Reader rd = new InputStreamReader(new FileInputStream(System.getProperty("stub.data.account", "stubs/data-account.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseReader(rd).getAsJsonObject();
        rd.close();
        instance = this;
    }

    /** Registers the endpoints (on every host: the app calls them on several). */
    static void register(Backend b) {
        try {
            AccountEndpoints a = new AccountEndpoints(b);
            b.on(null, "/auth/dologin.php", a::login);
            b.on(null, "/auth/doregister.php", a::register);
            b.on(null, "/auth/userexists.php", a::userExists);
            b.on(null, "/auth/dofblogin.php", a::fbLogin);
            b.on(null, "/auth/doin4ulogin.php", a::in4uLogin);
            b.on(null, "/auth/doin4ulogout.php", a::in4uLogout);
        } catch (IOException e) {
            throw new IllegalStateException("account data", e);
        }
    }

    /** The running endpoints (for tests and other endpoint classes), or null. */
    public static AccountEndpoints get() {
        return instance;
    }

    /** The user logged in with the session token, or null. */
    public JsonObject userForToken(String token) {
        String id = token == null ? null : sessions.get(token);
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("users")) {
                if (Backend.str(e.getAsJsonObject(), "uniqid").equals(id)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** POST dologin.php: usr = md5(e-mail), pwd = md5(password), appid. */
    void login(Backend.Request r) throws IOException {
        JsonObject u = appOk(r) ? userByEmailHash(r.param("usr")) : null;
        if (u == null || pwdHash(u).isEmpty() || !pwdHash(u).equals(r.param("pwd"))) {
            r.json(code("401", "Wrong e-mail or password"));
        } else {
            r.json(session(u));
        }
    }

    /** POST doregister.php: usr = md5(e-mail), email, pwd = md5(password) or fb_user_id, name, surname, appid (+ profile fields). */
    void register(Backend.Request r) throws IOException {
        String email = r.param("email").trim().toLowerCase();
        boolean fb = !r.param("fb_user_id").isEmpty();
        if (!appOk(r) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || !md5(email).equals(r.param("usr"))
                || r.param("name").trim().isEmpty() || (!fb && r.param("pwd").isEmpty())) {
            r.json(code("400", "Missing or invalid data"));
            return;
        }
        synchronized (data) {
            if (userByEmailHash(r.param("usr")) != null) {
                r.json(code("404", "An account with this e-mail already exists"));
                return;
            }
            JsonObject u = new JsonObject();
            u.addProperty("uniqid", "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            u.addProperty("email", email);
            u.addProperty("password_md5", fb ? "" : r.param("pwd"));
            u.addProperty("nickname", r.param("name").trim().toLowerCase());
            for (String k : new String[]{"name", "surname", "gender", "bdate", "fb_user_id"}) {
                u.addProperty(k, r.param(k).trim());
            }
            if (u.get("gender").getAsString().isEmpty()) u.addProperty("gender", r.param("sex"));
            data.getAsJsonArray("users").add(u);
            r.json(session(u));
        }
    }

    /** POST userexists.php: email = md5(e-mail): 406 unknown, 407 Facebook user, 404 registered by e-mail. */
    void userExists(Backend.Request r) throws IOException {
        JsonObject u = userByEmailHash(r.param("email"));
        if (!appOk(r)) r.json(code("400", "Unknown app"));
        else if (u == null) r.json(code("406", "New user"));
        else if (Backend.str(u, "fb_user_id").isEmpty()) r.json(code("404", "Registered with e-mail"));
        else r.json(code("407", "User exists"));
    }

    /** POST dofblogin.php: email = md5(e-mail), fb_user_id, fb_access_token, appid. */
    void fbLogin(Backend.Request r) throws IOException {
        JsonObject u = appOk(r) ? userByEmailHash(r.param("email")) : null;
        if (u == null || r.param("fb_access_token").isEmpty() || Backend.str(u, "fb_user_id").isEmpty()
                || !Backend.str(u, "fb_user_id").equals(r.param("fb_user_id"))) {
            r.json(code("401", "Facebook login refused"));
        } else {
            r.json(session(u));
        }
    }

    /** POST doin4ulogin.php: usr (plain, lower case), pwd (plain), appid -> {"token"} or {"code","message"}. */
    void in4uLogin(Backend.Request r) throws IOException {
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("in4u_users")) {
                JsonObject u = e.getAsJsonObject();
                if (appOk(r) && Backend.str(u, "username").equalsIgnoreCase(r.param("usr").trim())
                        && Backend.str(u, "password").equals(r.param("pwd"))) {
                    String token = newToken();
                    in4uSessions.put(token, Backend.str(u, "username"));
                    JsonObject o = new JsonObject();
                    o.addProperty("token", token);
                    r.json(o);
                    return;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 401);
        o.addProperty("message", "Invalid username or password");
        r.json(o);
    }

    /** doin4ulogout.php: ends the In4You session of the token given (if any); answers code 200. */
    void in4uLogout(Backend.Request r) throws IOException {
        in4uSessions.remove(r.param("token"));
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "Logged out");
        r.json(o);
    }

    // ---------------------------------------------------------------- helpers

    private boolean appOk(Backend.Request r) {
        return Backend.str(backend.data, "userid").equals(r.param("appid"));
    }

    /** The password hash to compare with: the one a sign-up sent, else the MD5 of the data file's password ("" = none). */
    private static String pwdHash(JsonObject u) {
        if (!Backend.str(u, "password_md5").isEmpty()) return Backend.str(u, "password_md5");
        return Backend.str(u, "password").isEmpty() ? "" : md5(Backend.str(u, "password"));
    }

    private JsonObject userByEmailHash(String hash) {
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("users")) {
                if (md5(Backend.str(e.getAsJsonObject(), "email").toLowerCase()).equals(hash)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The login reply: the user's 8 session keys with a new token. */
    private JsonObject session(JsonObject u) {
        String token = newToken();
        sessions.put(token, Backend.str(u, "uniqid"));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"uniqid", "nickname", "name", "surname", "email", "gender", "bdate"}) {
            o.addProperty(k, Backend.str(u, k));
        }
        o.addProperty("token", token);
        return o;
    }

    private static JsonObject code(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
