/*
 * Holds one process-wide loading text that any thread may set or clear; volatile makes a write
 * visible to readers on other threads.
 */
package com.calderex.loadbar;

/** Loading text that a data loader sets; it replaces LoadBar's phase text while non-null. */
public class Cnt {
    static volatile String text;

    public static String text() { return text; }

    public static void set(String s) { text = s; }
}
