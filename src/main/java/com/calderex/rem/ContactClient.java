package com.calderex.rem;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvavo.niceibo.mURL;

public class ContactClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {



			// Portal pages and the hub's own pages stay inside the WebView; returning false lets it load them.
			if (url.startsWith("https://portal.vistatv.example/") || url.startsWith(mURL.mPanelURL)) {
			return false;
		}


		// Any other link is handed to an external app
		try {
			Uri webPage = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
			// Needed because the view's context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext()
					.startActivity(intent);
			return true;
		} catch (Throwable t) {
			// Still true, so the WebView never loads a link no app could open.
			return true;
		}

	}

}
