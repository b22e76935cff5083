/*
 * Reads an input stream to its end into memory and decodes the bytes as UTF-8 text, closing the
 * stream even when reading fails.
 */
package com.calderex.hero;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Hero {
    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String slurp(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Stops at end of stream, where read returns -1; with a non-empty buffer, read never
            // returns 0.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
