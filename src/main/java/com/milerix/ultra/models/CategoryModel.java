/*
 * Holds a category's kind and name, copied once from a JSON object.
 */
package com.milerix.ultra.models;

import org.json.JSONObject;

/** A section's category: its kind (live, movies or series) and name. */
public class CategoryModel {
    String kind;
    String name;

    public CategoryModel(JSONObject o) {
        // A missing key leaves an empty string, not null.
        kind = o.optString("kind");
        name = o.optString("name");
    }

    public String getKind() { return kind; }

    public String getName() { return name; }
}
