// Stand-in for the maker's web API data store: what one user has sent to the web API, kept in memory.
// Single resources (account, profile, basic_info, goal, settings) are one JSON object each; record
// resources (meals, sleeps, body_weights, ...) are lists of JSON objects given an id and an etag when
// added. GETs filter by the record's date (from/to, target_date), order and page; daily summaries are
// computed from the stored records.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class UserData {
    /** Fields that date a record, first one present wins. */
    private static final String[] DATE_KEYS = {"date", "day", "start_date", "daytime", "arrival_at", "end_date"};

    final String id;
    final String email;
    String password;
    byte[] picture;
    final Map<String, JsonObject> singles = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
    final List<String> oneTimeKeys = new ArrayList<>();
    final List<byte[]> deviceBinaries = new ArrayList<>();
    private long nextId = 1;

    UserData(String id, String email, String password) {
        this.id = id;
        this.email = email;
        this.password = password;
    }

    List<JsonObject> list(String name) {
        return lists.computeIfAbsent(name, k -> new ArrayList<>());
    }

    JsonObject single(String name) {
        return singles.get(name);
    }

    /** Merges the given fields over the stored object (creating it), stamps updated_at and etag. */
    synchronized JsonObject putSingle(String name, JsonObject body) {
        JsonObject cur = singles.computeIfAbsent(name, k -> new JsonObject());
        merge(cur, body);
        cur.addProperty("updated_at", WebApiServer.now());
        cur.addProperty("etag", UUID.randomUUID().toString());
        return cur;
    }

    synchronized JsonObject add(String name, JsonObject record) {
        record.addProperty("id", Long.toString(nextId++));
        record.addProperty("etag", UUID.randomUUID().toString());
        record.addProperty("updated_at", WebApiServer.now());
        list(name).add(record);
        return record;
    }

    synchronized JsonObject find(String name, String recordId) {
        for (JsonObject o : list(name)) {
            if (recordId.equals(str(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    synchronized JsonObject update(String name, String recordId, JsonObject body) {
        JsonObject cur = find(name, recordId);
        if (cur == null) {
            return null;
        }
        body.remove("id");
        merge(cur, body);
        cur.addProperty("etag", UUID.randomUUID().toString());
        cur.addProperty("updated_at", WebApiServer.now());
        return cur;
    }

    synchronized JsonObject remove(String name, String recordId) {
        JsonObject cur = find(name, recordId);
        if (cur != null) {
            list(name).remove(cur);
        }
        return cur;
    }

    /** Records of a list whose date lies in [from, to] (either may be null), ordered by date and time. */
    synchronized List<JsonObject> select(String name, String from, String to, String order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(name)) {
            String d = day(o);
            if ((from == null || d == null || d.compareTo(from) >= 0) && (to == null || d == null || d.compareTo(to) <= 0)) {
                out.add(o);
            }
        }
        Comparator<JsonObject> c = Comparator.comparing(UserData::sortKey);
        out.sort("desc".equalsIgnoreCase(order) ? c.reversed() : c);
        return out;
    }

    /** {"total": n, "items": [...]} for one page of the selection. */
    static JsonObject page(List<JsonObject> all, String limit, String offset) {
        int off = parse(offset, 0);
        int lim = parse(limit, 0);
        int end = lim > 0 ? Math.min(all.size(), off + lim) : all.size();
        JsonArray items = new JsonArray();
        for (int i = Math.min(off, all.size()); i < end; i++) {
            items.add(all.get(i));
        }
        JsonObject res = new JsonObject();
        res.addProperty("total", all.size());
        res.add("items", items);
        return res;
    }

    /**
     * Daily summary: records grouped by the day in dayKey, numeric fields in sumKeys added up and
     * those in minKeys reduced to their minimum. Days are ordered like select().
     */
    synchronized List<JsonObject> summary(String name, String dayKey, String outDayKey, String[] sumKeys, String[] minKeys,
                                          String from, String to, String order) {
        Map<String, JsonObject> days = new TreeMap<>();
        for (JsonObject o : list(name)) {
            String d = str(o, dayKey);
            if (d == null) {
                continue;
            }
            d = d.length() > 10 ? d.substring(0, 10) : d;
            if ((from != null && d.compareTo(from) < 0) || (to != null && d.compareTo(to) > 0)) {
                continue;
            }
            JsonObject s = days.get(d);
            if (s == null) {
                s = new JsonObject();
                s.addProperty(outDayKey, d);
                days.put(d, s);
            }
            for (String k : sumKeys) {
                Long v = num(o, k);
                if (v != null) {
                    Long old = num(s, k);
                    s.addProperty(k, (old == null ? 0 : old) + v);
                }
            }
            for (String k : minKeys) {
                Long v = num(o, k);
                Long old = num(s, k);
                if (v != null && (old == null || v < old)) {
                    s.addProperty(k, v);
                }
            }
        }
        List<JsonObject> out = new ArrayList<>(days.values());
        if ("desc".equalsIgnoreCase(order)) {
            java.util.Collections.reverse(out);
        }
        return out;
    }

    static String day(JsonObject o) {
        for (String k : DATE_KEYS) {
            String v = str(o, k);
            if (v != null) {
                return v.length() > 10 ? v.substring(0, 10) : v;
            }
        }
        return null;
    }

    private static String sortKey(JsonObject o) {
        for (String k : DATE_KEYS) {
            String v = str(o, k);
            if (v != null) {
                String t = str(o, k.equals("end_date") ? "end_time" : "start_time");
                return v + (t == null ? "" : " " + t);
            }
        }
        return "";
    }

    static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Long num(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) {
            return null;
        }
        try {
            return Math.round(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int parse(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
