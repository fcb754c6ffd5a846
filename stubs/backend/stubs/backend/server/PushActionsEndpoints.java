package stubs.backend.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in endpoints of triggered actions (test code, not part of the app): the server log
 * of beacon events (storelog.php) and the points an achievement registers (registerpoints.php).
 */
public class PushActionsEndpoints {

    /** Log lines posted to storelog.php, in order. */
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    /** Points registered per user id. */
    public static final Map<String, Double> points = new ConcurrentHashMap<String, Double>();

    private final Backend backend;

    public PushActionsEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** POST storelog.php, form field log: keeps the line. */
    void storeLog(Backend.Request r) throws Exception {
        if (r.param("log").isEmpty()) {
            r.error(400, "log required");
            return;
        }
        logs.add(r.param("log"));
        r.json(Backend.status("stored"));
    }

    /**
     * GET registerpoints.php?token&amp;userid&amp;message&amp;action&amp;value: adds value to the user's points and
     * answers the message with the user's new total.
     */
    void registerPoints(Backend.Request r) throws Exception {
        String userid = r.param("userid");
        if (r.param("token").isEmpty() || !Backend.str(backend.data, "userid").equals(userid)) {
            r.error(401, "unknown user or token");
            return;
        }
        double value;
        try {
            value = Double.parseDouble(r.param("value"));
        } catch (NumberFormatException e) {
            r.error(400, "value must be a number");
            return;
        }
        Double before = points.get(userid);
        double total = (before == null ? 0 : before) + value;
        points.put(userid, total);
        JsonObject out = new JsonObject();
        out.addProperty("message", r.param("message"));
        out.addProperty("value", total);
        r.json(out);
    }
}
