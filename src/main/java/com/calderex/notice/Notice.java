package com.calderex.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.milerix.ultra.helper.PreferenceHelper;
import com.calderex.rem.Gox;

import org.json.JSONObject;

/** Server notice dialog, plus the activity lifecycle hooks that attach the
 *  overlays and buttons to the matching screens. */
public class Notice {
    /**
     * Process-wide flag, set on the first Home resume so the notice fetch runs at most once per
     * process.
     */
    public static boolean shown;

    /** Sets up crash handling and the guard, then registers the lifecycle hooks. */
    public static void install(Application app) {
        // Only the lifecycle registration is inside the try; a throwable from these two calls
        // reaches the caller.
        com.calderex.rem.Crash.init(app);
        com.calderex.rem.Guard.on();
        try {
            app.registerActivityLifecycleCallbacks(new Life());
        } catch (Throwable t) { /* never destabilise the app */ }
    }

    /**
     * Every callback except onActivityResumed is empty, so the hooks run again on each return to a
     * screen, not just on creation.
     */
    public static final class Life implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle b) {}
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityResumed(Activity a) {
            try {
                com.calderex.rem.Crash.show(a);
                com.calderex.rem.Qk.resume(a);
                Intent in = a.getIntent();
                if (in != null) {
                    String mv = in.getStringExtra("mvl");
                    if (mv != null) {
                        // Removing the extra stops later resumes of the same activity, which keep
                        // the same Intent, from reading the link again.
                        in.removeExtra("mvl"); // fire once
                        // An empty extra is consumed but stores nothing, so a pending link from
                        // earlier is left in place.
                        if (mv.length() != 0) com.calderex.rem.Mvp.pend = mv;
                    }
                }
                // These are substring checks, not equality, so a name like "LivePlayer" matches
                // the Player/Live branch once and a name holding both "Main" and "Home" runs both
                // branches.
                String cn = a.getClass().getSimpleName();
                if (cn.contains("Sport")) com.calderex.rem.Imm.go(a);
                if (cn.contains("Main")) com.calderex.loadbar.LoadBar.attach(a);
                if (cn.contains("Home")) {
                    com.calderex.rem.Mvp.ask(a);
                    com.calderex.rem.CatchBtn.attach(a);
                    // A link stored by any screen's intent waits in Mvp.pend until some Home
                    // screen resumes; it is then opened exactly as a notice button would open it.
                    String pn = com.calderex.rem.Mvp.pend;
                    if (pn != null) {
                        com.calderex.rem.Mvp.pend = null;      // consume on Home only
                        new Open(a, pn).onClick(null, 0);
                    }
                }
                // Free trial button on the login and playlist screens.
                if (cn.contains("Login") || cn.contains("Playlist")) com.calderex.trial.TrialBtn.attach(a);
                // Player screens: speed overlay and report hook.
                if (cn.contains("Player") || cn.contains("Live")) {
                    com.calderex.netspeed.NetSpeed.attach(a);
                    com.calderex.report.Rp.attach(a);
                }
                // Server notice: checked once per run, on the first Home screen.
                if (!shown && cn.contains("Home")) {
                    // The flag is set before the fetch starts, so a failed or empty fetch is not
                    // retried on later Home resumes.
                    shown = true;
                    check(a);
                }
            } catch (Throwable t) { /* never destabilise the app */ }
        }
        @Override public void onActivityPaused(Activity a) {}
        @Override public void onActivityStopped(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        @Override public void onActivityDestroyed(Activity a) {}
    }

    /** Fetches the current server notice on a background thread and shows it
     *  unless it was already shown and is not marked to repeat. */
    public static void check(Activity a) {
        try {
            // The request runs on its own thread because Android forbids network calls on the main
            // thread.
            new Thread(new Fetch(a)).start();
        } catch (Throwable t) { /* never interrupt the app */ }
    }

    /**
     * Results only reach the screen through Show on the UI thread; every failure, from the network
     * to a JSON parse error, ends silently in the catch.
     */
    public static final class Fetch implements Runnable {
        public final Activity a;
        public Fetch(Activity a) { this.a = a; }

        @Override public void run() {
            java.net.HttpURLConnection c = null;
            try {
                // The notice lookup is keyed on the app version code and the device MAC.
                // A missing MAC is sent as an empty value; the request still goes out.
                String raw = new PreferenceHelper(a).getSharedPreferenceMacAddress();
                if (raw == null) raw = "";
                StringBuilder url = new StringBuilder("https://portal.streambox.example/api/appnotice.php?v=");
                // If the package lookup fails, a fixed placeholder version is sent so the query
                // still has its v parameter.
                try { url.append(a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode); }
                catch (Throwable ignored) { url.append("999999"); }
                url.append("&mac=").append(java.net.URLEncoder.encode(raw, "UTF-8"));

                c = (java.net.HttpURLConnection) new java.net.URL(url.toString()).openConnection();
            c.setConnectTimeout(8000); c.setReadTimeout(8000);
            c.setRequestProperty("User-Agent", "StreamBox-App");
            java.io.InputStream in = c.getInputStream();
            StringBuilder sb = new StringBuilder();
            java.util.Scanner s = new java.util.Scanner(in, "UTF-8");
            // The \A delimiter makes the whole body one token, so a single next() reads the full
            // response; an empty body leaves blob empty and the JSONObject constructor throws into
            // the catch.
            s.useDelimiter("\\A");
            if (s.hasNext()) sb.append(s.next());
            s.close();
            String blob = sb.toString(); // {"id":N,"repeat":0|1,...} | {}
            JSONObject root = new JSONObject(blob);
            int repeat = root.optInt("repeat", 0);
            int nid = root.optInt("id", 0);
            // Because ids of zero or less stop here, the stored default of 0 from lastId can never
            // match a live notice.
            if (nid <= 0) return;                 // no live notice this run
            // Example: repeat 0 and id 7 with 7 stored skips the dialog; id 8 shows it; repeat 1
            // shows it on every run whatever is stored.
            if (repeat != 0 || nid != lastId(a)) {
                // The raw JSON string is passed on and parsed again in Show, which needs the UI
                // thread for the dialog.
                a.runOnUiThread(new Show(a, blob, nid, repeat));
            }
            } catch (Throwable t) { /* no endpoint/no notice/no internet: stay quiet, never crash */ }
            finally { if (c != null) c.disconnect(); }
        }
    }

    /**
     * Shows a single notice from the JSON blob and then records its id unless the notice repeats.
     */
    public static final class Show implements Runnable {
        final Activity activity; final String json; final int id; final int rep;
        public Show(Activity a, String j, int id, int rep) { activity = a; json = j; this.id = id; this.rep = rep; }

        @Override public void run() {
            try {
                if (activity.isFinishing()) return;
                JSONObject root = new JSONObject(json);
                String title = root.optString("title", "");
                String message = root.optString("message", "");
                String icon = root.optString("icon", "");
                String btnText = root.optString("btn_text", "");
                String btnLink = root.optString("btn_link", "");
                String imageUrl = root.optString("image", "");
                String price = root.optString("amount", "");
                String currency = root.optString("currency", "");
                String priceText = "";
                // Example: amount "5" and currency "EUR" give "💰 5 EUR". An empty amount hides the
                // price row even when a currency is set.
                if (price.length() != 0) priceText = "💰 " + price + " " + currency;
                // The message is treated as HTML, so tags in it style the text instead of
                // appearing literally.
                Spanned spanned = Html.fromHtml(message);

                // A result of 0 means the app has no layout of that name, and the plain
                // AlertDialog branch below is used instead.
                int lid = lid(activity, "marvel_notice");
                if (lid != 0) {
                    View view = LayoutInflater.from(activity).inflate(lid, null);
                    ((TextView) view.findViewById(vid(activity, "marvel_n_title"))).setText(title);
                    View iv = view.findViewById(vid(activity, "marvel_n_icon"));
                    if (iv != null) {
                        ((TextView) iv).setText(icon);
                        // The icon text is set even when empty; an empty icon then hides the view
                        // so it takes no space.
                        if (icon.length() == 0) iv.setVisibility(View.GONE);
                    }
                    ((TextView) view.findViewById(vid(activity, "marvel_n_msg"))).setText(spanned);
                    TextView priceView = view.findViewById(vid(activity, "marvel_n_price"));
                    if (priceText.length() != 0) { priceView.setText(priceText); priceView.setVisibility(View.VISIBLE); }
                    else priceView.setVisibility(View.GONE);

                    // notice image - shown only when set; tapping it opens the image URL
                    ImageView imageView = view.findViewById(vid(activity, "marvel_n_img"));
                    // The hint view is shown only together with the image, so both appear or
                    // neither does.
                    if (imageUrl.length() != 0) {
                        imageView.setVisibility(View.VISIBLE);
                        Glide.with((Context) activity).load(imageUrl).into(imageView);
                        imageView.setOnClickListener(new OpenImage(activity, imageUrl));
                        view.findViewById(vid(activity, "marvel_n_imghint")).setVisibility(View.VISIBLE);
                    } else imageView.setVisibility(View.GONE);

                    // Cancelable, so back or an outside tap closes the dialog as well as Continue.
                    final Dialog nd = new AlertDialog.Builder(activity).setView(view).setCancelable(true).create();
                    Window win = nd.getWindow();
                    // Transparent window background so only the layout's own background shows.
                    if (win != null) win.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
                    view.findViewById(vid(activity, "marvel_n_continue")).setOnClickListener(new Dismiss(nd));
                    // The action button needs both a label and a link; if either is missing it
                    // keeps the layout's own visibility.
                    if (btnText.length() != 0 && btnLink.length() != 0) {
                        TextView actionView = view.findViewById(vid(activity, "marvel_n_action"));
                        actionView.setText(btnText); actionView.setVisibility(View.VISIBLE);
                        actionView.setOnClickListener(new Act(activity, btnLink, nd));
                    }
                    nd.show();
                    Window w = nd.getWindow();
                    // Dialog width: 90% of the screen, at most 560dp.
                    if (w != null) {
                        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                        // Example: a 1080 px wide screen at density 2.0 gives maxW 1120 and w2
                        // 972, so 972 is used; at 1920 px and density 1.5, maxW 840 beats w2 1728.
                        int maxW = (int) (560 * dm.density), w2 = (int) (dm.widthPixels * 0.9f);
                        w.setLayout(w2 > maxW ? maxW : w2,
                                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // Initial focus on Continue for remote control navigation.
                    View cont = nd.findViewById(vid(activity, "marvel_n_continue"));
                    if (cont != null) cont.requestFocus();
                } else {
                    // Fallback when the custom layout is missing. A button with a null listener
                    // still closes an AlertDialog, so Continue needs no handler.
                    AlertDialog.Builder b = new AlertDialog.Builder(activity)
                            .setTitle(title).setMessage(spanned).setCancelable(true)
                            .setPositiveButton("Continue", null);
                    if (btnText.length() != 0 && btnLink.length() != 0)
                        b.setNeutralButton(btnText, new Open(activity, btnLink));
                    b.show();
                }
                // Reached only after the dialog was shown without a throwable, so a notice that
                // failed to build is offered again on the next run.
                if (rep == 0) setLastId(activity, id);
            } catch (Throwable t) { /* never break on a mis-sent notice */ }
        }
    }

    // Id of the last shown notice, used to skip notices that don't repeat.
    public static int lastId(Context c) {
        // Returns 0 when nothing is stored or the read fails; live ids are always above 0, so 0
        // never hides one.
        try { return c.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE).getInt("notice_last_id", 0); }
        catch (Throwable t) { return 0; }
    }
    public static void setLastId(Context c, int id) {
        try { c.getSharedPreferences("marvel_prefs", Context.MODE_PRIVATE)
                .edit().putInt("notice_last_id", id).apply(); } catch (Throwable ignored) {}
    }

    // Resolve layout and view ids by name at runtime.
    public static int lid(Context c, String n) { try { return c.getResources().getIdentifier(n, "layout", c.getPackageName()); } catch (Throwable t) { return 0; } }
    /**
     * Returns 0 for an unknown name; findViewById(0) then yields null.
     */
    public static int vid(Context c, String n) { try { return c.getResources().getIdentifier(n, "id", c.getPackageName()); } catch (Throwable t) { return 0; } }

    /**
     * The DialogInterface and button arguments are ignored, which lets Life and Act call
     * onClick(null, 0) directly.
     */
    public static final class Open implements DialogInterface.OnClickListener {
        final Context c; final String u;
        public Open(Context c, String u) { this.c = c; this.u = u; }
        @Override public void onClick(DialogInterface d, int w) {
            try {
                // mv://sports opens the sports list.
                if (u.startsWith("mv://sports")) {
                    Intent in = new Intent(c, com.renvavo.niceibo.activity.aaaaaaaaaaSportList.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(in);
                    return;
                }
                // mv://play/<first>/<second> starts playback through Gox.
                if (u.startsWith("mv://play/")) {
                    String rest = u.substring("mv://play/".length());
                    String[] sep = rest.split("/");
                    new Gox(c, sep[0], sep[1]).run();
                    return;
                }
            } catch (Throwable ignored) { return; }
            try {
                Intent in = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(u));
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(in);
            } catch (Throwable ignored) {}
        }
    }

    // Closes the notice dialog.
    public static final class Dismiss implements View.OnClickListener {
        final Dialog dlg;
        public Dismiss(Dialog d) { dlg = d; }
        @Override public void onClick(View v) { try { dlg.dismiss(); } catch (Throwable ignored) {} }
    }

    // image tap → open the image URL in the browser
    public static final class OpenImage implements View.OnClickListener {
        final Context c; final String u;
        public OpenImage(Context c, String u) { this.c = c; this.u = u; }
        @Override public void onClick(View v) {
            try {
                Intent in = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(u));
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(in);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Runs the link through Open and then closes the dialog. Open catches its own throwables, so
     * dismiss is still reached when the link fails to open.
     */
    public static final class Act implements View.OnClickListener {
        final Context c; final String u; final Dialog dlg;
        public Act(Context c, String u, Dialog d) { this.c = c; this.u = u; dlg = d; }
        @Override public void onClick(View v) {
            try {
                // Open handles mv:// links as well as web links.
                new Open(c, u).onClick(null, 0);
                dlg.dismiss();
            } catch (Throwable ignored) {}
        }
    }
}
