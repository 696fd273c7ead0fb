/*
 * Shows a bottom sheet over this activity listing the running apps from MemoryCleanManager, with
 * their count in the title and their summed memory on a boost button. The activity lives only as
 * long as the sheet, because any dismissal finishes it. The close button and the boost button both
 * set userClosed, and the close button's countdown opens the boost screen with entry SkipOver only
 * if neither was pressed first. Both boost paths start FBActivity in a new task before finishing.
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
import com.smart.clean.mod.memory.MemoryCleanManager;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.adapter.AppListAdapter2;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.clean.ui.view.widgets.CountDownCloseButton;
import com.smart.utils.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

public class BDActivity extends BActivity {

    /**
     * Snapshot of the running apps taken in onCreate; the adapter, the memory total and the title
     * count all read this copy.
     */
    List<RunningAppInfo> appInfos;

    /**
     * Set by either button so that the countdown's finish callback does nothing once the user has
     * acted.
     */
    private boolean userClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);

        userClosed = false;
        appInfos = new ArrayList<>();
        appInfos.addAll(MemoryCleanManager.instance.getRunningApps());
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.a_bottom_dialog, null);
        dialog.setContentView(view);
        // Ties the activity's lifetime to the sheet, so a dismissal from any source, including a
        // cancel, also finishes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });

        RecyclerView recycleView = (RecyclerView) view.findViewById(R.id.bottom_sheet_recycle_view);
        recycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        TextView bottomTextView = (TextView) view.findViewById(R.id.fast_boost_bottom_title);
        CountDownCloseButton countDownButton = (CountDownCloseButton) view.findViewById(R.id.btn_close);
        if (countDownButton != null) {
            countDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    userClosed = true;
                    Analytics.logBottomSheetClosed(view.getContext());

                    try {
                        if(null != dialog) {
                            if(dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    } catch (Exception e) {
                    }

                    // dismiss also finishes through the listener above; this call still finishes
                    // when the sheet was not showing and dismiss was skipped.
                    finish();
                }
            });

            countDownButton.setOnCountDownListener(new CountDownCloseButton.CountDownFinishListener() {
                @Override
                public void onFinished() {
                    if(!userClosed) {
                        openFastBoost("SkipOver");

                        try {
                            if(null != dialog) {
                                if(dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        } catch (IllegalArgumentException e) {
                        } catch (Exception e) {
                        }

                        finish();
                    }
                }
            });

            countDownButton.startCountDown();
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        AppCompatTextView bottomButtonTv = (AppCompatTextView) view.findViewById(R.id.boost_button);
        // Sums memSize over the snapshot and multiplies by 1024 in long arithmetic before
        // formatting; two apps of 2048 and 1024 give 3072, formatted from 3145728.
        int totalMemUsed = 0;
        for (RunningAppInfo info : appInfos) {
            totalMemUsed += info.memSize;
        }

        ssb.append(getResources().getString(R.string.card_action_mem)).append(" ").append(MemoryUtils.formatSize(totalMemUsed * 1024L));
        bottomButtonTv.setText(ssb);
        bottomButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userClosed = true;
                openFastBoost("ButtonClick");

                try {
                    if(null != dialog) {
                        if(dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }

                finish();
            }
        });

        // Touches outside the sheet don't dismiss it, so it ends through the buttons, the
        // countdown or a cancel.
        dialog.setCanceledOnTouchOutside(false);
        recycleView.setAdapter(new AppListAdapter2(appInfos));

        // Showing the dialog is skipped for an activity that is already finishing; the title text
        // below is still built.
        if(!isFinishing())
            dialog.show();

        TextAppearanceSpan numberSpan = new TextAppearanceSpan(getApplicationContext(), R.style.BottomMessageNumStyle);
        TextAppearanceSpan contentSpan = new TextAppearanceSpan(getApplicationContext(), R.style.BottomContentTextStyle);
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // The count gets the number style and the title string gets the content style; with five
        // apps the spans cover [0,1) and [1,end).
        int start = sb.length();
        sb.append(appInfos.size() + "");
        int end = sb.length();
        sb.setSpan(numberSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        start = sb.length();
        sb.append(getApplicationContext().getResources().getString(R.string.bottom_sheet_title));
        end = sb.length();
        sb.setSpan(contentSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        bottomTextView.setText(sb);

        Analytics.logBottomSheetShown(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Passing 0 for both animations asks for no transition as the activity closes.
        overridePendingTransition(0, 0);
        super.onDestroy();
    }

    /**
     * entry goes only to analytics; the intent's entry_point extra is always BottomSheet, and the
     * intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private void openFastBoost(String entry) {
        Analytics.logFastBoostOpened((Context) this, entry);

        Intent intent = new Intent(this, FBActivity.class);
        intent.putExtra("entry_point", "BottomSheet");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
