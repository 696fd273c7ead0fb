/*
 * Shows the privacy policy page from a fixed remote address in a WebView, under a toolbar whose Up
 * button closes the activity.
 */
package com.smart.clean.ui.act;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.bubble.shooter.casual.game.booster.R;

/**
 * Display the policy information as an Activity.
 */

public class PIActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_policy_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // The action bar is checked for null before setting its title and enabling Up.
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_privacy);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = ((WebView) findViewById(R.id.webview));
        // The page is fetched on every creation of the activity, so it needs network access to
        // show.
        webView.loadUrl("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/privacy_policy.html?alt=media&token=YOUR_TOKEN");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The starting value is always overwritten by one of the two branches below.
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
