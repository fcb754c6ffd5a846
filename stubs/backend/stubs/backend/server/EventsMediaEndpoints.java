/*
 * Registers handlers that answer from one parsed JSON object, and its geocode handler imitates the
 * Google Geocoding API's reverse lookup with a nearest-place search over the data's places.
 */
package stubs.backend.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in endpoints of the events, places, media and comments area (test code, not part of
 * the app). Data from stubs/data-events-media.json (system property stub.events.data): events
 * (dated day_offset days from today, lasting "days"), points of interest, photo galleries, known
 * places for the reverse geocoder and seed comments. Comments posted, deleted and reported, and
 * shares logged, are kept in memory; the author is the user of the session token the account
 * endpoints handed out.
 */
public class EventsMediaEndpoints {

    static final String SERVICES = "api.mobilesuite.example";
    static final int PAGE = 10;
    static final String AD_HOST = "ae.amgdgt.com";
    private final Backend backend;
    private final JsonObject data;
    private final JsonArray comments;
    private int nextId = 1;
    /** Abuse reports: objects with replyto, thread_id, userid, text. */
    public final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Pre-roll ad requests: their query parameters (pl, cat, sz, ...). */
    public final List<Map<String, String>> adRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Shares logged (loyaltymanager task=trackshare): objects with content_type, contentid, channel, post_id, token. */
    public final List<JsonObject> shares = Collections.synchronizedList(new ArrayList<JsonObject>());
    private static EventsMediaEndpoints instance;

