// Stand-in for the Twitter API as the real twitter4j-core calls it (twitter4j.properties points its
// restBaseURL and oauth.*URL here): OAuth 1.0a request token, authorize, access token, verify
// credentials, status update (up to 140 characters, with media, kept so it can be read back) and reverse geocode from the
// places the server is given. Paths: /twitter/oauth/... and /twitter/1.1/...
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TwitterApi {
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** request token -> [secret, callback, verifier, screen name] */
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>();
    /** access token -> [secret, screen name] */
    private final Map<String, String[]> accessTokens = new ConcurrentHashMap<>();
    private final List<JsonObject> places = new ArrayList<>();
    private final List<Map<String, Object>> tweets = new ArrayList<>();
    private long nextId = 1000;

    synchronized void addUser(String screenName, String name) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId++);
        u.addProperty("screen_name", screenName);
        u.addProperty("name", name);
        users.put(screenName, u);
    }

    synchronized void addPlace(String id, String name, String fullName, String country, String countryCode, double lat, double lon) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("name", name);
        p.addProperty("full_name", fullName);
        p.addProperty("country", country);
        p.addProperty("country_code", countryCode);
        p.addProperty("place_type", "city");
        p.addProperty("lat", lat);
        p.addProperty("lon", lon);
        places.add(p);
    }

    synchronized List<Map<String, Object>> getTweets(String screenName) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : tweets) {
            if (screenName.equals(t.get("screen_name"))) {
                out.add(t);
            }
        }
        return out;
    }

    synchronized void handle(WebApiServer.Req r) throws IOException {
        String path = String.join("/", r.seg);
        Map<String, String> oauth = oauthHeader(r.header("Authorization"));
        if (path.startsWith("twitter/oauth/")) {
            WebApiServer.form(new String(r.body, StandardCharsets.UTF_8)).forEach(oauth::putIfAbsent);
        }
        switch (path) {
            case "twitter/oauth/request_token": {
                // Only the presence of a consumer key is checked, here and for the later token
                // lookups. Twitter verifies the OAuth signature and the key against a registered
                // app; this stub checks neither the signature nor the key's value.
                if (oauth.get("oauth_consumer_key") == null) {
                    fail(r, 401, 32, "Could not authenticate you.");
                    return;
                }
                String token = UUID.randomUUID().toString();
                String secret = UUID.randomUUID().toString();
                requestTokens.put(token, new String[]{secret, oauth.get("oauth_callback"), null, null});
                form(r, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
                return;
            }
            case "twitter/oauth/authorize":
            case "twitter/oauth/authenticate": {
                // The user's consent: signs in as screen_name (or the first user) and returns to the callback.
                String[] rt = requestTokens.get(String.valueOf(r.q("oauth_token")));
                // Twitter shows the signed-in user a consent page before it redirects. This stub
                // grants at once, with no sign-in, as the screen_name query value or else the
                // first added user.
                String who = r.q("screen_name") != null ? r.q("screen_name") : users.isEmpty() ? null : users.keySet().iterator().next();
                if (rt == null || who == null || !users.containsKey(who)) {
                    fail(r, 401, 89, "Invalid or expired token.");
                    return;
                }
                rt[2] = UUID.randomUUID().toString();
                rt[3] = who;
                String cb = rt[1] == null || rt[1].equals("oob") ? "" : rt[1];
                r.ex.getResponseHeaders().set("Location", cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + r.q("oauth_token") + "&oauth_verifier=" + rt[2]);
                WebApiServer.send(r.ex, 302, "text/plain", new byte[0]);
                return;
            }
            case "twitter/oauth/access_token": {
                String[] rt = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
                if (rt == null || rt[2] == null || !rt[2].equals(oauth.get("oauth_verifier"))) {
                    fail(r, 401, 89, "Invalid or expired token.");
                    return;
                }
                requestTokens.remove(oauth.get("oauth_token"));
                String token = users.get(rt[3]).get("id").getAsString() + "-" + UUID.randomUUID();
                String secret = UUID.randomUUID().toString();
                accessTokens.put(token, new String[]{secret, rt[3]});
                form(r, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + users.get(rt[3]).get("id").getAsString()
                        + "&screen_name=" + URLEncoder.encode(rt[3], StandardCharsets.UTF_8));
                return;
            }
            default:
                break;
        }
        String[] at = accessTokens.get(String.valueOf(oauth.get("oauth_token")));
        if (at == null) {
            fail(r, 401, 89, "Invalid or expired token.");
            return;
        }
        JsonObject user = users.get(at[1]);
        switch (path) {
            case "twitter/1.1/account/verify_credentials.json":
                WebApiServer.json(r.ex, 200, user);
                return;
            case "twitter/1.1/statuses/update.json":
            case "twitter/1.1/statuses/update_with_media.json": {
                Map<String, byte[]> parts = Multipart.parse(r.header("Content-Type"), r.body);
                Map<String, String> params = new LinkedHashMap<>(r.query);
                if (parts == null) {
                    params.putAll(WebApiServer.form(new String(r.body, StandardCharsets.UTF_8)));
                } else {
                    for (Map.Entry<String, byte[]> e : parts.entrySet()) {
                        if (!e.getKey().startsWith("media")) {
                            params.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
                        }
                    }
                }
                byte[] media = parts == null ? null : parts.get("media[]");
                if (params.get("status") == null) {
                    fail(r, 400, 170, "Missing required parameter: status.");
                    return;
                }
                // Twitter allows 280 characters and counts some characters double. This stub
                // counts code points and refuses anything over 140.
                if (params.get("status").codePointCount(0, params.get("status").length()) > 140) {
                    fail(r, 403, 186, "Status is over 140 characters.");
                    return;
                }
                // Twitter refuses a status identical to a recent one from the same user. This stub
                // stores and accepts duplicates.
                long id = nextId++;
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", id);
                t.put("screen_name", at[1]);
                t.put("text", params.get("status"));
                t.put("place_id", params.get("place_id"));
                t.put("media", media);
                tweets.add(t);
                JsonObject s = new JsonObject();
                s.addProperty("id", id);
                s.addProperty("id_str", Long.toString(id));
                s.addProperty("text", params.get("status"));
                s.addProperty("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
                s.add("user", user);
                if (params.get("place_id") != null) {
                    for (JsonObject p : places) {
                        if (p.get("id").getAsString().equals(params.get("place_id"))) {
                            s.add("place", p);
                        }
                    }
                }
                WebApiServer.json(r.ex, 200, s);
                return;
            }
            case "twitter/1.1/geo/reverse_geocode.json": {
                double lat = Double.parseDouble(r.query.getOrDefault("lat", "0"));
                double lon = Double.parseDouble(r.query.getOrDefault("long", "0"));
                // Twitter returns a limited number of places near the point, at a chosen
                // granularity. This stub returns every added place, nearest first by the squared
                // difference in degrees, and ignores any other query parameter.
                List<JsonObject> sorted = new ArrayList<>(places);
                sorted.sort((a, b) -> Double.compare(dist(a, lat, lon), dist(b, lat, lon)));
                JsonArray arr = new JsonArray();
                for (JsonObject p : sorted) {
                    arr.add(p);
                }
                JsonObject result = new JsonObject();
                result.add("places", arr);
                JsonObject res = new JsonObject();
                res.add("result", result);
                WebApiServer.json(r.ex, 200, res);
                return;
            }
            default:
                fail(r, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private static double dist(JsonObject p, double lat, double lon) {
        double dLat = p.get("lat").getAsDouble() - lat;
        double dLon = p.get("lon").getAsDouble() - lon;
        return dLat * dLat + dLon * dLon;
    }

    private static Map<String, String> oauthHeader(String h) {
        Map<String, String> m = new LinkedHashMap<>();
        if (h != null && h.startsWith("OAuth ")) {
            Matcher x = OAUTH_PARAM.matcher(h);
            while (x.find()) {
                m.put(x.group(1), URLDecoder.decode(x.group(2), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void form(WebApiServer.Req r, String body) throws IOException {
        WebApiServer.send(r.ex, 200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Twitter's error form: {"errors":[{"code":..,"message":..}]}. */
    private static void fail(WebApiServer.Req r, int status, int code, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonArray a = new JsonArray();
        a.add(e);
        JsonObject o = new JsonObject();
        o.add("errors", a);
        WebApiServer.json(r.ex, status, o);
    }
}
