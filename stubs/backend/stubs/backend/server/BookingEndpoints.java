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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backend stand-in endpoints of the planner, booking and courses area (test code, not part of the
 * app). Data from stubs/data-booking.json (system property stub.booking.data): clubs, weekly
 * classes (each held on the weekdays of "days"; one instance a weekday, uniqueid "class-weekday",
 * dated in the coming seven days) with their places and the members already booked, and courses,
 * whose sessions ("activities") the planner lists too, keyed by the course's uniqueid as the app
 * reads them (booked through the course's phone, SMS or e-mail).
 * Bookings and queues made through bookingprovider.php are kept in memory; the caller is the
 * user of the session token (or In4You token) that the account endpoints handed out.
 */
public class BookingEndpoints {

    static final String SERVICES = "api.mobilesuite.example";
    private final JsonObject data;
    /** Class instance uniqueid -> users booked / in queue (keys "u:uniqid" or "i:in4u username"), in order. */
    private final Map<String, List<String>> booked = new LinkedHashMap<String, List<String>>();
    private final Map<String, List<String>> queued = new LinkedHashMap<String, List<String>>();
    /** The account of each app user seen ("u:uniqid" -> user of the account data). */
    private final Map<String, JsonObject> profiles = new java.util.concurrent.ConcurrentHashMap<String, JsonObject>();

    private BookingEndpoints(JsonObject data) {
        this.data = data;
    }

    /** Loads the data and adds the routes to the stand-in. */
    static void register(Backend b) {
        try {
            Reader rd = new InputStreamReader(new FileInputStream(System.getProperty("stub.booking.data",
                    "stubs/data-booking.json")), StandardCharsets.UTF_8);
            BookingEndpoints e = new BookingEndpoints(JsonParser.parseReader(rd).getAsJsonObject());
            rd.close();
            b.on(SERVICES, "/v2/getlocations.php", e::getLocations);
            b.on(SERVICES, "/v2/getplanner.php", e::getPlanner);
            b.on(SERVICES, "/v2/bookingprovider.php", e::bookingProvider);
            b.on(SERVICES, "/v2/getusersbyinstance.php", e::getUsersByInstance);
            b.on(SERVICES, "/v2/getcourses.php", e::getCourses);
            b.on("api.booking-service.example", "/v2/getsimplebookinglog.php", e::getSimpleBookingLog);
        } catch (IOException ex) {
            throw new IllegalStateException("booking data", ex);
        }
    }

    /** GET getlocations: all clubs. */
    void getLocations(Backend.Request r) throws IOException {
        JsonObject out = new JsonObject();
        synchronized (data) {
            out.add("data", strings(data.getAsJsonArray("locations")));
        }
        out.addProperty("next", "EOF");
        r.json(out);
    }

    /** GET getplanner: the classes and course sessions of a club on a weekday (0 = Sunday), by hour; with uniqid the one instance (a course's session on week_day) as a flat object. */
    void getPlanner(Backend.Request r) throws IOException {
        String user = caller(r), day = r.param("week_day");
        synchronized (data) {
            if (!r.param("uniqid").isEmpty()) {
                JsonObject c = classOf(r.param("uniqid")), course = courseOf(r.param("uniqid"));
                JsonObject row = c != null ? row(c, r.param("uniqid"), user) : course != null ? courseRow(course, day) : null;
                if (row == null) {
                    r.error(404, "no such class");
                } else {
                    row.add("trainers", strings((c != null ? c : course).getAsJsonArray("trainers")));
                    r.json(row);
                }
                return;
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : data.getAsJsonArray("classes")) {
                JsonObject c = e.getAsJsonObject();
                if (Backend.str(c, "location_id").equals(r.param("location_id")) && Backend.str(c, "days").contains(day)
                        && day.matches("[0-6]")) {
                    rows.add(row(c, Backend.str(c, "id") + "-" + day, user));
                }
            }
            for (JsonElement e : data.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject row = courseRow(c, day);
                if (Backend.str(c, "location_id").equals(r.param("location_id")) && row != null) {
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> Backend.str(a, "hour").compareTo(Backend.str(b, "hour")));
            JsonArray sorted = new JsonArray();
            for (JsonObject o : rows) sorted.add(o);
            JsonObject out = new JsonObject();
            out.add("data", sorted);
            out.addProperty("next", "EOF");
            r.json(out);
        }
    }

    /** POST bookingprovider.php: task bookitem / enqueueitem of booking_id for the caller. */
    void bookingProvider(Backend.Request r) throws IOException {
        String user = caller(r), id = r.param("booking_id"), task = r.param("task");
        synchronized (data) {
            JsonObject c = classOf(id);
            if (user == null) {
                r.json(error("110", "Log in to book this class"));
            } else if (c == null || !"1".equals(Backend.str(c, "is_bookable")) || "1".equals(Backend.str(c, "closed"))) {
                r.json(error("110", "This class cannot be booked"));
            } else if (list(booked, id).contains(user) || list(queued, id).contains(user)) {
                r.json(error("100", "You have already booked this class"));
            } else if (task.equals("bookitem") && available(c, id) > 0) {
                list(booked, id).add(user);
                r.json(counts(c, id));
            } else if (task.equals("enqueueitem") && available(c, id) == 0) {
                list(queued, id).add(user);
                r.json(counts(c, id));
            } else if (task.equals("bookitem") || task.equals("enqueueitem")) {
                r.json(error("110", task.equals("bookitem") ? "The class is full: join the queue" : "Places are free: book the class"));
            } else {
                r.json(error("110", "Unknown task"));
            }
        }
    }

    /** GET getusersbyinstance: the members booked on a class instance. */
    void getUsersByInstance(Backend.Request r) throws IOException {
        JsonArray users = new JsonArray();
        synchronized (data) {
            JsonObject c = classOf(r.param("instance_id"));
            if (c != null) {
                for (JsonElement m : c.getAsJsonArray("members")) users.add(m);
                for (String u : list(booked, r.param("instance_id"))) users.add(member(u));
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", users);
        r.json(out);
    }

    /** GET getsimplebookinglog (token): the caller's bookings (1 confirmed) and queue places (0 pending). */
    void getSimpleBookingLog(Backend.Request r) throws IOException {
        String user = caller(r);
        JsonArray log = new JsonArray();
        synchronized (data) {
            for (Map<String, List<String>> m : new ArrayList<Map<String, List<String>>>() {{ add(booked); add(queued); }}) {
                for (Map.Entry<String, List<String>> e : m.entrySet()) {
                    JsonObject c = classOf(e.getKey());
                    if (user == null || c == null || !e.getValue().contains(user)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("date", date(e.getKey()));
                    o.addProperty("hour", Backend.str(c, "hour"));
                    o.addProperty("title", Backend.str(c, "name"));
                    o.addProperty("subtitle", locationName(Backend.str(c, "location_id")) + ", " + Backend.str(c, "area"));
                    o.addProperty("request_status", m == booked ? "1" : "0");
                    log.add(o);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", log);
        r.json(out);
    }

    /** GET getcourses: the courses of a club (rows), or with uniqid one course as a flat object. */
    void getCourses(Backend.Request r) throws IOException {
        synchronized (data) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (!r.param("uniqid").isEmpty() && Backend.str(c, "uniqueid").equals(r.param("uniqid"))) {
                    r.json(c);
                    return;
                }
                if (r.param("uniqid").isEmpty() && Backend.str(c, "location_id").equals(r.param("location_id"))) {
                    JsonObject row = new JsonObject();
                    for (Map.Entry<String, JsonElement> f : c.entrySet()) {
                        if (f.getValue().isJsonPrimitive()) row.add(f.getKey(), f.getValue());
                    }
                    rows.add(row);
                }
            }
            if (!r.param("uniqid").isEmpty()) {
                r.error(404, "no such course");
                return;
            }
            JsonObject out = new JsonObject();
            out.add("data", rows);
            out.addProperty("next", "EOF");
            r.json(out);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The user of the request's session token or In4You token, as "u:uniqid" / "i:username"; null if none. */
    private String caller(Backend.Request r) {
        AccountEndpoints a = AccountEndpoints.get();
        if (a == null) return null;
        JsonObject u = a.userForToken(r.param("token"));
        if (u != null) {
            profiles.put("u:" + Backend.str(u, "uniqid"), u);
            return "u:" + Backend.str(u, "uniqid");
        }
        String in4u = a.in4uSessions.get(r.param("in4u_token"));
        return in4u == null ? null : "i:" + in4u;
    }

    /** A planner row of the class instance as the app reads it; booking options only for a bookable class. */
    private JsonObject row(JsonObject c, String id, String user) {
        JsonObject o = new JsonObject();
        o.addProperty("uniqueid", id);
        for (String k : new String[]{"name", "hour", "hour_stop", "area", "color", "image", "location_id"}) {
            o.addProperty(k, Backend.str(c, k));
        }
        o.addProperty("weekday", id.substring(id.lastIndexOf('-') + 1));
        o.addProperty("date", date(id));
        o.addProperty("is_bookable", Backend.str(c, "is_bookable"));
        if ("1".equals(Backend.str(c, "is_bookable"))) {
            JsonObject b = new JsonObject();
            b.addProperty("available", String.valueOf(available(c, id)));
            b.addProperty("booked", String.valueOf(bookedCount(c, id)));
            b.addProperty("queue", String.valueOf(list(queued, id).size()));
            b.addProperty("booking_id", id);
            b.addProperty("closed", Backend.str(c, "closed"));
            b.addProperty("user_status", user == null ? "" : list(booked, id).contains(user) ? "booked"
                    : list(queued, id).contains(user) ? "enqueued" : "available");
            b.addProperty("checked_in", "0");
            b.addProperty("user_can_checkin", "0");
            o.add("booking_options", b);
        }
        return o;
    }

    /** A planner row of the course's session on the weekday (null if none), keyed by the course's uniqueid; not bookable here. */
    private static JsonObject courseRow(JsonObject c, String weekday) {
        JsonObject session = null;
        for (JsonElement e : c.getAsJsonArray("activities")) {
            if (session == null && Backend.str(e.getAsJsonObject(), "weekday").equals(weekday)) session = e.getAsJsonObject();
        }
        if (session == null) return null;
        JsonObject o = new JsonObject();
        for (String k : new String[]{"uniqueid", "name", "color", "image", "location_id", "text", "phone", "sms", "email"}) {
            o.addProperty(k, Backend.str(c, k));
        }
        for (String k : new String[]{"hour", "hour_stop", "area"}) {
            o.addProperty(k, Backend.str(session, k));
        }
        o.addProperty("weekday", weekday);
        o.addProperty("date", date(weekday));
        o.addProperty("is_bookable", "0");
        return o;
    }

    private JsonObject courseOf(String uniqueId) {
        for (JsonElement e : data.getAsJsonArray("courses")) {
            if (Backend.str(e.getAsJsonObject(), "uniqueid").equals(uniqueId)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject counts(JsonObject c, String id) {
        JsonObject d = new JsonObject(), o = new JsonObject();
        d.addProperty("reservation_count", String.valueOf(bookedCount(c, id)));
        d.addProperty("queue_count", String.valueOf(list(queued, id).size()));
        d.addProperty("available_units", String.valueOf(available(c, id)));
        d.addProperty("is_bookable", "1");
        d.addProperty("published", "1");
        o.add("error", null);
        o.add("data", d);
        return o;
    }

    private static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject(), o = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        o.add("error", e);
        return o;
    }

    private int bookedCount(JsonObject c, String id) {
        return c.getAsJsonArray("members").size() + list(booked, id).size();
    }

    private int available(JsonObject c, String id) {
        return Math.max(0, c.get("places").getAsInt() - bookedCount(c, id));
    }

    private static List<String> list(Map<String, List<String>> m, String id) {
        List<String> l = m.get(id);
        if (l == null) m.put(id, l = new ArrayList<String>());
        return l;
    }

    /** The class of an instance id "class-weekday" held on that weekday, or null. */
    private JsonObject classOf(String id) {
        int dash = id.lastIndexOf('-');
        if (dash < 0 || !id.substring(dash + 1).matches("[0-6]")) return null;
        for (JsonElement e : data.getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (Backend.str(c, "id").equals(id.substring(0, dash)) && Backend.str(c, "days").contains(id.substring(dash + 1))) return c;
        }
        return null;
    }

    /** The date (yyyy-MM-dd) of the instance "class-weekday" (or of the weekday): within today and the next six days. */
    static String date(String id) {
        Calendar cal = Calendar.getInstance();
        int weekday = Integer.parseInt(id.substring(id.lastIndexOf('-') + 1));
        cal.add(Calendar.DAY_OF_MONTH, (weekday - (cal.get(Calendar.DAY_OF_WEEK) - 1) + 7) % 7);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    private String locationName(String id) {
        for (JsonElement e : data.getAsJsonArray("locations")) {
            if (Backend.str(e.getAsJsonObject(), "uniqueid").equals(id)) return Backend.str(e.getAsJsonObject(), "name");
        }
        return "";
    }

    /** A booked app user as the booked-users list reads them (In4You users by their user name). */
    private JsonObject member(String user) {
        JsonObject m = new JsonObject(), u = profiles.get(user);
        m.addProperty("name", u == null ? user.substring(2) : Backend.str(u, "name"));
        m.addProperty("surname", u == null ? "" : Backend.str(u, "surname"));
        m.addProperty("sex", u == null ? "" : Backend.str(u, "gender").toLowerCase(Locale.US));
        m.addProperty("image", "");
        m.addProperty("fb_user_id", u == null ? "" : Backend.str(u, "fb_user_id"));
        return m;
    }

    private static JsonArray strings(JsonArray a) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) out.add(Backend.stringValues(e.getAsJsonObject()));
        return out;
    }
}
