/*
 * Runs off the UI thread. It downloads the control JSON with 8-second timeouts, checks that it
 * parses, stores it under "j", and passes it to ApplyOnUi on the UI thread. Any failure leaves the
 * previously cached copy in place.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class Fetcher implements Runnable {

	Activity activity;

	public Fetcher(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL("https://portal.vistatv.example/api/mv_control.php").openConnection();
			c.setConnectTimeout(8000);
			c.setReadTimeout(8000);
			c.setRequestProperty("User-Agent", "VistaTV-App");

			InputStream in = c.getInputStream();
			// The "\\A" delimiter reads the whole stream as one token. An empty body makes hasNext
			// false, so nothing is stored.
			Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
			if (sc.hasNext()) {
				String body = sc.next();

				// Throws on malformed JSON, so nothing invalid is stored
				new JSONObject(body);

				activity.getSharedPreferences("mv_ctl", Context.MODE_PRIVATE)
						.edit()
						.putString("j", body)
						.apply();
				activity.runOnUiThread(new ApplyOnUi(activity, body));
			}
		} catch (Throwable ignored) {
		} finally {
			// This runs on both success and failure.
			if (c != null) c.disconnect();
		}
	}

}
