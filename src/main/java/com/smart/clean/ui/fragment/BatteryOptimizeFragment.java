/*
 * Shows the outcome of a battery save: the message states BatteryAppHelper's collected value, and
 * after the first layout the apps held in BatteryAppHelper are closed one at a time behind a boost
 * view. MemoryScanner reports each kill to OptimizeHandler; each progress report but the last
 * queues MSG_KILL_TRIGGER on mainHandler, which a second later triggers the next kill while the
 * boost view is showing. The last report, or a refresh during the run, stops killing and plays the
 * result animation, which a second later swaps in a ResultAdapter hosting the info container. With
 * no apps the animation runs straight away.
 */
package com.smart.clean.ui.fragment;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.BatteryAppHelper;
import com.smart.clean.mod.Refreshable;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.act.BActivity;
import com.smart.clean.ui.adapter.ResultAdapter;
import com.smart.clean.ui.dialog.RateUsDialog;
import com.smart.clean.ui.util.PermissionUtils;
import com.smart.clean.ui.util.PowerBoostViewUtils;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements Refreshable so the boost view can end a kill run early through refresh.
 */
public class BatteryOptimizeFragment extends Fragment implements Refreshable
{
    private TextView messageText;
    private ImageView yesIcon;
    private RelativeLayout infoContainer;
    /**
     * verticalMargin and horizontalMargin come from dimensions in onCreateView; messageWidth is
     * measured after the first layout and feeds the icon's target position.
     */
    private int verticalMargin;
    private int horizontalMargin;
    private int messageWidth;
    private RecyclerView recyclerView;
    private ResultAdapter resultAdapter;
    private PowerBoostViewUtils boostViewUtils;
    /**
     * NORMAL_KILL while apps are being closed one by one, NONE otherwise; null until the first
     * layout pass runs.
     */
    private KillState killState;
    /**
     * Set to null in onDestroyView, which stops showResultAnimation from posting MSG_SHOW_RESULT
     * afterwards.
     */
    private OptimizeHandler optimizeHandler;
    private int cardSpace;

    /**
     * Receives kill reports from MemoryScanner and the delayed MSG_SHOW_RESULT; holds the fragment
     * weakly and drops messages once it is collected.
     */
    private static final class OptimizeHandler extends Handler
    {
        private WeakReference<BatteryOptimizeFragment> fragmentRef;

