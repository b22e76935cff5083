/*
 * Copies one programme's fields from a JSON object at construction and exposes them read-only.
 */
package com.milerix.ultra.models;

import org.json.JSONObject;

/** One programme of a channel's listings, as the panel sends it (title in Base64, times in epoch seconds). */
public class CatchUpEpg {
    String title;
    long start_timestamp;
    long stop_timestamp;

    public CatchUpEpg(JSONObject o) {
        // Missing keys give an empty title and 0 times. The title stays as sent, and
        // Utils.decode64String can turn it into text.
        title = o.optString("title");
        start_timestamp = o.optLong("start_timestamp");
        stop_timestamp = o.optLong("stop_timestamp");
    }

    public String getTitle() { return title; }

    public long getStart_timestamp() { return start_timestamp; }

    public long getStop_timestamp() { return stop_timestamp; }
}
