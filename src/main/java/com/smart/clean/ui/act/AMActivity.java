/*
 * Hosts the app manager screen. onCreate sets up the toolbar and action bar, logs the launch
 * source when the starting intent carries an entry_point extra, and puts an AppManagerFragment
 * into the container under the tag AMFragment. onDestroy releases the native ad model held for
 * this screen, and the up arrow finishes the activity.
 */
package com.smart.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.fragment.AppManagerFragment;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

public class AMActivity extends BActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("xxx", "AMActivity onCreate -- thread current id" + Thread.currentThread().getName());
        setContentView(R.layout.a_apps_mgr);
        Toolbar mToolbar = ((Toolbar) findViewById(R.id.toolbar));
        setSupportActionBar(mToolbar);

        Intent intent = getIntent();
        // Both checks are needed: the analytics call is skipped when there is no intent or it has
        // no entry_point extra.
        if (intent != null && intent.hasExtra("entry_point")) {
            Analytics.logAppManagerEntry(intent.getStringExtra("entry_point"));
        }

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.activity_app_mgr_label);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // replace drops any fragment already in the container, so after this commit the container
        // holds only the new AppManagerFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new AppManagerFragment(), "AMFragment").commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the release follows the activity's own teardown.
        NativeModel.release(this, NativeModel.appManagerNative);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean r;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                r = true;
                break;

            default:
                r = super.onOptionsItemSelected(item);
        }

        return r;
    }

}
