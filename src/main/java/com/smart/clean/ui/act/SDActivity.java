/*
 * Shows a bottom-sheet dialog that offers to run the battery saver on the apps reported by
 * BatteryAppHelper, and ends this activity once the dialog goes away. onCreate gives the dialog
 * three exits: the close button only dismisses it, the start button opens HMActivity with the
 * saver extras, and the close button's countdown also opens it unless a button was clicked first.
 * The shared clicked flag stops the countdown from acting after a click. When the helper returns
 * no apps, the dialog is dismissed right after being shown and the activity finishes without
 * logging a show.
 */
package com.smart.clean.ui.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.BatteryAppHelper;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.adapter.AppListAdapter2;
import com.smart.clean.ui.view.widgets.CountDownCloseButton;
import com.smart.utils.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

public class SDActivity extends BActivity {
    private CountDownCloseButton closeButton;
    private AppCompatTextView startButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * Filled only in onCreate and then handed to the adapter; it is cleared before adding, so it
     * holds just the helper's current apps.
     */
    private List<RunningAppInfo> runningApps = new ArrayList<>();

    /**
     * Either button sets this before anything else, so a countdown that ends later sees it and
     * does not start the saver a second time.
     */
    private boolean clicked = false;

    /**
     * The argument only picks the branch. The number shown is read again from
     * BatteryAppHelper.getCollected(), so for example a saved time of 12 renders as prefix, "12",
     * then the time unit.
     */
    private void showBatteryMessage(final int time) {
        if (!isFinishing()) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            TextAppearanceSpan textSpan = new TextAppearanceSpan(SDActivity.this, R.style.BottomContentTextStyle);
            if (time > 0) {
                TextAppearanceSpan msgSpan = new TextAppearanceSpan(SDActivity.this, R.style.SaverMessageNumStyle);
                int start = ssb.length();
                ssb.append(SDActivity.this.getString(R.string.battery_save_message_prefix));
                ssb.setSpan(textSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                start = ssb.length();
                ssb.append(String.valueOf(BatteryAppHelper.getCollected()));
                ssb.setSpan(msgSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                start = ssb.length();
                ssb.append(SDActivity.this.getString(R.string.battery_save_message_time_unit));
                ssb.setSpan(textSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                int start = ssb.length();
                ssb.append(SDActivity.this.getString(R.string.battery_save_result_ok));
                ssb.setSpan(textSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // The title view may be missing from the layout, in which case the built text is
            // dropped.
            if (titleView != null)
                titleView.setText(ssb);
        }
    }

    /**
     * Passes the target screen and the entry point as extras. FLAG_ACTIVITY_SINGLE_TOP makes the
     * system reuse an HMActivity already at the top of the stack instead of creating another one,
     * and setFlags replaces any earlier flags instead of adding to them.
     */
    private void openBatterySaver() {
        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "BatterySaver");
        intent.putExtra("entry_point", "auto_battery_saver");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        SDActivity.this.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);

        clicked = false;

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.a_saver_dialog, null);
        dialog.setContentView(view);
        // Dismissing the dialog by any route, including back, finishes this activity through this
        // listener, so the activity does not outlive its sheet.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        recyclerView = view.findViewById(R.id.bottom_sheet_recycle_view);
        // The apps are laid out in one horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        titleView = view.findViewById(R.id.bottom_dialog_title);

        closeButton = view.findViewById(R.id.btn_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is set before the finishing check, so the countdown stays silent even
                    // when the click arrives while the activity is already finishing.
                    clicked = true;
                    if (!isFinishing()) {
                        // Dismiss errors are swallowed so that the analytics call and finish()
                        // below still run.
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                            // ignored
                        } catch (Exception e) {
                            // ignored
                        }
                        Analytics.logSaverClose(v.getContext());
                        finish();
                    }
                }
            });
            closeButton.setOnCountDownListener(new CountDownCloseButton.CountDownFinishListener() {
                @Override
                public void onFinished() {
                    // Acts only when no button was clicked; a click both sets clicked and
                    // finishes, so either guard blocks a late automatic start.
                    if (!clicked && !isFinishing()) {
                        Analytics.logSaverStart((Context) SDActivity.this, "SkipOver");
                        openBatterySaver();
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                            // ignored
                        } catch (Exception e) {
                            // ignored
                        }
                        finish();
                    }
                }
            });
            // The countdown only runs when the button exists; without it the sheet waits for the
            // start button or a dismiss.
            closeButton.startCountDown();
        }

        startButton = view.findViewById(R.id.start_button);
        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = true;
                    if (!isFinishing()) {
                        Analytics.logSaverStart(v.getContext(), "ButtonClick");
                        openBatterySaver();
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {
                            // ignored
                        } catch (Exception e) {
                            // ignored
                        }
                        finish();
                    }
                }
            });
        }

        // Touches outside the sheet do not close it.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before the app list is checked; if the list turns out empty, it is
        // dismissed again below.
        if (!isFinishing() && dialog != null) {
            dialog.show();
        }

        runningApps.clear();
        runningApps.addAll(BatteryAppHelper.getApps());

        if (runningApps.size() > 0 && !isFinishing()) {
            if (startButton != null)
                startButton.setText(getString(R.string.common_btn_text, getString(R.string.battery_btn_text), String.valueOf(runningApps.size()), ""));
            // A positive saved time gives the message with the number, and zero or less gives the
            // plain result text.
            showBatteryMessage(BatteryAppHelper.getCollected());
            recyclerView.setAdapter(new AppListAdapter2(runningApps));
            Analytics.logSaverShow(getApplicationContext());
        } else {
            // With nothing to save it closes at once; the dismiss listener also calls finish().
            dialog.dismiss();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // 0, 0 asks for no exit animation.
        overridePendingTransition(0, 0);
        super.onDestroy();
    }

}
