/*
 * Reads a field by name through reflection, private ones included, and answers null on any
 * failure.
 */
package com.calderex.net;

import java.lang.reflect.Field;

/** Reads a declared field by reflection; null when it cannot be read. */
public class Keep {
    public static Object field(Object o, String name) {
        try {
            // Only fields declared on the object's own class are found, not inherited ones; a
            // missing name lands in the catch.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Throwable t) { return null; }
    }
}
