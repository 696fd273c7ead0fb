/*
 * Runs a one-time opt-in guide with two checkboxes, one for auto boost and one for the charge
 * features. Its open and close buttons both lead to HMActivity and finish. Settings are written
 * only for the boxes that are checked. Back presses are swallowed, so leaving requires one of the
 * two buttons or the ad-notice link.
 */
package com.smart.clean.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.remoteconf.config.ChargeLockConfigure;
import com.smart.utils.stats.Analytics;

public class CombinedGuideActivity extends BActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate and only on API levels that support
        // setStatusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.start_bg));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.combined_guide);
        findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
                CheckBox checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
                AppSettings settings = new AppSettings(CombinedGuideActivity.this);
                // Each checkbox is read at click time, so its state when the button is pressed is
                // what gets saved.
                if (checkBox1.isChecked()) {
                    settings.setAutoBoostEnabled(true);
                    Analytics.logAutoBoostEnabled(v.getContext(), "EnableActivity");
                }
                // This box covers two features, each gated by its own remote config switch; if
                // both switches are off, checking it changes no setting.
                if (checkBox2.isChecked()) {
                    if (ChargeLockConfigure.getCurrentConfigure().enable) {
                        settings.setScreenLockEnabled(true);
                        Analytics.logScreenLockEnabled(v.getContext(), "EnableActivity");
                    }
                    if (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()) {
                        Analytics.logChargeMonitorEnabled(v.getContext(), "EnableActivity");
                        settings.setChargeMonitorEnabled(true);
                    }
                }
                startActivity(new Intent(CombinedGuideActivity.this, HMActivity.class));
                finish();
            }
        });
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logGuideClosed((Context) CombinedGuideActivity.this);
                startActivity(new Intent(CombinedGuideActivity.this, HMActivity.class));
                finish();
            }
        });
        TextView adNotice = (TextView) findViewById(R.id.ad_notice);
        SpannableString content = new SpannableString(adNotice.getText());
        // The span covers the whole text, from 0 to its length, so the notice looks like a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        adNotice.setText(content);
        adNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so returning from PIActivity comes back to the
                // guide.
                startActivity(new Intent(CombinedGuideActivity.this, PIActivity.class));
            }
        });
        Analytics.logGuideShown((Context) this);
    }

    @Override
    public void onBackPressed() {
    }
}
