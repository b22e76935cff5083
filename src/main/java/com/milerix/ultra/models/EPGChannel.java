/*
 * Holds one channel's name, category and listings, copied from a JSON object at construction.
 */
package com.milerix.ultra.models;

import org.json.JSONObject;

/** A live channel: its name, category and programmes (the panel's JSON array, as text). */
public class EPGChannel {
    String name;
    String category;
    String epg;

    public EPGChannel(JSONObject o) {
        name = o.optString("name");
        category = o.optString("category");
        // The default [] keeps a channel without listings parseable as an empty JSON array.
        epg = o.optString("epg", "[]");
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public String getEpg() { return epg; }
}
