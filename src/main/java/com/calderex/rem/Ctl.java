/*
 * Applies a remote control JSON. A nonzero "maint" shows a blocking maintenance dialog, and "f_"
 * flags hide sections of the home screen. run applies the copy cached under "j" in the "mv_ctl"
 * prefs straight away, then starts a Fetcher that downloads, caches and re-applies a newer copy.
 * mark and fresh share the "ok_uid" and "ok_t" keys in the same prefs, so a recent full load by
 * the same user can skip loading.
 */
package com.calderex.rem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.models.EPGChannel;
import com.milerix.ultra.models.MovieModel;
import com.milerix.ultra.models.SeriesModel;
import com.calderex.loadbar.LoadBar;

import io.realm.Realm;

import org.json.JSONObject;

public class Ctl {

	/**
	 * Static, so the cached and fetched configs cannot stack two maintenance dialogs in one
	 * process.
	 */
	public static boolean shown;

	public static void apply(final Activity a, String json) {
		try {
			if (json == null || json.length() == 0) {
				return;
			}
			JSONObject o = new JSONObject(json);
			// The maintenance check runs for any activity. Section hiding runs only when the class
			// name contains HomeActivity.
			if (o.optInt("maint", 0) != 0) {
				maint(a, o.optString("maint_msg", "Vista TV is being updated. Please try again soon."));
			}
			if (a.getClass()
					 .getName()
					 .contains("HomeActivity")) {
				// For example, {"f_live":0} hides ly_live.
				hid(a, o, "live", "ly_live");
				hid(a, o, "movies", "ly_movie");
				hid(a, o, "series", "ly_series");
				hid(a, o, "catchup", "mv_catch");
				hid(a, o, "sports", "mv_sport");
			}
		} catch (Throwable ignored) {
		}
	}

	// Skips loading when the same user loaded all data within the last six hours
	public static boolean fresh(BaseActivity a) {
		// Every check below must pass. Any failure returns false, and the caller then loads
		// normally.
		try {
			if (!a.getClass()
					  .getName()
					  .contains("MainActivity")) {
				return false;
			}
			SharedPreferences sp = a.getSharedPreferences("mv_ctl", Context.MODE_PRIVATE);
			String uid = sp.getString("ok_uid", "");
			if (a.user_id == null || !uid.equals(a.user_id)) {
				return false;
			}
			long t = sp.getLong("ok_t", 0);
			long age = System.currentTimeMillis() - t;
			// A negative age, which means the clock went backwards, also counts as stale.
			if (age < 0 || age >= 21600000L) {
				return false;
			}
			Realm r = a.realm;
			if (r == null) {
				return false;
			}
			// Each of the three tables must hold at least one row.
			if (r.where(MovieModel.class)
					 .count() <= 0) {
				return false;
			}
			if (r.where(SeriesModel.class)
					 .count() <= 0) {
				return false;
			}
			if (r.where(EPGChannel.class)
					 .count() <= 0) {
				return false;
			}

			LoadBar.finish(a);
			// DelayedOpen runs one second later on the main looper, and true is returned at once.
			new Handler(Looper.getMainLooper()).postDelayed(new DelayedOpen(a), 1000L);
			return true;
		} catch (Throwable ignored) {
		}
		return false;
	}

	public static void hid(Activity a, JSONObject o, String flag, String id) {
		try {
			// A missing flag defaults to 1, so a section stays visible unless its flag is exactly
			// 0.
			if (o.optInt("f_" + flag, 1) != 0) {
				return;
			}
			// Names starting with "mv_" are view tags, others are resource ids
			android.view.View v;
			if (id.startsWith("mv_")) {
				v = a.getWindow()
						.getDecorView()
						.findViewWithTag(id);
			} else {
				int resId = a.getResources()
						.getIdentifier(id, "id", a.getPackageName());
				// getIdentifier returns 0 when no such id exists.
				if (resId == 0) {
					return;
				}
				v = a.findViewById(resId);
			}
			if (v != null) {
				v.setVisibility(android.view.View.GONE);
			}
		} catch (Throwable ignored) {
		}
	}

	public static void maint(Activity a, String msg) {
		try {
			if (shown) {
				return;
			}
			shown = true;
			new AlertDialog.Builder(a).setTitle("Maintenance")
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton("Exit", new ExitClickListener(a))
					.show();
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Call this after a full load. When user_id is null nothing is written, so fresh keeps
	 * returning false.
	 */
	public static void mark(BaseActivity a) {
		try {
			if (a.user_id != null) {
				a.getSharedPreferences("mv_ctl", Context.MODE_PRIVATE)
						.edit()
						.putString("ok_uid", a.user_id)
						.putLong("ok_t", System.currentTimeMillis())
						.apply();
			}
		} catch (Throwable ignored) {
		}
	}

	public static void run(Activity a) {
		try {

			// On first launch the cache is empty, and apply returns without doing anything.
			Ctl.apply(a, a.getSharedPreferences("mv_ctl", Context.MODE_PRIVATE)
					.getString("j", ""));
			new Thread(new Fetcher(a)).start();
		} catch (Throwable ignored) {
		}
	}

}
