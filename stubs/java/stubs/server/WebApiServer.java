// Stand-in for the maker's web API, auth, firmware and help-site servers and for the Twitter API: one small HTTP
// server on 127.0.0.1 that keeps what the app sends per user, in memory, and answers from that data.
// One base URL serves every host the app names (platform, web API, auth, firmware, help site, Twitter); see
// README for how AppConfig and twitter4j.properties point at it.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class WebApiServer {
    static final String BOUNDARY = "profile_boundary";

    /** Settings a newly registered account starts with, as sign-up leaves them: everything off, the goal weight 60 kg. */
    private static final String NEW_ACCOUNT_SETTINGS = "{"
            + "\"basic_info\":{},"
            + "\"goal\":{\"activity_goal\":{},\"body_goal\":{\"weight\":\"60.0\"}},"
            + "\"device_setting\":{\"led_flag\":\"0\",\"vibration_flag\":\"0\",\"vibration_flag_detail\":\"0\",\"information_zone\":\"0\"},"
            + "\"manual_sleep_setting\":{\"enable_flag\":\"0\",\"start_time\":\"00:00\",\"end_time\":\"00:00\"},"
            + "\"physical_fitness\":{\"enable_flag\":\"0\",\"hr_base\":60,\"hr_rest\":60,\"hr_max\":190},"
            + "\"alarm_setting\":{}}";

    /** Error detail names of the app's WebError, per record resource. */
    private static final Map<String, String> NOT_FOUND = Map.of("meals", "meal_not_found", "exercises", "exercise_not_found",
            "sleeps", "sleep_not_found", "body_weights", "weight_not_found", "body_fats", "fat_not_found",
            "event_markers", "marker_not_found", "physical_conditions", "physical_cond_not_found", "workouts", "workout_not_found");

    private HttpServer server;
    private int port;
    private String clientId;
    private String clientSecret;
    private int tokenLifetimeSec = 3600;
    private final Map<String, UserData> users = new ConcurrentHashMap<>();
    private final Map<String, UserData> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> accessExpiry = new ConcurrentHashMap<>();
    private final Map<String, UserData> refreshTokens = new ConcurrentHashMap<>();
    private final List<String[]> firmwareSections = new ArrayList<>();
    private final List<byte[]> firmwareFiles = new ArrayList<>();
    private final TwitterApi twitter = new TwitterApi();
    /** Help site pages by path ("/help/en-US/news.html"): the page and the second it last changed. */
    private final Map<String, Object[]> helpPages = new ConcurrentHashMap<>();
    private long nextUser = 1;

    /** Starts listening on 127.0.0.1 (port 0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The one base URL every host setting of the app points at. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The OAuth client the app authenticates as (HTTP Basic on the token endpoint). */
    public void setClient(String id, String secret) {
        clientId = id;
        clientSecret = secret;
    }

    public void setTokenLifetime(int seconds) {
        tokenLifetimeSec = seconds;
    }

    /** Registers an account and returns its user id (subject_id). */
    public synchronized String addAccount(String email, String password) {
        String id = Long.toString(nextUser++);
        UserData u = new UserData(id, email, password);
        JsonObject account = new JsonObject();
        account.addProperty("login_id", email);
        account.addProperty("email_address", email);
        account.addProperty("language", Locale.getDefault().getLanguage());
        account.addProperty("country", Locale.getDefault().getCountry());
        account.addProperty("time_zone", TimeZone.getDefault().getID());
        account.addProperty("sensing_id", false);
        account.addProperty("email_address_verified", true);
        account.addProperty("registration_completed", true);
        u.putSingle("account", account);
        JsonObject profile = new JsonObject();
        profile.addProperty("user_id", id);
        profile.addProperty("service_starting_date", now().substring(0, 10));
        profile.addProperty("need_ps_agreement", "0");
        u.putSingle("profile", profile);
        JsonObject defaults = JsonParser.parseString(NEW_ACCOUNT_SETTINGS).getAsJsonObject();
        for (int i = 1; i <= 5; i++) {
            defaults.getAsJsonObject("alarm_setting").add("alarm" + i, JsonParser.parseString(
                    "{\"enable_flag\":\"0\",\"alarm_time\":\"00:00\",\"move_day\":\"0000000\",\"check_window\":\"0\",\"delete_flag\":\"1\"}"));
        }
        for (Map.Entry<String, JsonElement> e : defaults.entrySet()) {
            u.putSingle(e.getKey(), e.getValue().getAsJsonObject());
        }
        users.put(id, u);
        return id;
    }

    /**
     * Gives the server data for a user as if the app (or the server's own processing) had stored it:
     * a single resource is merged, a record resource gets the record added. Returns what is stored.
     */
    public String put(String email, String resource, String json) {
        UserData u = byEmail(email);
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        return (u.singles.containsKey(resource) ? u.putSingle(resource, o) : u.add(resource, o)).toString();
    }

    /** What the server holds for a user: a single resource, or the records of a list as a JSON array. */
    public String get(String email, String resource) {
        UserData u = byEmail(email);
        return u.singles.containsKey(resource) ? u.single(resource).toString() : u.select(resource, null, null, "asc").toString();
    }

    /** The profile picture the server holds for a user (the profile's "profile-pic" part), or null. */
    public byte[] getPicture(String email) {
        return byEmail(email).picture;
    }

    /** Puts a page on the help site at its URL path ("/help/en-US/news.html"); its Last-Modified is now. */
    public void putHelpPage(String path, String html) {
        helpPages.put(path, new Object[]{html.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis() / 1000 * 1000});
    }

    /** Adds a firmware to the download list: INI section name (series;os...), version and the binary. */
    public synchronized void addFirmware(String section, String version, File binary) throws IOException {
        firmwareFiles.add(Files.readAllBytes(binary.toPath()));
        firmwareSections.add(new String[]{section, version});
    }

    /** Places the Twitter reverse geocode answers from: id, name, full name, country, country code, lat, lon. */
    public void addTwitterPlace(String id, String name, String fullName, String country, String countryCode, double lat, double lon) {
        twitter.addPlace(id, name, fullName, country, countryCode, lat, lon);
    }

    /** A Twitter account the OAuth flow signs in as. */
    public void addTwitterUser(String screenName, String name) {
        twitter.addUser(screenName, name);
    }

    /** Statuses posted by a Twitter user: text, place_id and media size, newest last. */
    public List<Map<String, Object>> getTweets(String screenName) {
        return twitter.getTweets(screenName);
    }

    private UserData byEmail(String email) {
        for (UserData u : users.values()) {
            if (u.email.equals(email)) {
                return u;
            }
        }
        throw new IllegalArgumentException("no account " + email);
    }

    static String now() {
        // "+0000", never "Z": the app writes and parses the offset with the pattern letter Z
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        return f.format(new Date());
    }

    // ---------------------------------------------------------------- HTTP

    static final class Req {
        String method;
        String[] seg;
        Map<String, String> query = new LinkedHashMap<>();
        byte[] body;
        HttpExchange ex;

        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        }

        String q(String k) {
            String v = query.get(k);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.seg = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/+");
            r.query = form(ex.getRequestURI().getRawQuery());
            r.body = ex.getRequestBody().readAllBytes();
            route(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(ex, 500, "internal_server_error");
        } finally {
            ex.close();
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The error form the app's WebResponseEntity reads: {"error": detail}. */
    static void error(HttpExchange ex, int status, String detail) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", detail);
        json(ex, status, o);
    }

    private void route(Req r) throws IOException {
        String[] s = r.seg;
        String p0 = s[0];
        if (p0.equals("oauth2")) {
            token(r);
        } else if (p0.equals("firmware")) {
            firmware(r);
        } else if (p0.equals("help")) {
            help(r);
        } else if (p0.equals("twitter")) {
            twitter.handle(r);
        } else if (s.length >= 4 && p0.equals("1") && s[1].equals("wellness") && s[2].equals("users")) {
            UserData u = auth(r, s[3]);
            if (u != null) {
                wellness(r, u, tail(s, 4));
            }
        } else if (s.length >= 3 && p0.equals("1") && s[1].equals("users")) {
            UserData u = auth(r, s[2]);
            if (u != null) {
                account(r, u, tail(s, 3));
            }
        } else if (s.length >= 6 && p0.equals("1") && s[1].equals("auth") && s[5].equals("login_onetime_keys")) {
            UserData u = auth(r, s[4]);
            if (u != null) {
                String key = UUID.randomUUID().toString().replace("-", "");
                u.oneTimeKeys.add(key);
                JsonObject o = new JsonObject();
                o.addProperty("login_onetime_key", key);
                json(r.ex, 201, o);
            }
        } else if (s.length >= 4 && p0.equals("pulsense-webapi") && s[2].equals("users")) {
            UserData u = auth(r, s[3]);
            if (u != null) {
                webApi(r, u, tail(s, 4));
            }
        } else {
            error(r.ex, 404, "not_found");
        }
    }

    private static String[] tail(String[] s, int from) {
        String[] t = new String[Math.max(0, s.length - from)];
        System.arraycopy(s, Math.min(from, s.length), t, 0, t.length);
        return t;
    }

    // ---------------------------------------------------------------- auth

    private void token(Req r) throws IOException {
        String basic = r.header("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        if (clientId == null || !expected.equals(basic)) {
            error(r.ex, 401, "invalid_client");
            return;
        }
        Map<String, String> f = form(new String(r.body, StandardCharsets.UTF_8));
        UserData u = null;
        String refresh = null;
        if ("password".equals(f.get("grant_type"))) {
            for (UserData c : users.values()) {
                if (c.email.equals(f.get("username")) && c.password.equals(f.get("password"))) {
                    u = c;
                }
            }
            refresh = UUID.randomUUID().toString();
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            refresh = f.get("refresh_token");
            u = refresh == null ? null : refreshTokens.get(refresh);
        } else {
            error(r.ex, 400, "unsupported_grant_type");
            return;
        }
        if (u == null || !users.containsKey(u.id)) {
            error(r.ex, 400, "invalid_grant");
            return;
        }
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, u);
        accessExpiry.put(access, System.currentTimeMillis() + tokenLifetimeSec * 1000L);
        refreshTokens.put(refresh, u);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", tokenLifetimeSec);
        o.addProperty("refresh_token", refresh);
        o.addProperty("subject_id", u.id);
        // The token response here has only a Content-Type header, unlike an OAuth 2.0 token
        // endpoint, which must also send "Cache-Control: no-store" with an issued token.
        json(r.ex, 200, o);
    }

    /** The user a valid "Bearer" token was issued to, if it is the user of the path; else answers 401/403. */
    private UserData auth(Req r, String pathUser) throws IOException {
        String h = r.header("Authorization");
        String token = h != null && h.startsWith("Bearer ") ? h.substring(7) : "";
        UserData u = accessTokens.get(token);
        Long exp = accessExpiry.get(token);
        if (u == null || exp == null || exp < System.currentTimeMillis() || !users.containsKey(u.id)) {
            error(r.ex, 401, "access_token_verification_failed");
            return null;
        }
        if (!u.id.equals(pathUser)) {
            error(r.ex, 403, "forbidden");
            return null;
        }
        return u;
    }

    // ---------------------------------------------------------------- platform: account

    private void account(Req r, UserData u, String[] s) throws IOException {
        if (s.length == 0) {
            if (r.method.equals("GET")) {
                json(r.ex, 200, u.single("account"));
            } else if (r.method.equals("PUT")) {
                JsonObject body = r.json();
                body.remove("login_id");
                body.remove("email_address");
                // the account's state is the server's to set; the app's PUT carries them as false
                body.remove("sensing_id");
                body.remove("email_address_verified");
                body.remove("registration_completed");
                json(r.ex, 200, u.putSingle("account", body));
            } else if (r.method.equals("DELETE")) {
                users.remove(u.id);
                json(r.ex, 200, u.single("account"));
            } else {
                error(r.ex, 405, "method_not_allowed");
            }
        } else if (s[0].equals("change_password") && r.method.equals("POST")) {
            JsonObject b = r.json();
            if (!u.password.equals(UserData.str(b, "current_password"))) {
                error(r.ex, 400, "authentication_failed");
                return;
            }
            u.password = UserData.str(b, "new_password");
            json(r.ex, 200, new JsonObject());
        } else if (s[0].equals("request_change_email_address") && r.method.equals("POST")) {
            String mail = UserData.str(r.json(), "new_email_address");
            for (UserData c : users.values()) {
                if (c.email.equals(mail)) {
                    error(r.ex, 400, "email_address_duplicated");
                    return;
                }
            }
            // A confirmation mail would follow; the address changes only once it is confirmed.
            json(r.ex, 202, new JsonObject());
        } else {
            error(r.ex, 404, "not_found");
        }
    }

    // ---------------------------------------------------------------- platform: wellness

    private void wellness(Req r, UserData u, String[] s) throws IOException {
        String res = s.length > 0 ? s[0] : "";
        String sub = s.length > 1 ? s[1] : null;
        switch (res) {
            case "basic_info":
            case "goal":
                single(r, u, res);
                return;
            case "calculate_goal":
                json(r.ex, 200, Calc.goal(r.json()));
                return;
            case "generate_estimation_graph":
                json(r.ex, 200, Calc.graph(u));
                return;
            case "generate_advice":
                json(r.ex, 201, u.add("advices", r.json()));
                return;
            case "device_infos":
                json(r.ex, 200, u.add("device_infos", r.json()));
                return;
            case "devicedata":
                deviceData(r, u, sub);
                return;
            case "meals":
                if ("calorie_matrix".equals(sub)) {
                    json(r.ex, 200, Calc.calorieMatrix(u));
                    return;
                }
                if ("daily_summary".equals(sub)) {
                    summary(r, u.summary("meals", "date", "date", new String[]{"calorie_in"}, new String[0], r.q("from"), r.q("to"), r.q("order")));
                    return;
                }
                break;
            case "sleeps":
                if ("daily_summary".equals(sub)) {
                    summary(r, u.summary("sleeps", "end_date", "end_date", new String[]{"duration_l1", "duration_l2", "duration_l3", "duration_l4", "awake_duration"},
                            new String[]{"min_pulse"}, r.q("from"), r.q("to"), r.q("order")));
                    return;
                }
                break;
            case "pulses":
                if ("daily_summary".equals(sub)) {
                    summary(r, u.summary("pulses", "start_date", "date", new String[]{"exercise_calorie_out", "total_calorie_out", "below_zone_duration",
                            "fat_burn_zone_duration", "aerobic_zone_duration", "anaerobic_zone_duration", "maximum_zone_duration", "step", "distance",
                            "physical_high_stress_duration", "physical_low_stress_duration", "mental_high_stress_duration", "mental_low_stress_duration"},
                            new String[0], r.q("from"), r.q("to"), r.q("order")));
                    return;
                }
                break;
            case "workouts":
                if (s.length > 2 && s[2].equals("pulses")) {
                    if (u.find("workouts", sub) == null) {
                        error(r.ex, 404, "workout_not_found");
                        return;
                    }
                    List<JsonObject> all = new ArrayList<>();
                    for (JsonObject p : u.select("workout_pulses", r.q("from"), r.q("to"), r.q("order"))) {
                        if (sub.equals(UserData.str(p, "workout_id"))) {
                            all.add(p);
                        }
                    }
                    json(r.ex, 200, UserData.page(all, r.q("limit"), r.q("offset")));
                    return;
                }
                break;
            default:
                break;
        }
        records(r, u, res, sub);
    }

    private void summary(Req r, List<JsonObject> days) throws IOException {
        json(r.ex, 200, UserData.page(days, r.q("limit"), r.q("offset")));
    }

    /** Device data uploads: the meta JSON and the band's binary, kept as they came. */
    private void deviceData(Req r, UserData u, String kind) throws IOException {
        Map<String, byte[]> parts = Multipart.parse(r.header("Content-Type"), r.body);
        if (!r.method.equals("POST") || parts == null || parts.get("meta") == null || parts.get("binary") == null) {
            error(r.ex, 400, "invalid_request");
            return;
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("kind", kind);
        rec.add("meta", JsonParser.parseString(new String(parts.get("meta"), StandardCharsets.UTF_8)));
        rec.addProperty("binary_size", parts.get("binary").length);
        rec.addProperty("binary_index", u.deviceBinaries.size());
        rec.addProperty("date", now());
        u.deviceBinaries.add(parts.get("binary"));
        json(r.ex, 201, u.add("devicedata", rec));
    }

    // ---------------------------------------------------------------- web API (per-user data endpoints)

    private void webApi(Req r, UserData u, String[] s) throws IOException {
        if (s.length == 0) {
            profile(r, u);
            return;
        }
        String res = s[0];
        String sub = s.length > 1 ? s[1] : null;
        switch (res) {
            case "alarm_setting":
            case "device_setting":
            case "manual_sleep_setting":
            case "physical_fitness":
                single(r, u, res);
                return;
            case "login_history":
                json(r.ex, 200, u.add("login_history", r.json()));
                return;
            case "event_markers":
            case "locations":
                if ("bulk_regist".equals(sub)) {
                    JsonArray in = r.json().getAsJsonArray("items");
                    JsonArray out = new JsonArray();
                    for (JsonElement e : in == null ? new JsonArray() : in) {
                        out.add(u.add(res, e.getAsJsonObject()));
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("total", out.size());
                    o.add("items", out);
                    json(r.ex, 201, o);
                    return;
                }
                if (r.method.equals("GET") && r.q("target_date") != null) {
                    byTargetDate(r, u, res);
                    return;
                }
                break;
            default:
                break;
        }
        records(r, u, res, sub);
    }

    /** Records of the target date, or with direction prev/next of the nearest earlier/later day that has some. */
    private void byTargetDate(Req r, UserData u, String res) throws IOException {
        String target = r.q("target_date").substring(0, Math.min(10, r.q("target_date").length()));
        String dir = r.q("direction");
        String day = target;
        if ("prev".equals(dir) || "next".equals(dir)) {
            day = null;
            for (JsonObject o : u.select(res, null, null, "asc")) {
                String d = UserData.day(o);
                if (d != null && ("prev".equals(dir) ? d.compareTo(target) < 0 && (day == null || d.compareTo(day) > 0)
                        : d.compareTo(target) > 0 && (day == null || d.compareTo(day) < 0))) {
                    day = d;
                }
            }
        }
        List<JsonObject> list = day == null ? new ArrayList<>() : u.select(res, day, day, "asc");
        json(r.ex, 200, UserData.page(list, null, null));
    }

    private void profile(Req r, UserData u) throws IOException {
        if (r.method.equals("PUT")) {
            Map<String, byte[]> parts = Multipart.parse(r.header("Content-Type"), r.body);
            if (parts == null || parts.get("profile") == null) {
                error(r.ex, 400, "invalid_request");
                return;
            }
            JsonObject p = JsonParser.parseString(new String(parts.get("profile"), StandardCharsets.UTF_8)).getAsJsonObject();
            p.remove("user_id");
            u.putSingle("profile", p);
            if (parts.get("profile-pic") != null && parts.get("profile-pic").length > 0) {
                u.picture = parts.get("profile-pic");
            }
        } else if (!r.method.equals("GET")) {
            error(r.ex, 405, "method_not_allowed");
            return;
        }
        JsonObject p = u.single("profile").deepCopy();
        if (!"1".equals(r.q("get_ps_agreement"))) {
            p.remove("need_ps_agreement");
        }
        send(r.ex, 200, "multipart/form-data;boundary=" + BOUNDARY + ";charset=utf-8",
                Multipart.build(BOUNDARY, "profile", p.toString(), "profile-pic", u.picture));
    }

    // ---------------------------------------------------------------- generic resources

    private void single(Req r, UserData u, String res) throws IOException {
        if (r.method.equals("GET")) {
            JsonObject o = u.single(res);
            if (o == null) {
                error(r.ex, 404, res + "_not_found");
            } else {
                json(r.ex, 200, o);
            }
        } else if (r.method.equals("PUT") || r.method.equals("POST")) {
            json(r.ex, 200, u.putSingle(res, r.json()));
        } else {
            error(r.ex, 405, "method_not_allowed");
        }
    }

    private void records(Req r, UserData u, String res, String id) throws IOException {
        String notFound = NOT_FOUND.getOrDefault(res, "not_found");
        if (id == null) {
            if (r.method.equals("GET")) {
                json(r.ex, 200, UserData.page(u.select(res, r.q("from"), r.q("to"), r.q("order")), r.q("limit"), r.q("offset")));
            } else if (r.method.equals("POST")) {
                json(r.ex, 201, u.add(res, r.json()));
            } else {
                error(r.ex, 405, "method_not_allowed");
            }
            return;
        }
        JsonObject o;
        if (r.method.equals("GET")) {
            o = u.find(res, id);
        } else if (r.method.equals("PUT")) {
            o = u.update(res, id, r.json());
        } else if (r.method.equals("DELETE")) {
            o = u.remove(res, id);
        } else {
            error(r.ex, 405, "method_not_allowed");
            return;
        }
        if (o == null) {
            error(r.ex, 404, notFound);
        } else {
            json(r.ex, 200, o);
        }
    }

    // ---------------------------------------------------------------- firmware

    /** /firmware/DriverUpdateInfo: the INI list; /firmware/files/N/FIRMWARE.BIN: the binary it names. */
    private synchronized void firmware(Req r) throws IOException {
        if (r.seg.length >= 3 && r.seg[1].equals("files")) {
            int i = Integer.parseInt(r.seg[2]);
            if (i < 0 || i >= firmwareFiles.size()) {
                send(r.ex, 404, "text/plain", new byte[0]);
            } else {
                send(r.ex, 200, "application/octet-stream", firmwareFiles.get(i));
            }
            return;
        }
        StringBuilder ini = new StringBuilder();
        for (int i = 0; i < firmwareSections.size(); i++) {
            ini.append('[').append(firmwareSections.get(i)[0]).append("]\r\n")
                    .append("DriverVersion=").append(firmwareSections.get(i)[1]).append("\r\n")
                    .append("DriverLocation=").append(getBaseUrl()).append("/firmware/files/").append(i).append("/FIRMWARE.BIN\r\n")
                    .append("DriverSize=").append(firmwareFiles.get(i).length).append("\r\n");
        }
        send(r.ex, 200, "text/plain;charset=utf-8", ini.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- help site

    /** A help page (GET or HEAD) with its Last-Modified; 304 when If-Modified-Since (an HTTP date) is not before it. */
    private void help(Req r) throws IOException {
        Object[] page = helpPages.get(r.ex.getRequestURI().getPath());
        if (page == null) {
            send(r.ex, 404, "text/plain", new byte[0]);
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        r.ex.getResponseHeaders().set("Last-Modified", http.format(new Date((Long) page[1])));
        Date since = null;
        try {
            // Only the IMF-fixdate form ("Sun, 06 Nov 1994 08:49:37 GMT") is parsed here, whereas
            // HTTP recipients must also accept the obsolete RFC 850 and asctime date forms; a
            // header in either of those forms is treated here as absent, so the full page is sent.
            since = r.header("If-Modified-Since") == null ? null : http.parse(r.header("If-Modified-Since"));
        } catch (java.text.ParseException e) {
            // not an HTTP date: ignored, as HTTP says
        }
        if (since != null && since.getTime() >= (Long) page[1]) {
            r.ex.sendResponseHeaders(304, -1);
        } else {
            send(r.ex, 200, "text/html;charset=utf-8", r.method.equals("HEAD") ? new byte[0] : (byte[]) page[0]);
        }
    }

    /** Starts the server: main [port [clientId clientSecret [email password]...]], prints the base URL. */
    public static void main(String[] args) throws IOException {
        WebApiServer s = new WebApiServer();
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 2) {
            s.setClient(args[1], args[2]);
        }
        for (int i = 3; i + 1 < args.length; i += 2) {
            System.out.println("account " + args[i] + " id=" + s.addAccount(args[i], args[i + 1]));
        }
        System.out.println("http://127.0.0.1:" + port);
    }
}
