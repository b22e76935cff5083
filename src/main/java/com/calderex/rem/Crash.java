/*
 * Reports the previous run's crash to the user once per process. init chains a CrashHandler in
 * front of the current default handler, and that handler writes last_crash.txt. show reads and
 * deletes that file and, on API 30 and later, adds the latest system exit record if it has not
 * been seen yet. It then shows a styled dialog only when something was collected. Every failure is
 * swallowed, so reporting never breaks startup.
 */
package com.calderex.rem;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.calderex.hero.Hero;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class Crash {

	/**
	 * This flag is static and is set before any work, so show runs at most once per process, even
	 * if that first run throws.
	 */
	static boolean done;

	public static void init(Application app) {
		try {
			Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
			// The previous handler is passed in, so crashes still reach it after the file is
			// written.
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(old, app));
		} catch (Throwable ignored) {
		}
	}

	public static void show(final Activity a) {

		if (done) {
			return;
		}
		done = true;

		try {

			StringBuilder sb = new StringBuilder();
			File f = new File(a.getFilesDir(), "last_crash.txt");
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				String s = Hero.slurp(fis);
				// The file is deleted after it is read, so each crash is reported only once.
				f.delete();
				if (s.length() > 700) {
					s = s.substring(0, 700);
				}
				sb.append("CRASH:\n")
						.append(s);
			}

			// Report an abnormal exit recorded by the system that has not been reported yet
			if (Build.VERSION.SDK_INT >= 30) {
				ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
				// Asks for at most one exit record, the most recent one.
				List<ApplicationExitInfo> list = am.getHistoricalProcessExitReasons(null, 0, 1);
				if (!list.isEmpty()) {
					ApplicationExitInfo ex = list.get(0);
					long ts = ex.getTimestamp();
					SharedPreferences sp = Rem.sp(a);
					long lastSeen = sp.getLong("exit_ts", 0);
					// The timestamp is stored before the reason filter runs, so a filtered-out
					// exit is also marked as seen and never checked again.
					if (ts > lastSeen) {
						sp.edit()
								.putLong("exit_ts", ts)
								.apply();
						int reason = ex.getReason();
						// Only reasons inside this constant range, except a permission change, are
						// appended to the report.
						if (reason >= ApplicationExitInfo.REASON_LOW_MEMORY && reason <= ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE
								&& reason != ApplicationExitInfo.REASON_PERMISSION_CHANGE) {
							sb.append("\n\n")
									.append("EXIT reason=")
									.append(reason)
									.append(" ")
									.append(ex.getDescription());
						}
					}
				}
			}

			// Nothing was collected, so no dialog is shown.
			if (sb.length() == 0) {
				return;
			}

			AlertDialog.Builder db = new AlertDialog.Builder(a);
			db.setTitle("Vista TV was interrupted");
			String s = sb.toString();
			// The 600 cap applies to the combined text. For example, "CRASH:\n" (7 chars) plus a
			// 700-char crash gives 707 chars, so the exit part is cut off entirely.
			if (s.length() > 600) {
				s = s.substring(0, 600);
			}
			db.setMessage("The app closed unexpectedly last time. Please open it again. If this keeps happening, send a screenshot of this message to support.\n\nSupport info:\n" + s);
			db.setPositiveButton("OK", null);
			AlertDialog dialog = db.create();
			Fx.style(dialog);
			dialog.show();

		} catch (Throwable ignored) {
		}

	}

}