        public OptimizeHandler(BatteryOptimizeFragment fragment)
        {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            BatteryOptimizeFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                switch (msg.what)
                {
                    // For codes 7 and 8, msg.obj is the app and arg1 and arg2 are passed on as
                    // current and total.
                    case 7:
                        fragment.onAppKilled((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case 8:
                        fragment.onAppKillProgress((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case MSG_SHOW_RESULT:
                        fragment.showResultView();
                        break;
                }
            }
        }
    }

    public static BatteryOptimizeFragment newInstance()
    {
        return new BatteryOptimizeFragment();
    }


    /**
     * Destroys the result adapter and nulls the handler, so later result posts are skipped.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (resultAdapter != null)
        {
            resultAdapter.destroy();
            resultAdapter = null;
        }
        if (killState == KillState.NORMAL_KILL)
        {
        }
        optimizeHandler = null;
    }

    private static final int MSG_SHOW_RESULT = 2002;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.f_battery_optimize, container, false);

        messageText = (TextView) root.findViewById(R.id.battery_saver_message);
        yesIcon = (ImageView) root.findViewById(R.id.yes);

        infoContainer = (RelativeLayout) root.findViewById(R.id.saver_info_container);
        verticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.boost_info_container_vertical_margin);
        horizontalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.result_message_horizontal_margin);

        cardSpace = getResources().getDimensionPixelSize(R.dimen.card_space);

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();
                // Position 0 has no top or side inset; later cards get cardSpace above and twice
                // cardSpace at each side.
                outRect.top = position == 0 ? 0 : cardSpace;
                int hSpace = position == 0 ? 0 : cardSpace * 2;
                outRect.left = outRect.right = hSpace;

                // The last item gets double bottom space, e.g. with 5 items position 4.
                outRect.bottom = position == itemCount - 1 ? cardSpace * 2 : cardSpace;
            }
        });
        boostViewUtils = new PowerBoostViewUtils();

        optimizeHandler = new OptimizeHandler(this);

        // Set before layout, so the message width read in the layout listener below is taken with
        // this text in place.
        showSaverResult(BatteryAppHelper.getCollected());


        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // Removed first so the layout setup and the kill run start only once.
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else
                {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Pins the icon to its laid-out size and turns its left position into an explicit
                // left margin, so animator2 in showResultAnimation can move it by animating
                // leftMargin from getLeft().
                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(yesIcon
                        .getWidth(), yesIcon.getHeight());
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                params.setMargins(yesIcon.getLeft(), 0, 0, 0);
                yesIcon.setLayoutParams(params);

                // Captured once here for destLeft; the message is then placed right of the icon,
                // centred vertically, horizontalMargin away.
                messageWidth = messageText.getWidth();
                Logger.d("BOFragment", "width:" + messageWidth);
                RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                messageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                messageParams.addRule(RelativeLayout.RIGHT_OF, yesIcon.getId());
                messageParams.leftMargin = horizontalMargin;
                messageText.setLayoutParams(messageParams);

                if (getContext() != null)
                {
                    List<RunningAppInfo> boostedList = BatteryAppHelper.getApps();
                    // A non-empty list starts the kill run; an empty one goes straight to the
                    // result.
                    if (boostedList.size() > 0)
                    {
                        killState = KillState.NORMAL_KILL;
                        boostViewUtils.initBoostView(getContext(), "BatterySaver",
                                BatteryOptimizeFragment.this);
                        // On MIUI the boost view is attached to this fragment's root; elsewhere it
                        // is shown as an overlay.
                        if (PermissionUtils.isMiuiRom())
                        {
                            boostViewUtils.attachToParent((ViewGroup) root);
                        } else
                        {
                            boostViewUtils.showOverlay(getContext());
                        }
                        // startSingleKill hands the list and optimizeHandler to the scanner;
                        // triggerNextKill starts the first kill, and each later one is triggered
                        // from mainHandler.
                        MemoryScanner.INSTANCE.startSingleKill(boostedList, optimizeHandler, 1000);
                        MemoryScanner.INSTANCE.triggerNextKill();
                    } else
                    {
                        killState = KillState.NONE;
                        showResultAnimation();
                    }
                }
            }
        });
        // The action bar stays hidden during the run and is shown again in showResultAnimation.
        BActivity activity = (BActivity)getActivity();
        if(activity!=null && activity.getSupportActionBar()!=null){
            activity.getSupportActionBar().hide();

        }
        return root;
    }

    /**
     * Reached at the end of a kill run, from refresh, or directly when there are no apps. Three
     * 600 ms animations shrink the container and icon and slide the icon, then the message scales
     * in.
     */
    private void showResultAnimation()
    {

        BActivity activity = (BActivity)getActivity();
        if(activity!=null && activity.getSupportActionBar()!=null){
            activity.getSupportActionBar().show();

        }
        Logger.d("BOFragment", "onStartRevealResultAnim");
        yesIcon.setVisibility(View.VISIBLE);

        // The container shrinks from its height to two vertical margins plus the icon at 35%
        // height; e.g. margins of 24 and an icon 200 high give 48 + 70 = 118.
        ValueAnimator animator = ValueAnimator.ofFloat(infoContainer.getHeight(), verticalMargin * 2 + yesIcon
                .getHeight() * 0.35f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float v = (float) animation.getAnimatedValue();
                android.view.ViewGroup.LayoutParams lp = infoContainer.getLayoutParams();
                lp.height = Math.round(v);
                infoContainer.setLayoutParams(lp);
            }
        });
        animator.setDuration(600);
        animator.start();

        final int iconWidth = yesIcon.getWidth();
        final int padding = yesIcon.getPaddingLeft();
        // Width is used for both sides so the icon stays square while it and its padding shrink to
        // 35%.
        ValueAnimator animator1 = ValueAnimator.ofFloat(1.0f, 0.35f);
        animator1.setInterpolator(new DecelerateInterpolator());
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float scale = (float) animation.getAnimatedValue();
                int w = (int) (iconWidth * scale);
                int p = (int) (padding * scale);

                android.view.ViewGroup.LayoutParams lp = yesIcon.getLayoutParams();
                lp.width = w;
                lp.height = w;
                yesIcon.setLayoutParams(lp);
                yesIcon.setPadding(p, p, p, p);
            }
        });
        animator1.setDuration(600);
        animator1.start();

        final int left = yesIcon.getLeft();
        // Centres the shrunk icon, margin and message as one row; e.g. container 1000, icon 200
        // (70 scaled), message 400, margin 30 give (1000 - 70 - 400 - 30) / 2 = 250.
        final int destLeft = (int) ((infoContainer.getWidth() - iconWidth * 0.35f - messageWidth - horizontalMargin) / 2);

        Logger.d("BOFragment", "left:" + left + ", destLeft:" + destLeft + ", width:" + iconWidth + ", bC w:" +
                infoContainer.getWidth() + ", message w:" + messageWidth);
        ValueAnimator animator2 = ValueAnimator.ofInt(left, destLeft);
        animator2.setInterpolator(new DecelerateInterpolator());
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                int v = (int) animator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) yesIcon.getLayoutParams();
                layoutParams.leftMargin = v;
                yesIcon.setLayoutParams(layoutParams);
            }
        });
        animator2.setDuration(600);
        animator2.start();

        ValueAnimator animator3 = ValueAnimator.ofFloat(0f, 1.0f);
        animator3.setInterpolator(new DecelerateInterpolator());
        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                float scale = (float) animator.getAnimatedValue();
                messageText.setScaleX(scale);
                messageText.setScaleY(scale);
            }
        });
        // Starts after the 600 ms animations, so the message grows in once the icon has settled.
        animator3.setStartDelay(600);
        animator3.setDuration(400);
        animator3.start();

        // An interstitial is shown first when one is ready; either way the result view follows
        // after 1000 ms.
        if (getActivity() != null && !getActivity().isFinishing() &&
                NativeModel.getInstance(getActivity(), NativeModel.saverInInterstitial).isInterstitialReady())
        {
            NativeModel.getInstance(getActivity(), NativeModel.saverInInterstitial).showInterstitialAd();
            if (optimizeHandler != null)
            {
                optimizeHandler.sendMessageDelayed(optimizeHandler.obtainMessage(MSG_SHOW_RESULT), 1000);
            }
        } else
        {
            if (optimizeHandler != null)
            {
                optimizeHandler.sendMessageDelayed(optimizeHandler.obtainMessage(MSG_SHOW_RESULT), 1000);
            }
        }
    }

    /**
     * Ignored once detached; otherwise the boost view shows the app with its place in the run.
     */
    private void onAppKilled(RunningAppInfo runningAppInfo, int current, int total)
    {
        Logger.d("BOFragment", "onSingleAppKilled: " + runningAppInfo.appName);
        if (getActivity() == null)
        {
            return;
        }
        boostViewUtils.showAppKill(runningAppInfo, current, total);
    }

    /**
     * Treats current as zero-based: with total 3, the report with current 2 ends the run.
     * Otherwise the next kill is scheduled one second later through mainHandler.
     */
    private void onAppKillProgress(RunningAppInfo runningAppInfo, int current, int total)
    {
        Logger.d("BOFragment", "onSingleAppKilled: " + runningAppInfo.appName + ", pos:" + current + ", total:" + total);
        boostViewUtils.animateAppKill();
        if (current + 1 == total)
        {
            MemoryScanner.INSTANCE.stopSingleKill();
            // removeBoostView refreshes this fragment; with the kill over, refresh must not show the
            // result a second time.
            killState = KillState.NONE;
            boostViewUtils.removeBoostView("Normal Boost Finished");
            showResultAnimation();
        } else
        {
            if (mainHandler != null)
            {
                if (mainHandler.hasMessages(MSG_KILL_TRIGGER))
                {
                    // Any pending trigger is removed first, so at most one is queued.
                    mainHandler.removeMessages(MSG_KILL_TRIGGER);
                }
                mainHandler.sendEmptyMessageDelayed(MSG_KILL_TRIGGER, 1000);
            }
        }
    }

    /**
     * A positive count gives prefix, count and time unit, each with its own span object since a
     * span set again is moved, not copied; zero or less gives the plain ok message.
     */
    private void showSaverResult(final int collectedCount)
    {
        if (getContext() == null)
        {
            return;
        }
        SpannableStringBuilder style = new SpannableStringBuilder();
        if (collectedCount > 0)
        {
            TextAppearanceSpan numStyle = new TextAppearanceSpan(getContext(), R.style
                    .SaverResultMessageNumStyle);
            TextAppearanceSpan normalStyle = new TextAppearanceSpan(getContext(), R.style
                    .SaverResultMessageNormalStyle);
            TextAppearanceSpan normalStyle2 = new TextAppearanceSpan(getContext(), R.style
                    .SaverResultMessageNormalStyle);

            int start = style.length();
            String text = getContext().getString(R.string.battery_save_result_prefix);
            style.append(text);
            style.setSpan(normalStyle, start, style.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = style.length();
            String count = String.valueOf(collectedCount);
            style.append(count);
            style.setSpan(numStyle, start, style.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = style.length();
            style.append(getContext().getString(R.string.battery_save_message_time_unit));
            style.setSpan(normalStyle2, start, style.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else
        {
            TextAppearanceSpan normalStyle = new TextAppearanceSpan(getContext(), R.style
                    .SaverResultMessageNormalStyle);

            int start = style.length();
            String text = getContext().getString(R.string.battery_save_result_ok);
            style.append(text);
            style.setSpan(normalStyle, start, style.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (messageText != null)
        {
            messageText.setText(style);
        }
    }

    /**
     * Only the trigger code is handled; a pending trigger does nothing unless killState is
     * NORMAL_KILL and the boost view is still showing.
     */
    private static final int MSG_KILL_TRIGGER = 0;
    private Handler mainHandler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_KILL_TRIGGER:
                    if (killState == KillState.NORMAL_KILL)
                    {
                        if (boostViewUtils.isShowing())
                        {
                            MemoryScanner.INSTANCE.triggerNextKill();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Called through Refreshable; acts only during a kill run, stopping the scanner's kills and
     * going to the result.
     */
    @Override
    public void refresh()
    {
        if (killState == KillState.NORMAL_KILL)
        {
            MemoryScanner.INSTANCE.stopSingleKill();
            showResultAnimation();
        }
    }

    private enum KillState
    {
        NORMAL_KILL, NONE
    }

    /**
     * Returns if the activity is gone or finishing; otherwise records the result view, moves
     * infoContainer into the result list and may show the rate dialog.
     */
    private void showResultView()
    {
        Logger.d("BOFragment", "onShowResult!!!");
        if (getActivity() == null || getActivity().isFinishing())
        {
            return;
        }
        Analytics.onResultShown(getActivity());

        // Detach the info container so the result adapter can reuse it
        if (infoContainer != null && infoContainer.getParent() != null)
        {
            // A view can have only one parent, so it must leave the layout before the adapter can
            // add it.
            ViewGroup parent = (ViewGroup) infoContainer.getParent();
            if (parent != null)
            {
                parent.removeView(infoContainer);
            }
        }

        // The adapter is built once; a later call keeps the existing one.
        if (resultAdapter == null)
        {
            resultAdapter = new ResultAdapter(getActivity(), infoContainer);
            recyclerView.setAdapter(resultAdapter);
        }

        RateUsDialog.newInstance(getContext()).showIfNeeded(getContext());
    }
}
