/*
 * Runs the junk cleaning flow in content_container. A scan fragment comes first, a result fragment
 * follows once CleanModel reports the scan done, and a clean fragment appears after the user taps
 * the clean button. Progress arrives as EventBus events on the main thread. JunkTypeEvent moves to
 * the results and shows the button, and JunkSelectionEvent keeps the button's size text and
 * enabled state in step with CleanModel's selected size. NativeModel slots are requested in
 * onCreate and released, along with the EventBus unregistration, in onDestroy.
 */
package com.smart.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.bubble.shooter.casual.game.booster.R;
import com.google.android.gms.ads.AdSize;
import com.smart.clean.event.JunkSelectionEvent;
import com.smart.clean.mod.CleanModel;
import com.smart.clean.ui.fragment.JunkCleanFragment;
import com.smart.clean.ui.fragment.JunkScanFragment;
import com.smart.clean.ui.fragment.JunkScanResultFragment;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CJActivity extends BActivity {
    /**
     * Starts with the visibility the layout gives it. The click listener hides it, and a
     * JunkTypeEvent after the scan is done shows it again.
     */
    private AppCompatTextView deep_clean_btn;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    /**
     * Each show method replaces the fragment in content_container with a new instance under its
     * own tag. None of these transactions is added to the back stack.
     */
    private void showScanFragment() {
        JunkScanFragment cul = JunkScanFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, cul, "CSFragment").commit();
    }

    private void showResultFragment() {
        JunkScanResultFragment c = JunkScanResultFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, c, "CSRFragment").commit();
    }

    private void showCleanFragment() {
        JunkCleanFragment c = JunkCleanFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, c, "CleanFragment").commit();
    }

    @Override
    public void onBackPressed() {
        // The back interstitial is shown only when it is ready; the activity still goes back
        // through super.
        if (NativeModel.getInstance(this, NativeModel.cleanBackInterstitial)
                .isInterstitialReady()) {
            NativeModel.getInstance(this, NativeModel.cleanBackInterstitial)
                    .showInterstitialAd();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        setContentView(R.layout.a_clean_junk);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Relies on setSupportActionBar having just installed the toolbar, so the action bar is
        // not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            // The entry point is only logged; here it changes neither the flow nor any ad flag.
            Analytics.logJunkEntry(this, entryPoint);
        }

        deep_clean_btn = (AppCompatTextView) findViewById(R.id.do_junk_clean);
        // The button hides itself on click so cleaning can't be started twice. Only
        // JunkTypeEvent that completes the scan makes it visible again.
        deep_clean_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deep_clean_btn.setVisibility(View.GONE);
                Analytics.logJunkCleanClick(CJActivity.this);
                showCleanFragment();
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // The scan fragment goes in first. When the scan finishes, the switch to results comes
        // through a JunkTypeEvent.
        showScanFragment();
        
        // Only the result native ad and the back interstitial receive the region check.
        boolean adEnabled = LocalUtil.isAllowedRegion(this);
        NativeModel.getInstance(this, NativeModel.cleanResultNative).loadNative(this, adEnabled, AdSize.MEDIUM_RECTANGLE);
        NativeModel.getInstance(this, NativeModel.resultNative2).loadNative(this, AdSize.MEDIUM_RECTANGLE);
        NativeModel.getInstance(this, NativeModel.cleanBackInterstitial).showInterstitial(this, adEnabled);
        NativeModel.getInstance(this, NativeModel.cleanInInterstitial).showInterstitial(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases the four slots requested in onCreate, before super.onDestroy.
        NativeModel.release(this, NativeModel.cleanResultNative);
        NativeModel.release(this, NativeModel.resultNative2);
        NativeModel.release(this, NativeModel.cleanBackInterstitial);
        NativeModel.release(this, NativeModel.cleanInInterstitial);
        super.onDestroy();
    }

    /**
     * The button is disabled while the selected size is 0. MemoryUtils.splitSize's two parts fill
     * the size placeholders in common_btn_text after the clean_junk label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkSelectionEvent event) {
        Logger.debug("CJActivity", "onEvent --> UpdateSelectedSize!");

        CleanModel mgr = CleanModel.getInstance();
        long size = mgr.getSelectedSize();

        // The bus is registered before the button is looked up, so this check covers an event
        // delivered in between.
        if (deep_clean_btn != null) {
            String[] fileSizes = MemoryUtils.splitSize(size);
            deep_clean_btn.setEnabled(size != 0);
            deep_clean_btn.setText(getString(R.string.common_btn_text, getString(R.string.clean_junk), fileSizes[0], fileSizes[1]));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanModel.JunkTypeEvent event) {
        Logger.debug("CJActivity", "onEvent --> onScanningFinished!");

        CleanModel mgr = CleanModel.getInstance();
        // Events that arrive while isScanDone is false change nothing. Once it is true, each event
        // replaces the content with a new result fragment and shows the button again.
        if (mgr.isScanDone()) {
            showResultFragment();

            if (deep_clean_btn != null) {
               deep_clean_btn.setVisibility(View.VISIBLE);
               // Only the text is refreshed here, not setEnabled, so the enabled state stays as
               // the last JunkSelectionEvent left it.
               String[] sizes = MemoryUtils.splitSize(CleanModel.getInstance().getSelectedSize());
               deep_clean_btn.setText(getString(R.string.common_btn_text, getString(R.string.clean_junk), sizes[0], sizes[1]));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new intent; onCreate, and so the entry logging, does not
        // run again.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result;
        // Up goes through onBackPressed, so the back interstitial is offered. The isFinishing
        // check stops a repeat press from doing that again while the activity is already closing.
        if (item.getItemId() == android.R.id.home && !isFinishing()) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
