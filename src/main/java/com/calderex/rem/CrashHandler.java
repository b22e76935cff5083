/*
 * Writes a crash summary to last_crash.txt, overwriting any earlier one, and then forwards the
 * crash to the handler it replaced. The summary holds the thread name, the root cause with its top
 * frame, and the full stack trace of the original throwable.
 */
package com.calderex.rem;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	Thread.UncaughtExceptionHandler parent;

	Context context;

	public CrashHandler(Thread.UncaughtExceptionHandler parent, Context context) {
		this.parent = parent;
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(t.getName())
					.append("\n");
			// Walk down to the root cause, at most 20 levels deep
			Throwable last = e;
			Throwable cause;
			int guard = 0;
			// The guard also stops a cyclic cause chain from looping forever.
			while ((cause = last.getCause()) != null && guard < 20) {
				guard++;
				last = cause;
			}
			sb.append("ROOT: ")
					.append(last.toString());
			StackTraceElement[] els = last.getStackTrace();
			if (els.length != 0) {
				StackTraceElement el = els[0];
				sb.append(" @ ")
						.append(el.toString());
			}
			// The full trace is of e, not of the root cause, so every wrapping layer is kept.
			sb.append("\n")
					.append(Log.getStackTraceString(e));
			File f = new File(context.getFilesDir(), "last_crash.txt");
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(sb.toString().getBytes("UTF-8"));
			fos.close();
		} catch (Throwable ignored) {
		}

		// This runs even when writing failed, so the previous handler sees every crash.
		if (parent != null) {
			parent.uncaughtException(t, e);
		}
	}

}
