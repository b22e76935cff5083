/*
 * Shows one page in a full-screen WebView whose navigation is handled by ContactClient; the page
 * path comes from the intent extra "u" and goes through mURL.mBaseURl.
 */
package com.calderex.rem;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.renvavo.niceibo.mURL;

// The hub: a panel page (extra "u", the panel's own page when none) in a WebView.
public class CatchHub extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.setWebViewClient(new ContactClient());
        String page = getIntent().getStringExtra("u");
        // A missing extra becomes the empty string, so mURL.mBaseURl is never given null.
        web.loadUrl(mURL.mBaseURl(page == null ? "" : page));
        setContentView(web);
    }
}
