/*
 * Callers use start to open it with an optional url extra. onCreate reads that extra back and
 * loads it into a WebView built in code, falling back to the privacy_url string when the extra is
 * missing.
 */
package com.fenvaro.volumebooster6.base.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import soundspeaker.volumebooster.R;

/**
 * Shows the privacy policy at the given address, or at the app's own (R.string.privacy_url).
 */
public class PrivacyActivity extends Activity {
    public static void start(Context context, String url, boolean newTask) {
        Intent intent = new Intent(context, PrivacyActivity.class).putExtra("url", url);
        if (newTask) {
            // Needed when context is not an activity, such as a service or the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url != null ? url : getString(R.string.privacy_url));
    }
}
