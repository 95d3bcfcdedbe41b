/* Stand-in server (not the real backend): its in-memory store. Each table is a list of rows; a row
 * is a map serialised as it is, so its keys are the field names of the app's beans. The catalogue
 * an administrator would enter is loaded from standin-data.json ({"table": [rows]}). */
package com.ralvazo.poem.server;

import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {

    public final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    /** Uploaded files by uuid. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    Store() {
        load("/standin-data.json");
    }

    /** Adds the tables of a data file on the class path ({"table": [rows]}) to the store. */
    public synchronized void load(String resource) {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, Object>>> data = StandInServer.GSON.fromJson(in,
                    new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
            for (Map.Entry<String, List<Map<String, Object>>> e : data.entrySet()) {
                table(e.getKey()).addAll(e.getValue());
            }
        } catch (Exception e) {
            throw new IllegalStateException(resource + ": " + e, e);
        }
    }

    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds the row with the next free id (unless it has one) and returns it. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        List<Map<String, Object>> t = table(table);
        if (!row.containsKey("id")) {
            long max = 0;
            for (Map<String, Object> r : t) max = Math.max(max, num(r.get("id")));
            row.put("id", max + 1);
        }
        t.add(row);
        return row;
    }

    /** The row of that id, or null. */
    public synchronized Map<String, Object> find(String table, long id) {
        for (Map<String, Object> r : table(table)) if (num(r.get("id")) == id) return r;
        return null;
    }

    /** The row of that id; refused with the message when there is none. */
    public Map<String, Object> need(String table, long id, String message) {
        Map<String, Object> r = find(table, id);
        if (r == null) throw new StandInServer.Refusal(message);
        return r;
    }

    public synchronized List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
        return table(table).stream().filter(p).collect(Collectors.toList());
    }

    /** A row from key-value pairs, in order. */
    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A number from a row's value (Long, Double or String); 0 for anything else. */
    public static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof String) {
            try {
                return (long) Double.parseDouble((String) o);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** A page of a list: {listKey: rows, totalPages, page, total}; an empty list has totalPages 1. */
    public static Map<String, Object> page(List<?> all, Request r, String listKey) {
        int rows = Math.max(1, r.getInt("rows", 10));
        int page = Math.max(1, r.getInt("page", 1));
        int totalPages = Math.max(1, (all.size() + rows - 1) / rows);
        int from = Math.min(all.size(), (page - 1) * rows);
        return row(listKey, new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows))),
                "totalPages", totalPages, "page", page, "total", all.size());
    }
}
