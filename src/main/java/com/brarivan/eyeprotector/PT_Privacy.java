/*
 * Shows the bundled privacy policy text in a WebView. Back returns to PT_MainActivity by starting
 * it again, since the main screen finishes itself before opening this one.
 */
package com.brarivan.eyeprotector;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;

public class PT_Privacy extends AppCompatActivity {

    private WebView webView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_activity_privacy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The policy is loaded from the app's assets, so no network is needed.
        webView.loadUrl("file:///android_asset/policy/policy.txt");
    }

    @Override

    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(PT_Privacy.this, PT_MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
