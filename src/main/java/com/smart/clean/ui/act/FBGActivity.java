/*
 * Shows an auto-boost guide with two exits. The open button enables auto boost in AppSettings and
 * the close button leaves it unchanged; both log an analytics event, start HMActivity and finish.
 * Back presses are ignored, and the underlined ad notice opens PIActivity.
 */
package com.smart.clean.ui.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.utils.stats.Analytics;

public class FBGActivity extends BActivity {

    /**
     * Empty on purpose: back does nothing, so the screen closes only through its two buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar color is applied only on Lollipop and later, where
        // Window.setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.start_bg));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_fast_boost_guide);

        findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings appSettings = new AppSettings(FBGActivity.this);
                appSettings.setAutoBoostEnabled(true);


                Analytics.logEnableClick(v.getContext(), "EnableActivity");

                startActivity(new Intent(FBGActivity.this, HMActivity.class));

                finish();
            }
        });
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logGuideClose(FBGActivity.this);
                startActivity(new Intent(FBGActivity.this, HMActivity.class));
                finish();
            }
        });

        TextView adNotice = (TextView) findViewById(R.id.ad_notice);
        SpannableString content = new SpannableString(adNotice.getText());
        // Underlines the notice's entire text so it reads as a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        adNotice.setText(content);
        adNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FBGActivity.this, PIActivity.class));
            }
        });

        Analytics.logGuideShown(this);
    }
}
