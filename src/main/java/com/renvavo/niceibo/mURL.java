/*
 * Holds shared static values: a panel base address, a helper that prefixes paths with it, seven
 * colour ints and a web link.
 */
package com.renvavo.niceibo;

import android.graphics.Color;

public class mURL {

    public static String mPanelURL = "https://"+"portal."+"streamhub"+".example/";

    /**
     * Plain concatenation: mPanelURL ends in a slash, so "login" appends cleanly, while "/login"
     * would give a double slash.
     */
    public static String mBaseURl(String url){
        return mPanelURL+url;
    }

    /**
     * These colours are parsed once, when the class loads.
     */
    public static int color_a = Color.parseColor("#B6B6B6");
    public static int color_b = Color.parseColor("#D83159");
    public static int color_c = Color.parseColor("#1782AC");
    public static int color_d = Color.parseColor("#19830D");
    public static int color_e = Color.parseColor("#9F7E0A");
    public static int color_f = Color.parseColor("#900A9F");
    public static int color_g = Color.parseColor("#6D9809");

    public static String weblink="https://streamhub.example";

}
