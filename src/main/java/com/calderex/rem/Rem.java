/*
 * Keeps programme reminders in the private "marvel_prefs" preferences under "rem_list", as JSON
 * text that is parsed fresh on every read and rewritten whole on every change. A reminder is found
 * by channel and start together; hasTitle matches title and start instead. The same preferences
 * hold the lead time and flags used elsewhere, such as "dp_tip" and "sleep_at".
 */
package com.calderex.rem;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/** Programme reminders, saved in marvel_prefs as a JSON array of {ch, title, start, stop}. */
public class Rem {

    public static SharedPreferences sp(Context c) {
        return c.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE);
    }

    public static long nowSec() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Minutes before the start at which a reminder falls due. */
    public static int lead(Context c) {
        // Defaults to 1, so with nothing saved a reminder falls due one minute before its start.
        return sp(c).getInt("rem_lead", 1);
    }

    public static JSONArray list(Context c) {
        // Unreadable saved text yields an empty list instead of an exception.
        try { return new JSONArray(sp(c).getString("rem_list", "[]")); }
        catch (Throwable t) { return new JSONArray(); }
    }

    public static boolean has(Context c, String channel, long start) {
        return find(list(c), "ch", channel, start) >= 0;
    }

    public static boolean hasTitle(Context c, String title, long start) {
        return find(list(c), "title", title, start) >= 0;
    }

    /**
     * Returns the index of the first entry whose start and the named field both match, or -1;
     * entries that are not objects are skipped, and a missing field reads as "".
     */
    static int find(JSONArray l, String field, String value, long start) {
        for (int i = 0; i < l.length(); i++) {
            JSONObject r = l.optJSONObject(i);
            if (r != null && r.optLong("start") == start && r.optString(field).equals(value)) return i;
        }
        return -1;
    }

    public static void add(Context c, String channel, String title, long start, long stop) {
        try {
            JSONArray l = list(c);
            // There is no duplicate check: adding the same channel and start twice stores two
            // entries, and remove drops only the first.
            l.put(new JSONObject().put("ch", channel).put("title", title).put("start", start).put("stop", stop));
            sp(c).edit().putString("rem_list", l.toString()).apply();
        } catch (Throwable ignored) {}
    }

    public static void remove(Context c, String channel, long start) {
        JSONArray l = list(c);
        // Only the first match is removed, and a missing reminder leaves the stored text
        // unchanged.
        int i = find(l, "ch", channel, start);
        if (i < 0) return;
        l.remove(i);
        sp(c).edit().putString("rem_list", l.toString()).apply();
    }
}
