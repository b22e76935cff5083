/*
 * Holds one movie's fields, copied from a JSON object at construction and read through getters.
 */
package com.milerix.ultra.models;

import org.json.JSONObject;

/** A movie of the catalogue: name, category, description and poster URL (null when none). */
public class MovieModel {
    String name;
    String category;
    String description;
    String poster;

    public MovieModel(JSONObject o) {
        name = o.optString("name");
        category = o.optString("category");
        description = o.optString("description");
        // The other fields fall back to an empty string, but a missing poster key leaves null, so
        // readers must check it before loading an image.
        poster = o.optString("poster", null);
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public String getDescription() { return description; }

    public String getPoster() { return poster; }
}
