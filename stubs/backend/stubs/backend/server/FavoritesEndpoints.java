package stubs.backend.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Backend stand-in endpoints of the favorites area (test code, not part of the app): the news,
 * videos and products services the detail screens ask by uniqueid, and the terms page. Data from
 * stubs/data-favorites.json (system property stub.favorites.data).
 */
public class FavoritesEndpoints {

    static final String SERVICES = "api.mobilesuite.example";
    private final Backend backend;
    private final JsonObject data;

    private FavoritesEndpoints(Backend backend, JsonObject data) {
        this.backend = backend;
        this.data = data;
    }

    /** Loads the data and adds the routes to the stand-in. */
    static void register(Backend b) {
        try {
            Reader rd = new InputStreamReader(new FileInputStream(System.getProperty("stub.favorites.data",
                    "stubs/data-favorites.json")), StandardCharsets.UTF_8);
            FavoritesEndpoints f = new FavoritesEndpoints(b, JsonParser.parseReader(rd).getAsJsonObject());
            rd.close();
            b.on(SERVICES, "/v2/getnews.php", r -> f.list(r, "news"));
            b.on(SERVICES, "/v2/getvideos.php", r -> f.list(r, "videos"));
            b.on(SERVICES, "/v2/getproducts.php", r -> f.list(r, "products"));
            b.on(Backend.API, "/v2/terms.php", f::terms);
        } catch (Exception e) {
            throw new IllegalStateException("favorites data failed to load", e);
        }
    }

    /**
     * GET get&lt;kind&gt;.php?userid=..[&amp;uniqueid=..][&amp;category=..]: {"data":[rows], "next":"EOF",
     * "deleted":[]}, rows of the app's user filtered by the given parameters.
     */
    void list(Backend.Request r, String kind) throws Exception {
        if (!Backend.str(backend.data, "userid").equals(r.param("userid"))) {
            r.error(400, "unknown userid");
            return;
        }
        JsonArray rows = new JsonArray();
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                if (Backend.matches(r, o, "uniqueid") && Backend.matches(r, o, "category")) rows.add(Backend.stringValues(o));
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", rows);
        out.addProperty("next", "EOF");
        out.add("deleted", new JsonArray());
        r.json(out);
    }

    /** GET terms.php?userid=..: the terms page of the app's user (HTML). */
    void terms(Backend.Request r) throws Exception {
        if (!Backend.str(backend.data, "userid").equals(r.param("userid"))) {
            r.error(404, "no terms for this userid");
            return;
        }
        r.bytes(200, "text/html; charset=utf-8", Backend.str(data, "terms_html").getBytes(StandardCharsets.UTF_8));
    }
}
