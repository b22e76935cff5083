/*
 * Starts the panel script once per JVM, or uses the one named by -Dpanel.url. It routes every
 * https request for the portal hosts to that server through a JVM-wide URL handler, and drives the
 * Robolectric main looper while the app's background threads work. The shared state lives in
 * system properties. panel.url is the server's base address, read on each connection, and
 * panel.data is the JSON file the script serves from. data rewrites that file and reports reads
 * the log the script keeps beside it, so route must run before either. next and home chain
 * activity starts the way a user moves through screens.
 */
package com.marvel4k.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test and start harness, not app code: runs the panel stand-in (stubs/panel) once per JVM, or uses the one
 * given as -Dpanel.url, and routes the app's fixed https://portal.*.example hosts to it. Other https hosts
 * are unknown, as they are on this network-less machine.
 */
public final class Panel {

    /**
     * When no server is given, the script gets a fresh data file and port 0, and the first line it
     * prints is taken as its base URL. A shutdown hook stops the process when the JVM exits.
     */
    public static void route() throws IOException {
        if (System.getProperty("panel.url") == null) {
            Path data = Files.createTempFile("panel", ".json");
            Files.writeString(data, "{}");
            Process p = new ProcessBuilder("python3", "stubs/panel/panel.py", data.toString(), "0")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String url = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            System.setProperty("panel.data", data.toString());
            System.setProperty("panel.url", url);
        }
        try {
            // The JDK accepts only one factory per JVM and throws an Error on the second call,
            // which is why the call is caught.
            URL.setURLStreamHandlerFactory(new Routes());
        } catch (Error alreadySet) {
            // one factory per JVM: the first test's stays, and reads panel.url on every call
        }
    }

    /** Replaces what the panel's operator keeps in its data file. */
    public static void data(String json) throws IOException {
        // Replaces the whole file, so requests made after this call see only the new JSON.
        Files.writeString(Path.of(System.getProperty("panel.data")), json);
    }

    public static String reports() throws IOException {
        // The script logs reports to the data path with ".reports.log" added. Before the first
        // report the method returns an empty string.
        Path log = Path.of(System.getProperty("panel.data") + ".reports.log");
        return Files.exists(log) ? Files.readString(log) : "";
    }

    /** Runs the main looper until the condition holds, while the app's background threads work; at most 10 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s. On timeout it returns quietly, and the caller's
        // next assertion fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
    }

    /** Runs the app's clock with the wall clock, 20 ms a step, until the condition holds; at most the given ms. */
    public static void run(BooleanSupplier done, int ms) throws InterruptedException {
        // Makes ms/20 steps, checking the condition before each one. For example, 2000 gives up to
        // 100 steps, each moving the app clock 20 ms and sleeping 20 ms of real time.
        for (int i = 0; i < ms / 20 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the app's clock until the screen starts another, at most 10 s, and opens that one. */
    public static Activity next(Activity a) throws Exception {
        Intent[] next = {null};
        // If nothing starts within 10 s, next[0] stays null and the following line throws a
        // NullPointerException.
        run(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
        // The activity class is loaded from the intent's component name and built with that same
        // intent, so its extras arrive.
        return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
    }

    /** Home, after the launcher has loaded the data file's catalogue for its user; no notice comes up over it. */
    public static HomeActivity home() throws Exception {
        route();
        // The "notice" key is removed so that no notice dialog opens over Home.
        JSONObject panel = new JSONObject(Files.readString(Path.of("stubs/panel/data.json")));
        panel.remove("notice");
        data(panel.toString());
        // With a user_id stored, the launcher skips sign-in and goes straight to loading the
        // catalogue.
        RuntimeEnvironment.getApplication().getSharedPreferences("marvel_prefs", 0).edit().putString("user_id", "1001").apply();
        return (HomeActivity) next(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static final class Routes implements URLStreamHandlerFactory {
        @Override public URLStreamHandler createURLStreamHandler(String protocol) {
            // Returning null for other protocols lets the JDK use its own handlers for them.
            return "https".equals(protocol) ? new Route() : null;
        }
    }

    static final class Route extends URLStreamHandler {
        @Override protected URLConnection openConnection(URL u) throws IOException {
            String base = System.getProperty("panel.url");
            // The host must be "portal", at most one dot-separated label, then ".example". A host
            // with two labels in between, or any other host, gets UnknownHostException.
            if (base == null || !u.getHost().matches("portal(\\.[\\w-]+)?\\.example")) throw new UnknownHostException(u.getHost());
            // getFile keeps the path and query, so only the scheme, host and port are swapped for
            // the server's.
            return new URL(base + u.getFile()).openConnection();
        }
    }
}
