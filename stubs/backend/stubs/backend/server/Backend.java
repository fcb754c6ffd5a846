package stubs.backend.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Backend stand-in (test code, not part of the app): the app's servers on loopback, HTTPS on 443
 * and HTTP on 80, for the host names listed in stubs/hosts. Answers come from the JSON data file
 * (system property stub.data, default stubs/backend-data.json); what the app posts is kept in
 * memory. The TLS key is made at build time (keystore stub.keystore / stub.storepass, default
 * target/stub.jks / changeit); none is committed.
 *
 * Routes: one method per endpoint, registered in {@link #routes()} under host + path. A route
 * registered with host null answers that path on every host; path "*" answers every path of the
 * host.
 */
public class Backend {

    /** One endpoint. */
    public interface Handler {
        void handle(Request r) throws Exception;
    }

    private static Backend instance;

    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastActivity = System.currentTimeMillis();
    private HttpsServer https;
    private HttpServer http;

    /** The data file, loaded at start; handlers read and change it (under its lock). */
    public final JsonObject data;
    /** Devices registered for push: maps with userid, regid, platform. */
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private Backend(JsonObject data) {
        this.data = data;
        routes();
    }

    private void routes() {
        on(API, "/v2/getsettings.php", this::getSettings);
        on(API, "/v2/imagepack.zip", this::imagePack);
        on(API, "/v2/pushdevice.php", this::pushDevice);
        on(API, "/v2/storelog.php", new PushActionsEndpoints(this)::storeLog);
        on(API, "/v2/registerpoints.php", new PushActionsEndpoints(this)::registerPoints);
        on("appman.appbuilder.example", "/fonts_android.zip", this::fonts);
        on(CDN, "*", this::cdnImage);
        FavoritesEndpoints.register(this);
        AccountEndpoints.register(this);
        BookingEndpoints.register(this);
        CommerceEndpoints.register(this);
        EventsMediaEndpoints.register(this);
        ComponentsEndpoints.register(this);
        HomeEndpoints.register(this);
    }

    static final String API = "api.appbuilder.example";
    static final String CDN = "cdn.appbuilder.example";

    /** Adds an endpoint: host null = any host, path "*" = any path of the host. */
    public void on(String host, String path, Handler h) {
        routes.put((host == null ? "" : host) + path, h);
    }

    // ---------------------------------------------------------------- endpoints

    /** GET getsettings.php: the data's settings and controllers when the caller's dbtimestamp is older. */
    void getSettings(Request r) throws IOException {
        JsonObject out = new JsonObject();
        synchronized (data) {
            long ts = data.get("dbtimestamp").getAsLong();
            long since = r.longParam("dbtimestamp", 0);
            boolean known = str(data, "userid").equals(r.param("userid"));
            boolean newer = known && since < ts;
            out.addProperty("dbtimestamp", known ? ts : 0);
            out.addProperty("images_package", "https://" + API + "/v2/imagepack.zip?userid=" + r.param("userid")
                    + "&density=" + r.param("density"));
            JsonArray settings = new JsonArray();
            JsonArray controllers = new JsonArray();
            JsonArray deleted = new JsonArray();
            if (newer) {
                for (JsonElement e : data.getAsJsonArray("settings")) {
                    settings.add(stringValues(e.getAsJsonObject()));
                }
                for (JsonElement e : data.getAsJsonArray("controllers")) {
                    controllers.add(stringValues(e.getAsJsonObject()));
                }
                if (data.has("deleted_settings")) {
                    for (JsonElement e : data.getAsJsonArray("deleted_settings")) {
                        deleted.add(stringValues(e.getAsJsonObject()));
                    }
                }
            }
            out.add("settings", settings);
            out.add("controllers", controllers);
            out.add("deleted_settings", deleted);
            out.add("booking_settings", data.has("booking_settings") ? stringValues(data.getAsJsonObject("booking_settings")) : new JsonObject());
            if (newer && data.has("ibeacons_settings")) {
                out.add("ibeacons_settings", data.get("ibeacons_settings"));
            }
        }
        r.json(out);
    }

    /** GET the image pack: one solid PNG per image setting of the data, sized for the density. */
    void imagePack(Request r) throws IOException {
        int side = Math.round(48 * densityScale(r.param("density")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("settings")) {
                JsonObject s = e.getAsJsonObject();
                if ("image".equals(str(s, "type")) && str(s, "value").length() > 0) {
                    zip.putNextEntry(new ZipEntry(str(s, "value")));
                    zip.write(Png.solid(side, side, Png.colorFor(str(s, "value"))));
                    zip.closeEntry();
                }
            }
        }
        zip.close();
        r.bytes(200, "application/zip", bytes.toByteArray());
    }

    /** GET fonts_android.zip: per item of the data's fonts list, an entry under its "name" (as the app asks for it) holding a copy of its "file". */
    void fonts(Request r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        if (data.has("fonts")) {
            for (JsonElement e : data.getAsJsonArray("fonts")) {
                JsonObject font = e.getAsJsonObject();
                zip.putNextEntry(new ZipEntry(str(font, "name")));
                zip.write(readAll(new FileInputStream(new File(str(font, "file")))));
                zip.closeEntry();
            }
        }
        zip.close();
        r.bytes(200, "application/zip", bytes.toByteArray());
    }

    /** GET &lt;base_cdn&gt;&lt;userid&gt;/&lt;w&gt;x&lt;h&gt;[c]/&lt;image&gt;: a solid PNG of that size (0 = as the other side; c = cropped). */
    void cdnImage(Request r) throws IOException {
        String[] p = r.path.substring(1).split("/", 3);
        if (p.length < 3 || !p[0].equals(str(data, "userid")) || !p[1].matches("\\d+x\\d+c?") || p[2].isEmpty()) {
            r.error(404, "no such image");
            return;
        }
        String[] wh = p[1].replace("c", "").split("x");
        int w = Math.min(Integer.parseInt(wh[0]), 1024), h = Math.min(Integer.parseInt(wh[1]), 1024);
        if (w == 0) w = h == 0 ? 64 : h;
        if (h == 0) h = w;
        r.bytes(200, "image/png", Png.solid(w, h, Png.colorFor(p[2])));
    }

    /** POST pushdevice.php: task=register (userid, regid, platform) stores the device once; task=unregister (regid) forgets it. */
    void pushDevice(Request r) throws IOException {
        String regid = r.param("regid");
        if (regid.isEmpty()) {
            r.error(400, "regid required");
        } else if (r.param("task").equals("unregister")) {
            r.json(status(removeDevice(regid) ? "unregistered" : "unknown"));
        } else if (!r.param("task").equals("register") || !str(data, "userid").equals(r.param("userid"))) {
            r.error(400, "unknown task or userid");
        } else {
            synchronized (devices) {
                removeDevice(regid);
                Map<String, String> d = new LinkedHashMap<String, String>();
                d.put("userid", r.param("userid"));
                d.put("regid", regid);
                d.put("platform", r.param("platform"));
                devices.add(d);
            }
            r.json(status("registered"));
        }
    }

    private boolean removeDevice(String token) {
        synchronized (devices) {
            for (Map<String, String> d : devices) {
                if (d.get("regid").equals(token)) {
                    return devices.remove(d);
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers for endpoints

    /** The object with every value as a string (objects/arrays as JSON text), as the app's parsers need. */
    public static JsonObject stringValues(JsonObject o) {
        JsonObject s = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            s.addProperty(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return s;
    }

    /** A member as a string, "" when absent. */
    public static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** True when the request leaves the key out or asks for the object's value. */
    static boolean matches(Request r, JsonObject o, String key) {
        return r.param(key).isEmpty() || r.param(key).equals(str(o, key));
    }

    static JsonObject status(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", s);
        return o;
    }

    static float densityScale(String density) {
        String[] names = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};
        float[] scales = {0.75f, 1f, 1.5f, 2f, 3f, 4f};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(density)) return scales[i];
        }
        return 1f;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- server

    /** Starts the stand-in once per JVM (later calls return the running one). */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        try {
            String dataFile = System.getProperty("stub.data", "stubs/backend-data.json");
            Reader rd = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
            Backend b = new Backend(JsonParser.parseReader(rd).getAsJsonObject());
            rd.close();
            b.listen();
            instance = b;
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** The running stand-in, or null. */
    public static Backend get() {
        return instance;
    }

    /** Stops the stand-in (the next start() reloads the data file). */
    public static synchronized void stop() {
        if (instance == null) return;
        instance.https.stop(0);
        instance.http.stop(0);
        instance = null;
    }

    private void listen() throws Exception {
        String ks = System.getProperty("stub.keystore", "target/stub.jks");
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        // Clients in this JVM trust the stand-in's certificate unless told otherwise.
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", ks);
            System.setProperty("javax.net.ssl.trustStorePassword", new String(pass));
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(ks);
        store.load(in, pass);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // the loopback address that stubs/hosts (or -Dstub.hosts) gives the app's host names
        InetAddress lo = InetAddress.getByName("api.appbuilder.example");
        https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.https.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.http.port", 80)), 50);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", this::dispatch);
            s.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread t = new Thread(runnable, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        lastActivity = System.currentTimeMillis();
        Request r = null;
        try {
            r = new Request(ex);
            String line = ex.getRequestMethod() + " " + r.host + ex.getRequestURI();
            requestLog.add(line);
            if (Boolean.getBoolean("stub.verbose")) System.out.println("[backend] " + line);
            Handler h = routes.get(r.host + r.path);
            if (h == null) h = routes.get(r.path);
            if (h == null) h = routes.get(r.host + "*");
            if (h == null) {
                System.err.println("[backend] no endpoint for " + line);
                r.error(404, "no endpoint " + r.host + r.path);
            } else {
                h.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (r != null && !r.answered) r.error(500, String.valueOf(e));
        } finally {
            ex.close();
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    /** Every request so far, as "METHOD host/path?query". */
    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<String>(requestLog);
        }
    }

    /** True while a request is being answered or one ended less than quietMs ago. */
    public boolean busy(long quietMs) {
        return inFlight.get() > 0 || System.currentTimeMillis() - lastActivity < quietMs;
    }

    /** One request: host, path, query + form parameters, and the answer methods. */
    public static class Request {
        public final HttpExchange exchange;
        public final String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final byte[] body;
        boolean answered;

        Request(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            body = readAll(ex.getRequestBody());
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String q) throws IOException {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        /** A parameter (query or form), "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** A whole-number parameter as the PHP backend reads it: its leading number ("2?page=1" is 2), else def. */
        public long longParam(String name, long def) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*([+-]?\\d+)").matcher(param(name));
            return m.find() ? Long.parseLong(m.group(1)) : def;
        }

        /** Answers 200 with the object as JSON (a JsonElement, or anything Gson can write). */
        public void json(Object o) throws IOException {
            String s = o instanceof JsonElement ? o.toString() : new Gson().toJson(o);
            bytes(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        /** Answers {"error":{"message":..,"code":status}} with that HTTP status. */
        public void error(int status, String message) throws IOException {
            JsonObject e = new JsonObject(), o = new JsonObject();
            e.addProperty("message", message);
            e.addProperty("code", status);
            o.add("error", e);
            bytes(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        public void bytes(int status, String type, byte[] b) throws IOException {
            answered = true;
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            OutputStream os = exchange.getResponseBody();
            os.write(b);
            os.close();
        }
    }
}