    private EventsMediaEndpoints(Backend backend, JsonObject data) {
        this.backend = backend;
        this.data = data;
        comments = data.getAsJsonArray("comments");
        long now = System.currentTimeMillis();
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("created", now - c.get("minutes_ago").getAsLong() * 60000L);
        }
    }

    /** The running endpoints (for tests), or null. */
    public static EventsMediaEndpoints get() {
        return instance;
    }

    /** Loads the data and adds the routes; trackshare joins whatever else answers loyaltymanager.php. */
    @SuppressWarnings("unchecked")
    static void register(Backend b) {
        try {
            Reader rd = new InputStreamReader(new FileInputStream(System.getProperty("stub.events.data",
                    "stubs/data-events-media.json")), StandardCharsets.UTF_8);
            final EventsMediaEndpoints e = new EventsMediaEndpoints(b, JsonParser.parseReader(rd).getAsJsonObject());
            rd.close();
            instance = e;
            b.on(SERVICES, "/v2/getevents.php", e::getEvents);
            b.on(SERVICES, "/v2/getpoi.php", e::getPoi);
            b.on(SERVICES, "/v2/getgalleries.php", e::getGalleries);
            b.on(Backend.API, "/v2/comments/getcomments.php", e::getComments);
            b.on(Backend.API, "/v2/comments/postcomment.php", e::postComment);
            b.on("maps.googleapis.com", "/maps/api/geocode/json", e::geocode);
            b.on(AD_HOST, "/ads", e::preroll);
            Field f = Backend.class.getDeclaredField("routes");
            f.setAccessible(true);
            final Backend.Handler loyalty = ((Map<String, Backend.Handler>) f.get(b)).get(Backend.API + "/v2/loyalty/loyaltymanager.php");
            b.on(Backend.API, "/v2/loyalty/loyaltymanager.php", r -> {
                if (r.param("task").equals("trackshare") || loyalty == null) e.trackShare(r);
                else loyalty.handle(r);
            });
        } catch (Exception ex) {
            throw new IllegalStateException("events and media data", ex);
        }
    }

    private boolean knownApp(Backend.Request r) throws Exception {
        if (Backend.str(backend.data, "userid").equals(r.param("userid"))) return true;
        r.error(400, "unknown userid");
        return false;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * GET getevents.php?userid&amp;date&amp;request_type[&amp;uniqueid][&amp;category]: the tab settings and the
     * events of the tab (today_tab: on the date; future_tab: after it; past_tab: ended before it;
     * current_tab: running on it; otherwise all), dated from today.
     */
    void getEvents(Backend.Request r) throws Exception {
        if (!knownApp(r)) return;
        String date = r.param("date").isEmpty() ? day(0) : r.param("date"), type = r.param("request_type");
        JsonArray rows = new JsonArray();
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("events")) {
                JsonObject ev = e.getAsJsonObject().deepCopy();
                int off = ev.remove("day_offset").getAsInt(), days = ev.remove("days").getAsInt();
                ev.addProperty("date", day(off));
                ev.addProperty("date_stop", day(off + days - 1));
                String from = Backend.str(ev, "date"), to = Backend.str(ev, "date_stop");
                boolean in = type.equals("today_tab") ? from.equals(date)
                        : type.equals("future_tab") ? from.compareTo(date) > 0
                        : type.equals("past_tab") ? to.compareTo(date) < 0
                        : !type.equals("current_tab") || (from.compareTo(date) <= 0 && to.compareTo(date) >= 0);
                if (in && Backend.matches(r, ev, "uniqueid") && Backend.matches(r, ev, "category")) rows.add(Backend.stringValues(ev));
            }
        }
        JsonObject settings = new JsonObject(), out = new JsonObject();
        settings.add("tab_settings", data.get("event_tabs"));
        settings.add("detail_settings", new JsonArray());
        out.add("settings", settings);
        out.add("data", rows);
        out.addProperty("next", "EOF");
        out.add("deleted", new JsonArray());
        r.json(out);
    }

    /** GET getpoi.php?userid[&amp;uniqueid]: the points of interest. */
    void getPoi(Backend.Request r) throws Exception {
        if (!knownApp(r)) return;
        JsonArray rows = new JsonArray();
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("pois")) {
                if (Backend.matches(r, e.getAsJsonObject(), "uniqueid")) rows.add(Backend.stringValues(e.getAsJsonObject()));
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", rows);
        out.addProperty("next", "EOF");
        r.json(out);
    }

    /** GET getgalleries.php?userid&amp;uniqid: the photos of the gallery as a top-level array. */
    void getGalleries(Backend.Request r) throws Exception {
        if (!knownApp(r)) return;
        JsonElement g = data.getAsJsonObject("galleries").get(r.param("uniqid"));
        r.json(g == null ? new JsonArray() : g);
    }

    /** GET ads?pl&amp;cat: the pre-roll clip booked for the publisher and category, or 404 (no ad). */
    void preroll(Backend.Request r) throws Exception {
        adRequests.add(new java.util.LinkedHashMap<String, String>(r.params));
        for (JsonElement e : data.getAsJsonArray("preroll_clips")) {
            JsonObject c = e.getAsJsonObject();
            if (r.param("pl").equals(Backend.str(c, "pl")) && r.param("cat").equals(Backend.str(c, "cat"))) {
                JsonObject out = new JsonObject();
                out.addProperty("clip", Backend.str(c, "clip"));
                r.json(out);
                return;
            }
        }
        r.error(404, "no ad");
    }

    /** GET geocode/json?latlng=lat,lng: the address of the nearest known place. */
    void geocode(Backend.Request r) throws Exception {
        // Only latlng is read: the key parameter that the Google Geocoding API requires is
        // ignored, so a request without a key still gets "OK" here, while the real service answers
        // REQUEST_DENIED.
        String[] ll = r.param("latlng").split(",");
        double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim()), best = Double.MAX_VALUE;
        String address = null;
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            // The nearest place by squared degree difference wins however far away it is, so
            // ZERO_RESULTS comes only when places is empty and at most one result is returned,
            // while the real service can return several results for a point.
            double d = Math.pow(p.get("lat").getAsDouble() - lat, 2) + Math.pow(p.get("lng").getAsDouble() - lng, 2);
            if (d < best) {
                best = d;
                address = Backend.str(p, "address");
            }
        }
        JsonObject out = new JsonObject(), res = new JsonObject();
        JsonArray results = new JsonArray();
        if (address != null) {
            // Each result carries only formatted_address, unlike the real API, whose results also
            // hold address_components, geometry, place_id and types.
            res.addProperty("formatted_address", address);
            results.add(res);
        }
        out.add("results", results);
        out.addProperty("status", address != null ? "OK" : "ZERO_RESULTS");
        r.json(out);
    }

    /** POST loyaltymanager.php task=trackshare: records the share. */
    void trackShare(Backend.Request r) throws Exception {
        JsonObject s = new JsonObject();
        for (String k : new String[]{"userid", "token", "content_type", "contentid", "channel", "post_id"}) s.addProperty(k, r.param(k));
        shares.add(s);
        r.json(Backend.status("tracked"));
    }

    // ---------------------------------------------------------------- comments

    private JsonObject userOf(String token) {
        AccountEndpoints a = AccountEndpoints.get();
        return a == null || token.isEmpty() ? null : a.userForToken(token);
    }

    private JsonObject comment(String id) {
        for (JsonElement e : comments) {
            if (Backend.str(e.getAsJsonObject(), "uniqueid").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The comments of the content, newest first: the thread's when thread is set, else the thread starters. */
    private List<JsonObject> list(String section, String content, String thread) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject();
            if (Backend.str(c, "section").equals(section) && Backend.str(c, "contentid").equals(content)
                    && (thread.isEmpty() ? Backend.str(c, "replyto").isEmpty() : Backend.str(c, "thread_id").equals(thread))) out.add(0, c);
        }
        return out;
    }

    private static String ago(long created) {
        long min = Math.max(0, (System.currentTimeMillis() - created) / 60000);
        return min < 60 ? min + " min" : min < 1440 ? (min / 60) + " h" : (min / 1440) + " d";
    }

    /** The comment as the app reads it (UserCommentModel), with its replies when it starts a thread. */
    private JsonObject model(JsonObject c, String viewer, String base) {
        JsonObject m = new JsonObject();
        for (String k : new String[]{"uniqueid", "text", "name", "thread_id"}) m.addProperty(k, Backend.str(c, k));
        m.addProperty("picture", Backend.str(c, "user").isEmpty() ? "" : "https://" + Backend.CDN + "/" + Backend.str(backend.data, "userid") + "/64x64/" + Backend.str(c, "user") + ".png");
        m.addProperty("time_ago", ago(c.get("created").getAsLong()));
        m.addProperty("near_by", "1".equals(Backend.str(c, "show_position")) || c.has("minutes_ago") ? Backend.str(c, "near_by") : "");
        m.addProperty("style", "");
        JsonObject to = comment(Backend.str(c, "replyto"));
        m.addProperty("at", to != null && !to.equals(comment(Backend.str(c, "thread_id"))) ? Backend.str(to, "name") : "");
        m.addProperty("owned", viewer != null && viewer.equals(Backend.str(c, "user")) ? 1 : 0);
        if (base != null) {
            List<JsonObject> replies = list(Backend.str(c, "section"), Backend.str(c, "contentid"), Backend.str(c, "uniqueid"));
            replies.remove(c);
            if (!replies.isEmpty()) {
                JsonObject rep = new JsonObject();
                rep.addProperty("count", replies.size());
                rep.addProperty("url", base);
                rep.add("last_reply", model(replies.get(0), viewer, null));
                m.add("replies", rep);
            }
        }
        return m;
    }

    /**
     * GET comments/getcomments.php?userid&amp;section&amp;instance&amp;contentid&amp;token[&amp;limit][&amp;thread_id][&amp;page]:
     * a page of comments (10, or limit) newest first, "next" the older page or EOF, "count" of all.
     */
    void getComments(Backend.Request r) throws Exception {
        if (!knownApp(r)) return;
        String thread = r.param("thread_id");
        int size = (int) r.longParam("limit", PAGE), page = (int) r.longParam("page", 0);
        JsonObject out = new JsonObject();
        synchronized (data) {
            JsonObject u = userOf(r.param("token"));
            String viewer = u == null ? null : Backend.str(u, "uniqid");
            List<JsonObject> all = list(r.param("section"), r.param("contentid"), thread);
            String base = "https://" + Backend.API + "/v2/comments/getcomments.php?userid=" + enc(r.param("userid")) + "&section=" + enc(r.param("section"))
                    + "&instance=" + enc(r.param("instance")) + "&contentid=" + enc(r.param("contentid")) + "&token=" + enc(r.param("token"));
            JsonArray rows = new JsonArray();
            for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) rows.add(model(all.get(i), viewer, thread.isEmpty() ? base : null));
            out.add("data", rows);
            out.addProperty("next", (page + 1) * size < all.size() && !r.params.containsKey("limit")
                    ? base.replace("&token=" + enc(r.param("token")), "") + (thread.isEmpty() ? "" : "&thread_id=" + enc(thread)) + "&page=" + (page + 1) : "EOF");
            out.addProperty("count", String.valueOf(all.size()));
            JsonObject settings = new JsonObject();
            settings.addProperty("group_comments", false);
            settings.addProperty("enable_replies", true);
            settings.addProperty("highlight_owner", true);
            out.add("settings", settings);
            if (!all.isEmpty()) out.add("last_comment", model(all.get(0), viewer, thread.isEmpty() ? base : null));
        }
        r.json(out);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static JsonObject failed(String message) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        e.addProperty("code", 1);
        e.addProperty("message", message);
        o.add("error", e);
        return o;
    }

    /**
     * POST comments/postcomment.php: no task = post (thread_id "0") or reply (replyto, thread_id);
     * task=delete (uniqid, own comments, with their replies); task=report_abuse (replyto, text);
     * task=get_recipient (uniqid) answers the author's name.
     */
    void postComment(Backend.Request r) throws Exception {
        if (!knownApp(r)) return;
        String task = r.param("task");
        synchronized (data) {
            JsonObject u = userOf(r.param("token"));
            if (task.equals("get_recipient")) {
                JsonObject c = comment(r.param("uniqid")), o = new JsonObject();
                o.addProperty("name", c == null ? "" : Backend.str(c, "name"));
                r.json(o);
            } else if (u == null) {
                r.json(failed("Log in to comment"));
            } else if (task.equals("delete")) {
                JsonObject c = comment(r.param("uniqid"));
                if (c == null || !Backend.str(c, "user").equals(Backend.str(u, "uniqid"))) {
                    r.json(failed("You can delete only your own comments"));
                    return;
                }
                JsonObject m = model(c, Backend.str(u, "uniqid"), null);
                for (int i = comments.size() - 1; i >= 0; i--) {
                    JsonObject o = comments.get(i).getAsJsonObject();
                    if (o == c || Backend.str(o, "thread_id").equals(Backend.str(c, "uniqueid")) || Backend.str(o, "replyto").equals(Backend.str(c, "uniqueid"))) comments.remove(i);
                }
                r.json(m);
            } else if (task.equals("report_abuse")) {
                if (comment(r.param("replyto")) == null) {
                    r.json(failed("No such comment"));
                    return;
                }
                JsonObject rep = new JsonObject();
                for (String k : new String[]{"replyto", "thread_id", "section", "contentid", "text"}) rep.addProperty(k, r.param(k));
                rep.addProperty("user", Backend.str(u, "uniqid"));
                reports.add(rep);
                r.json(new JsonObject());
            } else if (r.param("text").trim().isEmpty() || r.param("contentid").isEmpty()) {
                r.json(failed("Write a comment first"));
            } else {
                JsonObject c = new JsonObject();
                String id = "c" + (comments.size() + 100 + nextId++);
                c.addProperty("uniqueid", id);
                c.addProperty("section", r.param("section"));
                c.addProperty("contentid", r.param("contentid"));
                String replyto = r.param("replyto"), thread = r.param("thread_id");
                JsonObject to = comment(replyto);
                if (thread.isEmpty() || thread.equals("0")) thread = to != null ? Backend.str(to, "thread_id") : id;
                c.addProperty("thread_id", thread);
                c.addProperty("replyto", thread.equals(id) ? "" : to != null ? replyto : thread);
                c.addProperty("user", Backend.str(u, "uniqid"));
                c.addProperty("name", (Backend.str(u, "name") + " " + Backend.str(u, "surname")).trim());
                c.addProperty("text", r.param("text"));
                c.addProperty("show_position", r.param("show_position"));
                c.addProperty("near_by", nearBy(r.param("lat"), r.param("lng")));
                c.addProperty("created", System.currentTimeMillis());
                comments.add(c);
                r.json(model(c, Backend.str(u, "uniqid"), null));
            }
        }
    }

    private String nearBy(String lat, String lng) {
        try {
            double la = Double.parseDouble(lat), ln = Double.parseDouble(lng), best = Double.MAX_VALUE;
            String city = "";
            for (JsonElement e : data.getAsJsonArray("places")) {
                JsonObject p = e.getAsJsonObject();
                double d = Math.pow(p.get("lat").getAsDouble() - la, 2) + Math.pow(p.get("lng").getAsDouble() - ln, 2);
                if (d < best) {
                    best = d;
                    String[] parts = Backend.str(p, "address").split(",");
                    city = parts.length > 1 ? parts[1].trim().replaceAll("^\\d+\\s+", "").replaceAll("\\s+[A-Z]{2}$", "") : "";
                }
            }
            return city;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
