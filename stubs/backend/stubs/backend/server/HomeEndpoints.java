package stubs.backend.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Backend stand-in endpoints of the home screens (test code, not part of the app): the tile board
 * data. Data from stubs/data-home.json (system property stub.home.data).
 */
public class HomeEndpoints {

    private final Backend backend;
    private final JsonObject data;

    private HomeEndpoints(Backend backend, JsonObject data) {
        this.backend = backend;
        this.data = data;
    }

    /** Loads the data and adds the routes to the stand-in. */
    static void register(Backend b) {
        try {
            Reader rd = new InputStreamReader(new FileInputStream(System.getProperty("stub.home.data",
                    "stubs/data-home.json")), StandardCharsets.UTF_8);
            HomeEndpoints h = new HomeEndpoints(b, JsonParser.parseReader(rd).getAsJsonObject());
            rd.close();
            b.on(Backend.API, "/v2/gettileboard.php", h::tileBoard);
        } catch (Exception e) {
            throw new IllegalStateException("home data failed to load", e);
        }
    }

    /**
     * GET gettileboard.php?userid=..&amp;token=..: {"user": {picture, name, activation_days_count,
     * activation_days_label}, "&lt;tile data key&gt;": {...}, ...}. The user is the one logged in
     * with the token (name from the account data, days from this data), else the guest.
     */
    void tileBoard(Backend.Request r) throws Exception {
        if (!Backend.str(backend.data, "userid").equals(r.param("userid"))) {
            r.error(400, "unknown userid");
            return;
        }
        JsonObject account = AccountEndpoints.get() == null ? null : AccountEndpoints.get().userForToken(r.param("token"));
        JsonObject out = new JsonObject();
        synchronized (data) {
            JsonObject user = data.getAsJsonObject("guest").deepCopy();
            JsonObject members = data.getAsJsonObject("members");
            if (account != null) {
                String id = Backend.str(account, "uniqid");
                if (members.has(id)) {
                    user = members.getAsJsonObject(id).deepCopy();
                }
                user.addProperty("name", Backend.str(account, "name") + " " + Backend.str(account, "surname"));
            }
            out.add("user", user);
            for (Map.Entry<String, com.google.gson.JsonElement> tile : data.getAsJsonObject("tiles").entrySet()) {
                out.add(tile.getKey(), tile.getValue().deepCopy());
            }
        }
        r.json(out);
    }
}
