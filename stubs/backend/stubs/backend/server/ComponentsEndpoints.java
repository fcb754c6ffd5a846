package stubs.backend.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Backend stand-in's endpoints for the JSON-built screens (test code, not part of the app): the
 * data sources the containers of backend-data.json name (paged lists, categories, details), the
 * form submissions (kept in {@link #submissions}) and loyalty (points, award lists, award detail,
 * redeem). Data from stubs/data-components.json (system property stub.data.components); loyalty
 * calls need the session token of a logged-in user (AccountEndpoints). Redeeming moves the award
 * to the user's redeemed list with a new voucher code and takes its points away.
 */
public class ComponentsEndpoints {

    private final JsonObject data;
    /** Form bodies received by form.php, in order. */
    public final List<String> submissions = Collections.synchronizedList(new ArrayList<String>());
    private static ComponentsEndpoints instance;

    ComponentsEndpoints() throws IOException {
        Reader rd = new InputStreamReader(new FileInputStream(System.getProperty("stub.data.components", "stubs/data-components.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseReader(rd).getAsJsonObject();
        rd.close();
        instance = this;
    }

    static void register(Backend b) {
        try {
            ComponentsEndpoints c = new ComponentsEndpoints();
            b.on(Backend.API, "/v2/components/list.php", c::list);
            b.on(Backend.API, "/v2/components/categories.php", c::categories);
            b.on(Backend.API, "/v2/components/detail.php", c::detail);
            b.on(Backend.API, "/v2/components/form.php", c::form);
            b.on(Backend.API, "/v2/loyaltyprofile.php", c::profile);
            b.on(Backend.API, "/v2/loyaltyawards.php", c::awards);
            b.on(Backend.API, "/v2/loyaltyaward.php", c::award);
            b.on(Backend.API, "/v2/loyaltymanager.php", c::manager);
        } catch (IOException e) {
            throw new IllegalStateException("components data", e);
        }
    }

    /** The running endpoints (for tests), or null. */
    public static ComponentsEndpoints get() {
        return instance;
    }

    /** GET list.php?list=&lt;name&gt;&amp;page=n: page_size rows, next = the following page's URL or "". */
    void list(Backend.Request r) throws IOException {
        JsonArray all = data.getAsJsonObject("lists").getAsJsonArray(r.param("list"));
        if (all == null) {
            r.error(404, "no such list");
            return;
        }
        int size = data.get("page_size").getAsInt(), page = (int) Math.max(1, r.longParam("page", 1));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) rows.add(all.get(i));
        JsonObject out = new JsonObject();
        out.add("data", rows);
        out.addProperty("next", page * size < all.size()
                ? "http://" + Backend.API + "/v2/components/list.php?list=" + r.param("list") + "&page=" + (page + 1) : "");
        r.json(out);
    }

    /** GET categories.php?parent=&lt;uniqueid&gt; (none = top level): the child categories. */
    void categories(Backend.Request r) throws IOException {
        JsonArray rows = data.getAsJsonObject("categories").getAsJsonArray(r.param("parent").isEmpty() ? "root" : r.param("parent"));
        JsonObject out = new JsonObject();
        out.add("data", rows == null ? new JsonArray() : rows);
        r.json(out);
    }

    /** GET detail.php?uniqid=: {"data":[row], "text": html, "image": name} for the bound, web and image views. */
    void detail(Backend.Request r) throws IOException {
        JsonObject d = data.getAsJsonObject("details").getAsJsonObject(r.param("uniqid"));
        if (d == null) {
            r.error(404, "no such item");
            return;
        }
        JsonObject out = new JsonObject();
        JsonArray rows = new JsonArray();
        rows.add(d);
        out.add("data", rows);
        out.add("text", d.get("text"));
        out.add("image", d.get("image"));
        r.json(out);
    }

    /** PUT form.php?form=&lt;name&gt;: stores the body (JSON of the filled form) and answers with a ShowAlert action. */
    void form(Backend.Request r) throws IOException {
        String body = new String(r.body, StandardCharsets.UTF_8);
        try {
            JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            r.error(400, "form data must be a JSON object");
            return;
        }
        submissions.add(body);
        r.json(alert("Thank you", "Your request was sent."));
    }

    /** GET loyaltyprofile.php?token=: {"loyalty_center":{"points":n}} of the logged-in user. */
    void profile(Backend.Request r) throws IOException {
        String user = user(r);
        if (user == null) {
            r.error(401, "login required");
            return;
        }
        JsonObject lc = new JsonObject();
        lc.addProperty("points", points(user));
        JsonObject out = new JsonObject();
        out.add("loyalty_center", lc);
        r.json(out);
    }

    /**
     * GET loyaltyawards.php?token=&amp;list=all|redeemable|achieved|redeemed: award rows with their
     * status for the user (0 = not enough points, 1 = redeemable, 2 = redeemed) and the user's points.
     */
    void awards(Backend.Request r) throws IOException {
        String user = user(r);
        if (user == null) {
            r.error(401, "login required");
            return;
        }
        String list = r.param("list");
        JsonArray rows = new JsonArray();
        synchronized (data) {
            if (list.equals("redeemed") || list.equals("achieved")) {
                for (JsonElement e : redeemed(user)) rows.add(e);
            } else {
                for (JsonElement e : loyalty().getAsJsonArray("awards")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    int status = a.get("award_points").getAsInt() <= points(user) ? 1 : 0;
                    a.addProperty("status", String.valueOf(status));
                    if (!list.equals("redeemable") || status == 1) rows.add(a);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", rows);
        JsonObject lc = new JsonObject();
        lc.addProperty("points", points(user));
        out.add("loyalty_center", lc);
        r.json(out);
    }

    /** GET loyaltyaward.php?token=&amp;uniqid=: the award (or the user's redeemed award) as a flat object, with its rules as data row. */
    void award(Backend.Request r) throws IOException {
        String user = user(r);
        JsonObject a = user == null ? null : findAward(user, r.param("uniqid"));
        if (a == null) {
            r.error(user == null ? 401 : 404, user == null ? "login required" : "no such award");
            return;
        }
        JsonObject out = a.deepCopy(), rules = new JsonObject();
        if (!out.has("status")) out.addProperty("status", a.get("award_points").getAsInt() <= points(user) ? 1 : 0);
        rules.addProperty("rules", "Redeem at " + Backend.str(a, "redeem_place") + " for " + Backend.str(a, "award_points") + " points.");
        JsonArray rows = new JsonArray();
        rows.add(rules);
        out.add("data", rows);
        r.json(out);
    }

    /** GET/POST loyaltymanager.php?task=redeem&amp;token=&amp;uniqid=: redeems the award when the user has the points. */
    void manager(Backend.Request r) throws IOException {
        String user = user(r);
        if (user == null) {
            r.error(401, "login required");
            return;
        }
        if (!r.param("task").equals("redeem")) {
            r.error(400, "unknown task");
            return;
        }
        synchronized (data) {
            JsonObject award = null;
            for (JsonElement e : loyalty().getAsJsonArray("awards")) {
                if (Backend.str(e.getAsJsonObject(), "uniqueid").equals(r.param("uniqid"))) award = e.getAsJsonObject();
            }
            if (award == null) {
                r.json(errorBody("No such award"));
                return;
            }
            int cost = award.get("award_points").getAsInt(), points = points(user);
            if (cost > points) {
                r.json(errorBody("Not enough points"));
                return;
            }
            loyalty().getAsJsonObject("points").addProperty(user, points - cost);
            JsonObject got = award.deepCopy();
            got.addProperty("uniqueid", award.get("uniqueid").getAsString() + "-" + (redeemed(user).size() + 1));
            got.addProperty("status", "2");
            got.addProperty("vcode", "V" + user + "-" + got.get("uniqueid").getAsString());
            redeemed(user).add(got);
            r.json(alert("Award redeemed", "Show the code " + got.get("vcode").getAsString() + " at " + Backend.str(award, "redeem_place") + "."));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String user(Backend.Request r) {
        AccountEndpoints a = AccountEndpoints.get();
        JsonObject u = a == null ? null : a.userForToken(r.param("token"));
        return u == null ? null : Backend.str(u, "uniqid");
    }

    private JsonObject loyalty() {
        return data.getAsJsonObject("loyalty");
    }

    /** The user's points (0 for a user the data doesn't list). */
    public int points(String user) {
        synchronized (data) {
            JsonElement p = loyalty().getAsJsonObject("points").get(user);
            return p == null ? 0 : p.getAsInt();
        }
    }

    private JsonArray redeemed(String user) {
        JsonObject all = loyalty().getAsJsonObject("redeemed");
        if (!all.has(user)) all.add(user, new JsonArray());
        return all.getAsJsonArray(user);
    }

    private JsonObject findAward(String user, String id) {
        synchronized (data) {
            for (JsonElement e : loyalty().getAsJsonArray("awards")) {
                if (Backend.str(e.getAsJsonObject(), "uniqueid").equals(id)) return e.getAsJsonObject();
            }
            for (JsonElement e : redeemed(user)) {
                if (Backend.str(e.getAsJsonObject(), "uniqueid").equals(id)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An action the app runs with the answer: an alert. */
    private static JsonObject alert(String title, String message) {
        JsonObject args = new JsonObject(), o = new JsonObject();
        args.addProperty("title", title);
        args.addProperty("message", message);
        o.addProperty("class", "ShowAlert");
        o.add("args", args);
        return o;
    }

    /** A refusal the app's ServerCall action shows in its error view (HTTP 200, as the app reads the body only then). */
    private static JsonObject errorBody(String message) {
        JsonObject e = new JsonObject(), o = new JsonObject();
        e.addProperty("message", message);
        o.add("error", e);
        return o;
    }
}
