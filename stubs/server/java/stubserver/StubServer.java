// Replacement for the courier app's own backend, which cannot be had; see the class comment.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stands in for the courier app's own backend, which cannot be had: the protocol under
 * remote_server + protocol_context (accounts, SMS codes, orders, notices, identity verification,
 * push channel, GPS, weather) and the update files (version XML, APK, new-version report). It
 * keeps its state in memory, seeded from stubserver/data.json, and prints each SMS code it makes
 * on the console in place of the SMS gateway.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 8929;
    static final long DAY = 24 * 60 * 60 * 1000L;
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    public static class Account {
        public String userId;
        public String idNumber;
        public String name;
        public String phone;
        /** Null while the account is known but not activated. */
        public String password;
        public String company;
        public String agency;
        public String channelId;
        public String verifyName;
        public String verifyIdNumber;
        public String frontImage;
        public String backImage;
        /** Null (never uploaded), in_progress, success or failed. */
        public String verifyStatus;
        public final List<double[]> points = new ArrayList<>();
        /** Notice state the courier acknowledged (key o:id or m:id to state), and its token. */
        Map<String, String> acked = new HashMap<>();
        public String ackedToken = "0";
        Map<String, Map<String, String>> pending = new HashMap<>();

        public boolean isActivated() {
            return password != null;
        }
    }

    public static class Order {
        public String id;
        public String owner;
        public String address;
        public double lat;
        public double lng;
        public String phone;
        public String other;
        public long creationDate;
        public long endDate;
        public long finishDate;
        /** unfinished, finished or cancelled. */
        public String status;
        int dueMinutes;

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("creation_date", creationDate);
            o.addProperty("end_date", endDate);
            o.addProperty("finish_date", finishDate);
            o.addProperty("address", address);
            o.addProperty("lat", lat);
            o.addProperty("lng", lng);
            o.addProperty("phone", phone);
            o.addProperty("other", other);
            o.addProperty("status", status);
            return o;
        }
    }

    public static class Message {
        public String id;
        public long timestamp;
        public String title;
        @SerializedName("message_content")
        public String content;
        @SerializedName("sender_name")
        public String sender;
        @SerializedName("message_type")
        public String type;
        @SerializedName("require_top")
        public boolean top;
    }

    static class Zone {
        String code;
        String name;
        double lat;
        double lng;
        JsonObject weather;
    }

    static class Company {
        String code;
        String name;
        String zone;
        List<Map<String, String>> agencies;
    }

    static class Data {
        Map<String, String> version;
        List<Zone> zones;
        List<Company> companies;
        List<Account> accounts;
        List<Order> orders;
        List<Message> messages;
    }

    public final List<Account> accounts = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** Phone number to the last SMS code made for it and not used yet. */
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, Account> tokens = new HashMap<>();
    /** Accounts reported through remote_update_server. */
    public final List<String> versionReports = new ArrayList<>();
    public final int port;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Data data;
    private final HttpServer http;
    private int nextUser = 10001;
    private int nextOrder = 1;
    private int nextNotice = 1;

    private StubServer(int port) throws IOException {
        data = gson.fromJson(new InputStreamReader(StubServer.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8), Data.class);
        long now = System.currentTimeMillis();
        for (Message m : data.messages) {
            m.timestamp = now;
            messages.add(m);
        }
        for (Account a : data.accounts) {
            a.userId = String.valueOf(nextUser++);
            accounts.add(a);
            if (a.isActivated()) {
                assignOrders(a);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stub server on http://127.0.0.1:" + server.port);
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized Account account(String phone) {
        for (Account a : accounts) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    public synchronized Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) return o;
        }
        return null;
    }

    private Account byIdNumber(String id) {
        for (Account a : accounts) {
            if (id.equalsIgnoreCase(a.idNumber)) return a;
        }
        return null;
    }

    private Company company(String code) {
        for (Company c : data.companies) {
            if (c.code.equals(code)) return c;
        }
        return null;
    }

    private String agencyName(Company c, String code) {
        if (c != null && code != null) {
            for (Map<String, String> ag : c.agencies) {
                if (ag.get("code").equals(code)) return ag.get("name");
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] out = null;
        synchronized (this) {
            if (path.startsWith("/express/")) {
                JsonObject reply;
                try {
                    reply = express(path.substring(9), read(ex, body));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = error(1);
                }
                out = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/update/version.xml")) {
                type = "text/xml; charset=utf-8";
                out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<version>" + xml(data.version.get("version"))
                        + "</version>\n<apk_url>" + base() + "/update/express.apk</apk_url>\n<desc>"
                        + xml(data.version.get("desc")) + "</desc>\n</update>\n").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/update/express.apk")) {
                type = "application/vnd.android.package-archive";
                out = ("express " + data.version.get("version") + "\n").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/update/report_new_version")) {
                versionReports.add(field(JsonParser.parseString(body).getAsJsonObject(), "account"));
                out = "{}".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/weather/")) {
                type = "image/png";
                out = Base64.getDecoder().decode(PNG);
            }
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Reads a form body or, when the content type says so, a JSON body into one object. */
    private JsonObject read(HttpExchange ex, String body) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.contains("json")) {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
        JsonObject in = new JsonObject();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                in.addProperty(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return in;
    }

    private JsonObject express(String name, JsonObject in) {
        switch (name) {
            case "fetch_zones_in_city": {
                JsonArray list = new JsonArray();
                for (Zone z : data.zones) {
                    list.add(pair("name", z.name, "code", z.code));
                }
                return ok(list);
            }
            case "fetch_companies_in_zone": {
                JsonArray list = new JsonArray();
                for (Company c : data.companies) {
                    if (c.zone.equals(field(in, "district_code"))) {
                        list.add(pair("companyName", c.name, "companyCode", c.code));
                    }
                }
                return ok(list);
            }
            case "get_agencies_in_company": {
                JsonArray list = new JsonArray();
                Company c = company(field(in, "company_code"));
                if (c != null) {
                    for (Map<String, String> ag : c.agencies) {
                        list.add(pair("name", ag.get("name"), "code", ag.get("code")));
                    }
                }
                return ok(list);
            }
            case "fetch_verified_code":
                if (!field(in, "phone").matches("1\\d{10}")) return error(73);
                sendCode(field(in, "phone"));
                return ok(null);
            case "fetch_code_for_reset_password": {
                String phone = field(in, "phone");
                Account a = account(phone);
                Long last = codeTimes.get(phone);
                String status;
                if (a == null) {
                    status = "phone_error";
                } else if (!a.isActivated()) {
                    status = "not_activated";
                } else if (codes.containsKey(phone) && last != null && System.currentTimeMillis() - last < 60000) {
                    status = "sent";
                } else {
                    sendCode(phone);
                    status = "ok";
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("status", status);
                reply.addProperty("errorCode", "0");
                reply.addProperty("error_code", 0);
                return reply;
            }
            case "register":
                return register(in);
            case "fetch_activate": {
                Account a = byIdNumber(field(in, "id_number"));
                JsonObject result = new JsonObject();
                result.addProperty("activation_state", a == null ? "2" : a.isActivated() ? "1" : "0");
                if (a != null) {
                    Company c = company(a.company);
                    result.addProperty("name", a.name);
                    result.addProperty("phone", a.phone);
                    result.addProperty("company_code", a.company);
                    result.addProperty("company_name", c == null ? null : c.name);
                    result.addProperty("company_branch_code", a.agency);
                    result.addProperty("company_branch_name", agencyName(c, a.agency));
                }
                return ok(result);
            }
            case "fetch_activating": {
                Account a = byIdNumber(field(in, "id_number"));
                String phone = field(in, "phone");
                if (a == null) return error(13);
                if (a.isActivated()) {
                    return ok(pair("activation_result", "1", "fail_reason", "already_activated"));
                }
                if (field(in, "password").length() < 6) return error(83);
                if (!phone.matches("1\\d{10}") || (a.phone != null && !a.phone.isEmpty() && !a.phone.equals(phone))) {
                    return error(22);
                }
                if (!useCode(phone, field(in, "phone_verify"))) return error(82);
                a.phone = phone;
                a.password = field(in, "password");
                assignOrders(a);
                return ok(pair("activation_result", "0", "fail_reason", null));
            }
            case "reset_password": {
                String phone = field(in, "phone");
                Account a = account(phone);
                String status;
                if (a == null) {
                    status = "not_registed";
                } else if (!a.isActivated()) {
                    status = "not_activated";
                } else if (field(in, "password").length() < 6) {
                    status = "password_format_error";
                } else if (!useCode(phone, field(in, "phone_verify"))) {
                    status = "verify_error";
                } else {
                    a.password = field(in, "password");
                    status = "ok";
                }
                return ok(pair("status", status, null, null));
            }
            case "go_to_sign_in":
                return login(in);
            default:
                break;
        }
        Account a = tokens.get(field(in, "access_token"));
        switch (name) {
            case "identity_verify": case "check_identity_verify_progress": case "register_push_service":
            case "upload_gps_info": case "upload_gps_bundle": case "fetch_weather_info": case "fetch_works":
            case "fetch_task_detail": case "accomplish_task": case "fetch_notice": case "reply_fetch_notice":
                if (a == null) return error(2);
                break;
            default:
                return null;
        }
        switch (name) {
            case "identity_verify": {
                String result;
                if ("success".equals(a.verifyStatus)) {
                    result = "already_verified";
                } else if (field(in, "name").isEmpty() || field(in, "id_number").isEmpty()
                        || field(in, "id_positive_image_url").isEmpty() || field(in, "id_negative_image_url").isEmpty()) {
                    result = "fail_info_error";
                } else {
                    a.verifyName = field(in, "name");
                    a.verifyIdNumber = field(in, "id_number");
                    a.frontImage = field(in, "id_positive_image_url");
                    a.backImage = field(in, "id_negative_image_url");
                    a.verifyStatus = "in_progress";
                    result = "upload_success";
                }
                return ok(pair("upload_result", result, null, null));
            }
            case "check_identity_verify_progress": {
                String status = a.verifyStatus == null ? "not_uploaded" : a.verifyStatus;
                if ("in_progress".equals(status)) {
                    boolean match = a.verifyName.equals(a.name) && a.verifyIdNumber.equalsIgnoreCase(a.idNumber);
                    a.verifyStatus = match ? "success" : "failed";
                }
                return ok(pair("verify_status", status, null, null));
            }
            case "register_push_service":
                a.channelId = field(in, "baidu_channel_id");
                return ok(null);
            case "upload_gps_info":
                a.points.add(new double[]{Double.parseDouble(field(in, "lat")), Double.parseDouble(field(in, "lng")),
                        System.currentTimeMillis()});
                return ok(null);
            case "upload_gps_bundle":
                if (in.has("locations")) {
                    for (JsonElement e : in.getAsJsonArray("locations")) {
                        JsonObject p = e.getAsJsonObject();
                        a.points.add(new double[]{Double.parseDouble(field(p, "lat")), Double.parseDouble(field(p, "lng")),
                                Double.parseDouble(field(p, "timestamp"))});
                    }
                }
                return ok(null);
            case "fetch_weather_info": {
                double lat = Double.parseDouble(field(in, "lat"));
                double lng = Double.parseDouble(field(in, "lng"));
                Zone nearest = null;
                double best = Double.MAX_VALUE;
                for (Zone z : data.zones) {
                    double d = (z.lat - lat) * (z.lat - lat) + (z.lng - lng) * (z.lng - lng);
                    if (d < best) {
                        best = d;
                        nearest = z;
                    }
                }
                JsonObject w = nearest.weather.deepCopy();
                w.addProperty("weather_date", System.currentTimeMillis());
                w.addProperty("pic_url", base() + "/weather/" + w.remove("pic").getAsString() + ".png");
                return ok(w);
            }
            case "fetch_works":
                return works(a, in);
            case "fetch_task_detail": {
                Order o = order(field(in, "order_id"));
                if (o == null || !o.owner.equals(a.userId)) return error(1);
                JsonObject result = new JsonObject();
                result.add("order", o.json());
                return ok(result);
            }
            case "accomplish_task": {
                Order o = order(field(in, "order_id"));
                String status;
                if (o == null) {
                    status = "fail_not_found";
                } else if (!o.owner.equals(a.userId)) {
                    status = "fail_no_permission";
                } else if ("cancelled".equals(o.status)) {
                    status = "fail_cancelled";
                } else {
                    if (!"finished".equals(o.status)) {
                        o.status = "finished";
                        o.finishDate = System.currentTimeMillis();
                    }
                    status = "ok";
                }
                return ok(pair("order_id", field(in, "order_id"), "operation_status", status));
            }
            case "fetch_notice":
                return notice(a);
            default: {
                Map<String, String> state = a.pending.remove(field(in, "token"));
                if (state != null) {
                    a.acked = state;
                    a.ackedToken = field(in, "token");
                    a.pending.clear();
                } else if (!a.ackedToken.equals(field(in, "token"))) {
                    return error(1);
                }
                return ok(pair("token", a.ackedToken, null, null));
            }
        }
    }

    private JsonObject register(JsonObject in) {
        String phone = field(in, "phone");
        String id = field(in, "id_number");
        String agency = field(in, "company_branch");
        Company c = company(field(in, "company"));
        int result;
        if (!phone.matches("1\\d{10}") || id.length() != 18 || field(in, "name").isEmpty()
                || field(in, "password").length() < 6 || c == null
                || (!agency.isEmpty() && agencyName(c, agency) == null)) {
            result = 12;
        } else if (byIdNumber(id) != null && !byIdNumber(id).isActivated()) {
            result = 14;
        } else if (byIdNumber(id) != null || account(phone) != null) {
            result = 11;
        } else if (!useCode(phone, field(in, "phone_verify"))) {
            result = 13;
        } else {
            Account a = new Account();
            a.userId = String.valueOf(nextUser++);
            a.phone = phone;
            a.password = field(in, "password");
            a.name = field(in, "name");
            a.idNumber = id;
            a.company = c.code;
            a.agency = agency.isEmpty() ? null : agency;
            accounts.add(a);
            assignOrders(a);
            result = 0;
        }
        JsonObject r = new JsonObject();
        r.addProperty("register_result", result);
        return ok(r);
    }

    private JsonObject login(JsonObject in) {
        Account a = account(field(in, "login_number"));
        String password = field(in, "password");
        JsonObject r = new JsonObject();
        if (password.length() < 6) {
            r.addProperty("login_result", 23);
        } else if (a == null || !a.isActivated()) {
            r.addProperty("login_result", 22);
        } else if (!a.password.equals(password)) {
            r.addProperty("login_result", 21);
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, a);
            Company c = company(a.company);
            r.addProperty("login_result", 0);
            r.addProperty("access_token", token);
            r.addProperty("user_id", a.userId);
            r.addProperty("name", a.name);
            r.addProperty("id_number", a.idNumber);
            r.addProperty("phone", a.phone);
            r.addProperty("company_code", a.company);
            r.addProperty("company_name", c == null ? null : c.name);
            r.addProperty("company_branch_code", a.agency);
            r.addProperty("company_branch_name", agencyName(c, a.agency));
        }
        return ok(r);
    }

    /**
     * One page of the courier's orders due on the day that starts at date. The page token is a
     * fingerprint of the whole list; a request with an outdated token gets page 0 of the new one.
     */
    private JsonObject works(Account a, JsonObject in) {
        String type = "finished".equals(field(in, "type")) ? "finished" : "unfinished";
        long date = field(in, "date").isEmpty() ? 0 : Long.parseLong(field(in, "date"));
        // The app sends its day's midnight with the milliseconds of the moment it was read.
        date = date == 0 ? todayStart() : dayStart(date);
        int batch = field(in, "batch").isEmpty() ? 0 : Integer.parseInt(field(in, "batch"));
        if (batch <= 0) batch = 30;
        int page = field(in, "page").isEmpty() ? 0 : Math.max(0, Integer.parseInt(field(in, "page")));
        List<Order> list = new ArrayList<>();
        StringBuilder fingerprint = new StringBuilder(type + date);
        for (Order o : orders) {
            if (o.owner.equals(a.userId) && type.equals(o.status) && o.endDate >= date && o.endDate < date + DAY) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingLong(o -> o.endDate));
        for (Order o : list) {
            fingerprint.append(',').append(o.id);
        }
        String token = "p" + Integer.toHexString(fingerprint.toString().hashCode());
        if (!field(in, "page_token").isEmpty() && !token.equals(field(in, "page_token"))) {
            page = 0;
        }
        JsonArray pageOrders = new JsonArray();
        for (int i = page * batch; i < list.size() && i < (page + 1) * batch; i++) {
            pageOrders.add(list.get(i).json());
        }
        JsonObject r = new JsonObject();
        r.addProperty("page_token", token);
        r.addProperty("type", type);
        r.addProperty("page", page);
        r.add("orders", pageOrders);
        return ok(r);
    }

    /**
     * What changed since the state the courier acknowledged: orders not seen before, orders that
     * went past their deadline or were cancelled, and messages not seen before.
     */
    private JsonObject notice(Account a) {
        long now = System.currentTimeMillis();
        Map<String, String> state = new HashMap<>();
        JsonArray incoming = new JsonArray();
        JsonArray overdue = new JsonArray();
        JsonArray cancelled = new JsonArray();
        JsonArray msgs = new JsonArray();
        for (Order o : orders) {
            if (!o.owner.equals(a.userId)) continue;
            String st = "cancelled".equals(o.status) || "finished".equals(o.status) ? o.status
                    : o.endDate < now ? "overdue" : "new";
            String was = a.acked.get("o:" + o.id);
            state.put("o:" + o.id, st);
            if (st.equals("cancelled") && !st.equals(was)) {
                cancelled.add(o.json());
            } else if (st.equals("overdue") && !st.equals(was)) {
                overdue.add(o.json());
            } else if (st.equals("new") && was == null) {
                incoming.add(o.json());
            }
        }
        for (Message m : messages) {
            state.put("m:" + m.id, "seen");
            if (!a.acked.containsKey("m:" + m.id)) {
                msgs.add(gson.toJsonTree(m));
            }
        }
        String token = a.ackedToken;
        if (incoming.size() + overdue.size() + cancelled.size() + msgs.size() > 0) {
            token = "n" + (nextNotice++);
            a.pending.put(token, state);
        }
        JsonObject r = new JsonObject();
        r.add("new_orders", incoming);
        r.add("deadline_orders", overdue);
        r.add("cancelled_orders", cancelled);
        r.add("messages", msgs);
        r.addProperty("token", token);
        return ok(r);
    }

    /** Gives the courier a copy of each order of the data file, due today. */
    private void assignOrders(Account a) {
        long now = System.currentTimeMillis();
        long today = todayStart();
        for (Order t : data.orders) {
            Order o = new Order();
            o.id = "E" + (nextOrder++);
            o.owner = a.userId;
            o.address = t.address;
            o.lat = t.lat;
            o.lng = t.lng;
            o.phone = t.phone;
            o.other = t.other;
            o.creationDate = now;
            o.endDate = Math.max(today, Math.min(today + DAY - 1, now + t.dueMinutes * 60000L));
            o.status = t.status == null ? "unfinished" : t.status;
            o.finishDate = "finished".equals(o.status) ? now : 0;
            orders.add(o);
        }
    }

    private void sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        codeTimes.put(phone, System.currentTimeMillis());
        System.out.println("SMS code for " + phone + ": " + code);
    }

    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private String base() {
        return "http://localhost:" + port;
    }

    private static long todayStart() {
        return dayStart(System.currentTimeMillis());
    }

    private static long dayStart(long time) {
        ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(time).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
    }

    private static String field(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        if (k2 != null) o.addProperty(k2, v2);
        return o;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.addProperty("error_code", 0);
        if (result != null) o.add("result", result);
        return o;
    }

    private static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error_code", code);
        return o;
    }
}
