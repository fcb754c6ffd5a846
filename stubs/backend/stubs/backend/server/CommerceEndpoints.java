/*
 * Serves canned commerce answers from one JSON document read at construction, which the handlers
 * share as mutable state under synchronized(data); checkout appends new vouchers to it, and the
 * voucher endpoints then find them there. Bookings move from pending to reservations, and
 * freeRooms subtracts each recorded reservation from a room's "available" count, so hotel offers
 * shrink as tests book. Each construction overwrites the static instance that get() returns. Token
 * checks go through AccountEndpoints.get(), so without those endpoints every token-based call is
 * refused.
 */
package stubs.backend.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Backend stand-in's commerce endpoints (test code, not part of the app), data from
 * stubs/data-commerce.json (system property stub.data.commerce):
 * - the room-rate service (an outside booking server): POST .../v2/bbliverate/ with method
 *   getCities, getHotels, getAcceptedCardsByProperty, bookReservationRequest (answers the
 *   reservation XML and keeps it pending), and POST /apibe/bookReservation.php (xml), which records
 *   the reservation only when every Room of a pending request carries holder, numeric card number,
 *   expiry, numeric CVV and a valid e-mail, as the app's card form checks them;
 * - purchasable products (getpurchageables.php), the PayPal checkout page (a billing stand-in:
 *   unpaid unless a test calls setPaid(true); paid, it redirects to the app's js-call: with the
 *   new voucher's code), the user's vouchers (getuservouchers.php) and their PDF (voucherpdf.php),
 *   all for the user of a session token of the account endpoints;
 * - staff (getstaff.php, pages of 10) and the profile photo upload (storeimage.php, multipart
 *   part "image" + the picker's fields).
 */
public class CommerceEndpoints {

    static final String VOUCHERS = "api.voucher-service.example";
    static final String MOBILESUITE = "api.mobilesuite.example";
    static final String PAGE = "10";

    private final Backend backend;
    private final JsonObject data;
    private static CommerceEndpoints instance;

    /** Booking requests answered and not yet reserved: reservation id -> request parameters. */
    public final Map<String, Map<String, String>> pending = new ConcurrentHashMap<String, Map<String, String>>();
    /** Reservations recorded: request parameters + the card holder and e-mail. */
    public final List<Map<String, String>> reservations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Checkouts paid: checkout query -> voucher code. */
    public final Map<String, String> orders = new ConcurrentHashMap<String, String>();
    /** Photos stored: the fields sent and "bytes" = size of the image part. */
    public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile boolean paid;

    CommerceEndpoints(Backend backend) throws IOException {
        this.backend = backend;
        Reader rd = new InputStreamReader(new FileInputStream(System.getProperty("stub.data.commerce", "stubs/data-commerce.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseReader(rd).getAsJsonObject();
        rd.close();
        instance = this;
    }

    static void register(Backend b) {
        try {
            CommerceEndpoints c = new CommerceEndpoints(b);
            b.on(null, "/v2/bbliverate/", c::rooms);
            b.on("bbliverate.com", "/apibe/bookReservation.php", c::reserve);
            b.on(VOUCHERS, "/v2/getpurchageables.php", c::products);
            b.on(VOUCHERS, "/v2/paypal/checkout.php", c::checkout);
            b.on(VOUCHERS, "/v2/getuservouchers.php", c::voucher);
            b.on(VOUCHERS, "/v2/voucherpdf.php", c::voucherPdf);
            b.on(MOBILESUITE, "/v2/getstaff.php", c::staff);
            b.on("api.photostore.example", "/v2/storeimage.php", c::storeImage);
        } catch (IOException e) {
            throw new IllegalStateException("commerce data", e);
        }
    }

    /** The running endpoints (for tests), or null. */
    public static CommerceEndpoints get() {
        return instance;
    }

    /** The billing stand-in's answer for checkouts from now on (false = unpaid, the default). */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    // ---------------------------------------------------------------- room-rate service

    void rooms(Backend.Request r) throws IOException {
        String m = r.param("method");
        if (m.equals("getCities")) {
            if (!r.param("userid").equals(Backend.str(backend.data, "userid"))) {
                r.error(400, "unknown userid");
                return;
            }
            JsonObject o = new JsonObject();
            o.add("data", data.get("cities"));
            r.json(o);
        } else if (m.equals("getHotels")) {
            hotels(r);
        } else if (m.equals("getAcceptedCardsByProperty")) {
            JsonObject h = find("hotels", "uniqid", r.param("property_id"));
            r.json(h == null ? new JsonArray() : h.get("cards"));
        } else if (m.equals("bookReservationRequest")) {
            bookingRequest(r);
        } else {
            r.error(400, "unknown method");
        }
    }

    /** getHotels: city, checkin_date, checkout_date, pax -> hotels of the city with the rooms free for the stay. */
    void hotels(Backend.Request r) throws IOException {
        long nights = nights(r.param("checkin_date"), r.param("checkout_date"));
        int pax = (int) r.longParam("pax", 1);
        JsonArray out = new JsonArray();
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("hotels")) {
                JsonObject h = e.getAsJsonObject();
                if (nights < 1 || !Backend.str(h, "city").equalsIgnoreCase(r.param("city"))) continue;
                JsonArray rooms = new JsonArray();
                double min = 0;
                int left = 0;
                for (JsonElement re : h.getAsJsonArray("rooms")) {
                    JsonObject room = re.getAsJsonObject();
                    int free = freeRooms(Backend.str(h, "uniqid"), room);
                    if (free < 1 || pax > Integer.parseInt(Backend.str(room, "max_pax"))) continue;
                    double total = Double.parseDouble(Backend.str(room, "price")) * nights;
                    JsonObject row = offer(Backend.str(room, "uniqid"), Backend.str(room, "title"), total, free, nights);
                    row.addProperty("image", Backend.str(h, "image"));
                    rooms.add(row);
                    min = min == 0 ? total : Math.min(min, total);
                    left += free;
                }
                if (rooms.size() == 0) continue;
                JsonObject row = offer(Backend.str(h, "uniqid"), Backend.str(h, "title"), min, left, nights);
                row.addProperty("image", Backend.str(h, "image"));
                row.addProperty("distance", Backend.str(h, "distance"));
                row.add("rooms", rooms);
                out.add(row);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", out);
        r.json(o);
    }

    private static JsonObject offer(String id, String title, double total, int left, long nights) {
        JsonObject o = new JsonObject();
        o.addProperty("uniqid", id);
        o.addProperty("title", title);
        JsonObject prices = new JsonObject();
        prices.addProperty("EUR", String.valueOf(Math.round(total)));
        o.add("prices", prices);
        o.addProperty("room_left", String.valueOf(left));
        o.addProperty("room_left_label", left + (left == 1 ? " room left" : " rooms left"));
        o.addProperty("days_count_label", nights + (nights == 1 ? " night" : " nights"));
        return o;
    }

    private int freeRooms(String hotel, JsonObject room) {
        int free = Integer.parseInt(Backend.str(room, "available"));
        synchronized (reservations) {
            for (Map<String, String> res : reservations) {
                if (hotel.equals(res.get("property_id")) && Backend.str(room, "uniqid").equals(res.get("room_id"))) free--;
            }
        }
        return free;
    }

    /** Nights between two dates yyyy-MM-d(d); 0 when either is unreadable or the stay is empty. */
    static long nights(String in, String out) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            Date a = f.parse(in), b = f.parse(out);
            return Math.max(0, Math.round((b.getTime() - a.getTime()) / 86400000.0));
        } catch (ParseException e) {
            return 0;
        }
    }

    /** bookReservationRequest: answers the reservation XML (one Room) and keeps it pending; an error XML without Room otherwise. */
    void bookingRequest(Backend.Request r) throws IOException {
        JsonObject h = find("hotels", "uniqid", r.param("property_id"));
        JsonObject room = null;
        if (h != null) {
            for (JsonElement e : h.getAsJsonArray("rooms")) {
                if (Backend.str(e.getAsJsonObject(), "uniqid").equals(r.param("room_id"))) room = e.getAsJsonObject();
            }
        }
        String error = room == null ? "Unknown room"
                : nights(r.param("checkin_date"), r.param("checkout_date")) < 1 ? "Invalid dates"
                : r.longParam("pax", 0) < 1 || r.longParam("pax", 0) > Long.parseLong(Backend.str(room, "max_pax")) ? "Invalid guests"
                : freeRooms(r.param("property_id"), room) < 1 ? "No rooms left" : null;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RoomUpdateRequest>");
        if (error != null) {
            x.append("<Error>").append(esc(error)).append("</Error>");
        } else {
            String id = "R" + (1000 + pending.size() + reservations.size());
            Map<String, String> req = new LinkedHashMap<String, String>();
            for (String k : new String[]{"property_id", "room_id", "checkin_date", "checkout_date", "guest_name", "total", "pax", "userid"}) {
                req.put(k, r.param(k));
            }
            req.put("reservation_id", id);
            pending.put(id, req);
            x.append("<ReservationId>").append(id).append("</ReservationId><Room>");
            for (Map.Entry<String, String> e : req.entrySet()) {
                x.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
            }
            x.append("</Room>");
        }
        r.bytes(200, "text/xml; charset=utf-8", x.append("</RoomUpdateRequest>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** bookReservation.php: xml = the request's XML with the card elements added to each Room. */
    void reserve(Backend.Request r) throws IOException {
        String result;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.param("xml").getBytes(StandardCharsets.UTF_8)));
            NodeList ids = doc.getElementsByTagName("ReservationId");
            Map<String, String> req = ids.getLength() == 0 ? null : pending.get(ids.item(0).getTextContent());
            NodeList rooms = doc.getElementsByTagName("Room");
            result = req == null || rooms.getLength() == 0 ? "Unknown reservation request" : null;
            for (int i = 0; result == null && i < rooms.getLength(); i++) {
                result = cardError((Element) rooms.item(i));
            }
            if (result == null) {
                Element room = (Element) rooms.item(0);
                req.put("card_holder", text(room, "Cardholder"));
                req.put("email", text(room, "Submitby"));
                pending.remove(req.get("reservation_id"));
                reservations.add(req);
            }
        } catch (Exception e) {
            result = "Invalid XML";
        }
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><RoomUpdateMessage>"
                + (result == null ? "<Succmessage>Successfully inserted</Succmessage>" : "<Errmessage>" + esc(result) + "</Errmessage>")
                + "</RoomUpdateMessage></Response>";
        r.bytes(200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The card form's own rules: number and CVV digits, holder and expiry present, e-mail valid. */
    static String cardError(Element room) {
        if (!text(room, "Cardnumber").matches("\\d+")) return "Invalid card number";
        if (!text(room, "Cvv").matches("\\d+")) return "Invalid CVV";
        if (text(room, "Cardholder").isEmpty()) return "Card holder required";
        if (text(room, "Cardexpiry").isEmpty()) return "Expiry required";
        if (!text(room, "Submitby").matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) return "Invalid e-mail";
        return null;
    }

    private static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- products, checkout, vouchers

    /** GET getpurchageables.php?userid: {"products":{"data":[...]}}. */
    void products(Backend.Request r) throws IOException {
        if (!r.param("userid").equals(Backend.str(backend.data, "userid"))) {
            r.error(400, "unknown userid");
            return;
        }
        JsonObject p = new JsonObject(), o = new JsonObject();
        synchronized (data) {
            p.add("data", data.get("products"));
        }
        o.add("products", p);
        r.json(o);
    }

    /**
     * GET checkout.php?userid&token&uniqueid (+ gift fields reciver_name, sender_name, message,
     * reciver_email, delivery_mode): the payment page. Unpaid: a page asking to pay. Paid (a test
     * set it): the voucher is made once per checkout and the page goes to js-call: with its code.
     */
    void checkout(Backend.Request r) throws IOException {
        JsonObject user = user(r.param("token"));
        JsonObject product = find("products", "uniqueid", r.param("uniqueid"));
        if (user == null || product == null) {
            r.bytes(403, "text/html; charset=utf-8", "<html><body>Payment not possible</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!paid) {
            String page = "<html><body><h1>Checkout</h1><p>" + esc(Backend.str(product, "title")) + "</p><p>Awaiting payment</p></body></html>";
            r.bytes(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean gift = !r.param("reciver_name").isEmpty();
        String vcode;
        synchronized (data) {
            String key = r.exchange.getRequestURI().getRawQuery();
            vcode = orders.get(key);
            if (vcode == null) {
                vcode = "VC" + (2000 + orders.size());
                JsonObject v = new JsonObject();
                v.addProperty("vcode", vcode);
                v.addProperty("user", Backend.str(user, "uniqid"));
                v.addProperty("product", r.param("uniqueid"));
                v.addProperty("to", r.param("reciver_name"));
                v.addProperty("message", r.param("message"));
                v.addProperty("recipient", r.param("reciver_email"));
                data.getAsJsonArray("vouchers").add(v);
                orders.put(key, vcode);
            }
        }
        JsonObject call = new JsonObject(), params = new JsonObject();
        call.addProperty("callback", gift ? "gift" : "voucher");
        params.addProperty("vcode", vcode);
        call.add("params", params);
        call.addProperty("controller_class", gift ? "MIAGiftDetailController" : "MIAVoucherDetailController");
        r.exchange.getResponseHeaders().set("Location", "js-call:" + URLEncoder.encode(call.toString(), "UTF-8"));
        r.bytes(302, "text/html; charset=utf-8", new byte[0]);
    }

    /** GET getuservouchers.php?userid&vcode&token: the user's voucher, as GiftDetailActivity reads it. */
    void voucher(Backend.Request r) throws IOException {
        JsonObject v = userVoucher(r);
        if (v == null) {
            r.error(404, "no such voucher");
            return;
        }
        JsonObject p = find("products", "uniqueid", Backend.str(v, "product"));
        JsonObject o = new JsonObject(), prod = new JsonObject(), price = new JsonObject(), pd = new JsonObject();
        prod.addProperty("image", Backend.str(p, "image"));
        prod.addProperty("title", Backend.str(p, "title"));
        o.add("product", prod);
        o.addProperty("uniqueid", Backend.str(v, "vcode"));
        o.addProperty("url", "https://" + VOUCHERS + "/v2/voucherpdf.php?vcode=" + Backend.str(v, "vcode") + "&token=" + r.param("token"));
        o.addProperty("recipient", Backend.str(v, "recipient"));
        Map.Entry<String, JsonElement> amount = p.getAsJsonObject("prices").entrySet().iterator().next();
        pd.addProperty("value", amount.getValue().getAsString());
        pd.addProperty("currency", amount.getKey());
        price.add("data", pd);
        o.add("price", price);
        o.addProperty("to", Backend.str(v, "to"));
        o.addProperty("message", Backend.str(v, "message"));
        r.json(o);
    }

    /** GET voucherpdf.php?vcode&token: a one-page PDF naming the voucher. */
    void voucherPdf(Backend.Request r) throws IOException {
        JsonObject v = userVoucher(r);
        if (v == null) {
            r.error(404, "no such voucher");
            return;
        }
        r.bytes(200, "application/pdf", pdf("Voucher " + Backend.str(v, "vcode")));
    }

    private JsonObject userVoucher(Backend.Request r) {
        JsonObject user = user(r.param("token"));
        JsonObject v = find("vouchers", "vcode", r.param("vcode"));
        return user == null || v == null || !Backend.str(v, "user").equals(Backend.str(user, "uniqid")) ? null : v;
    }

    /** A minimal PDF with one line of text. */
    static byte[] pdf(String line) {
        String stream = "BT /F1 18 Tf 50 750 Td (" + line.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(xref).append("trailer << /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- staff, photo upload

    /** GET getstaff.php?userid (&category_id | &childrens_of | &category) &lat &lng (&page): 10 rows a page. */
    void staff(Backend.Request r) throws IOException {
        if (!r.param("userid").equals(Backend.str(backend.data, "userid"))) {
            r.error(400, "unknown userid");
            return;
        }
        String cat = r.param("category_id").isEmpty() ? r.param("category") : r.param("category_id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray("staff")) {
                if (cat.isEmpty() || Backend.str(e.getAsJsonObject(), "category").equalsIgnoreCase(cat)) rows.add(e.getAsJsonObject());
            }
        }
        int size = Integer.parseInt(PAGE), page = (int) r.longParam("page", 0), from = page * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) out.add(Backend.stringValues(rows.get(i)));
        JsonObject o = new JsonObject(), adv = new JsonObject();
        o.add("data", out);
        String q = r.exchange.getRequestURI().getRawQuery().replaceAll("&page=\\d+", "");
        o.addProperty("next", from + size < rows.size() ? "https://" + MOBILESUITE + r.path + "?" + q + "&page=" + (page + 1) : "EOF");
        o.add("deleted", new JsonArray());
        for (String k : new String[]{"adv_srv_url", "banner_pub_id", "interstitial_pub_id"}) adv.addProperty(k, "");
        o.add("adv_settings", adv);
        r.json(o);
    }

    /** POST storeimage.php (multipart): the picker's fields + part "image"; needs a session token. */
    void storeImage(Backend.Request r) throws IOException {
        Map<String, byte[]> parts = multipart(r);
        Map<String, String> up = new LinkedHashMap<String, String>();
        for (Map.Entry<String, byte[]> e : parts.entrySet()) {
            up.put(e.getKey(), e.getKey().equals("image") ? String.valueOf(e.getValue().length) : new String(e.getValue(), StandardCharsets.UTF_8));
        }
        if (user(up.get("token")) == null || !parts.containsKey("image") || parts.get("image").length == 0) {
            r.error(403, "token and image required");
            return;
        }
        uploads.add(up);
        JsonObject o = Backend.status("stored");
        o.addProperty("image", "https://cdn.appbuilder.example/" + Backend.str(backend.data, "userid") + "/0x0/upload" + uploads.size() + ".png");
        r.json(o);
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(Backend.Request r) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !m.find() || m.start() > head) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject user(String token) {
        AccountEndpoints a = AccountEndpoints.get();
        return a == null || token == null || token.isEmpty() ? null : a.userForToken(token);
    }

    private JsonObject find(String list, String key, String value) {
        synchronized (data) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                if (Backend.str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
            }
        }
        return null;
    }
}
