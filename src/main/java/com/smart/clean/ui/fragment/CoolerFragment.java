/*
 * Runs a CPU cooling screen that shows a hot header with fan and snow views, then turns it into a
 * compact result header on top of a result list. After the first layout pass, the view either
 * starts a memory scan with a CoolingHandler or, when created with best status true, sends the
 * finish message straight away. The handler then chains delayed messages: a background fade from
 * the hot color to the primary color, then the cooler icon animation, then the header reveal, then
 * the list. While resumed, the fragment takes CPU temperature events and keeps the lowest reading
 * in lowestTemp, which the header later shows as a drop from initialTemp. The layout listener, the
 * handler steps and the animations share the view fields set in onCreateView, so that method must
 * run before any handler message arrives.
 */
package com.smart.clean.ui.fragment;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.smart.clean.event.CoolingDownEvent;
import com.smart.clean.event.CpuTemperatureEvent;
import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.adapter.CoolRecyclerAdapter;
import com.smart.clean.ui.dialog.RateUsDialog;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.TemperatureUtils;
import com.smart.clean.ui.view.widgets.BounceInterpolator;
import com.smart.clean.ui.view.widgets.BoostFanAnimationView;
import com.smart.clean.ui.view.widgets.SnowView;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 降温fragment
 */
public class CoolerFragment extends Fragment {

    private static final String TAG = "CFragment";
    /**
     * Argument key read back in onCreateView; keeping the flag in the arguments bundle rather than
     * a field lets it survive fragment recreation.
     */
    private static final String ARG_PARA_BEST_STATUS = "best_status";

    private RecyclerView recyclerView;
    private CoolRecyclerAdapter adapter;
    /**
     * True when the fragment was created with best status; such a run skips the scan, the fan, the
     * snow and the temperature tracking.
     */
    private boolean bestStatus;
    private ImageView coolerImage;
    private TextView coolingInfo;
    private View tempInfoContainer;
    /**
     * Pixel size from boost_info_container_vertical_margin; used as the final top margin of the
     * icon, the final bottom margin of the text and the gap between icon and text in the result
     * header.
     */
    private int verticalMargin;
    /**
     * Apps added one by one by MSG_ON_GET_APP messages and handed to startKill when
     * MSG_ON_GET_FINISHED arrives; created in onCreateView only if still null, so a recreated view
     * on the same instance keeps its list.
     */
    private List<RunningAppInfo> runningApps;
    private CoolingHandler handler;
    private String tempInfoText;
    /**
     * Lowest CPU temperature seen since onCreateView; starts equal to initialTemp and only
     * decreases in onEvent.
     */
    public float lowestTemp;
    /**
     * Full width of the cooler icon, stored on the first layout pass and later scaled by 0.35 to
     * place the result text beside the shrunken icon.
     */
    private int iconWidth;
    private BoostFanAnimationView fanView;
    private SnowView snowView;
    private int hotColor;
    private int primaryColor;
    private int cardSpace;
    /**
     * CPU temperature read once in onCreateView; the header's drop is initialTemp minus
     * lowestTemp.
     */
    public float initialTemp;
    /**
     * Set by playCoolerAnimation; after that, showCoolingText stops rewriting the text, so new
     * temperature events cannot overwrite the drop message.
     */
    private boolean animated = false;

    /**
     * Use this instead of the constructor so the best-status flag travels in the arguments bundle.
     */
    public static CoolerFragment newInstance(boolean isBestStatus) {
        CoolerFragment fragment = new CoolerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_PARA_BEST_STATUS, isBestStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called only from the handler on the main thread, so the list needs no locking.
     */
    private void addRunningApp(RunningAppInfo info) {
        runningApps.add(info);
    }

    private void onBoostStart() {
    }

    private void onGetFinished() {
        // boost the collected apps; progress is reported back through the current handler
        MemoryScanner.INSTANCE.startKill(runningApps, handler);
    }

    private void onGetStarted() {
    }

    /**
     * Static and holding only a weak reference, so delayed messages waiting in the queue do not
     * keep a destroyed fragment alive. Codes 0 to 5 are the scan and boost steps passed in with
     * startScan and startKill. Codes 1000 and up form the fragment's own timed chain.
     */
    private static final class CoolingHandler extends Handler {
        private static final int MSG_ON_GET_STARTED = 0;
        private static final int MSG_ON_GET_APP = 1;
        private static final int MSG_ON_GET_FINISHED = 2;
        private static final int MSG_ON_BOOST_START = 3;
        private static final int MSG_ON_BOOST_IN_PROGRESS = 4;
        private static final int MSG_ON_BOOST_FINISHED = 5;
        private static final int MSG_COOLER_DELAY = 1000;
        private static final int MSG_COOLER_FINISHED = 1001;
        private static final int MSG_START_REVEAL_RESULT_ANIM = 1002;
        private static final int MSG_START_SHOW_RESULT = 1003;

        private WeakReference<CoolerFragment> fragmentRef;

        public CoolingHandler(CoolerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been collected, or onDestroyView has cleared the reference,
            // any message still left is dropped here.
            CoolerFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_ON_GET_STARTED:
                    Logger.log(TAG, "MSG_ON_GET_STARTED");
                    fragment.onGetStarted();
                    break;
                case MSG_ON_GET_APP:
                    Logger.log(TAG, "MSG_ON_GET_APP");
                    // msg.obj must be a RunningAppInfo, or the cast throws ClassCastException.
                    fragment.addRunningApp((RunningAppInfo) msg.obj);
                    break;
                case MSG_ON_GET_FINISHED:
                    Logger.log(TAG, "MSG_ON_GET_FINISHED");
                    fragment.onGetFinished();
                    break;
                case MSG_ON_BOOST_START:
                    Logger.log(TAG, "MSG_ON_BOOST_START");
                    fragment.onBoostStart();
                    break;
                case MSG_ON_BOOST_IN_PROGRESS:
                    Logger.log(TAG, "MSG_ON_BOOST_IN_PROGRESS");
                    break;
                case MSG_ON_BOOST_FINISHED:
                    Logger.log(TAG, "MSG_ON_BOOST_FINISHED");
                    // Begins the timed chain: 5000 ms after the boost ends the background fade
                    // starts, at 9000 ms the icon animates, at 10200 ms the header is revealed and
                    // at 10800 ms the list appears.
                    sendMessageDelayed(obtainMessage(MSG_COOLER_DELAY), 5000);
                    break;
                case MSG_COOLER_DELAY:
                    Logger.log(TAG, "MSG_COOLER_DELAY");
                    fragment.animateBackground();
                    // Waits 4000 ms, the length of the color fade in animateBackground, so the
                    // icon animation starts only once the background has reached the primary
                    // color.
                    sendMessageDelayed(obtainMessage(MSG_COOLER_FINISHED), 4000);
                    break;
                case MSG_COOLER_FINISHED:
                    Logger.log(TAG, "MSG_COOLER_FINISHED");
                    fragment.playCoolerAnimation();
                    // 1200 ms covers the icon's 600 ms start delay plus its 600 ms bounce before
                    // the header starts to shrink.
                    sendMessageDelayed(obtainMessage(MSG_START_REVEAL_RESULT_ANIM), 1200);
                    break;
                case MSG_START_REVEAL_RESULT_ANIM:
                    Logger.log(TAG, "MSG_START_REVEAL_RESULT_ANIM");
                    fragment.revealResult();
                    // 600 ms matches the duration of the reveal animations, so the list appears
                    // only once the header has reached its compact size.
                    sendMessageDelayed(obtainMessage(MSG_START_SHOW_RESULT), 600);
                    break;
                case MSG_START_SHOW_RESULT:
                    Logger.log(TAG, "MSG_START_SHOW_RESULT");
                    fragment.showResultList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * In the normal run, the fan and the snow stop and shrink to 0.2 scale while fading out over
     * 400 ms. The cooler icon then grows from 0.2 to full size and fades in with a bounce after a
     * 600 ms delay, so it appears only after they are gone. In best status, the fan and the snow
     * were made invisible in onCreateView, so only the icon animates.
     */
    private void playCoolerAnimation() {
        if (!bestStatus) {
            if (fanView != null) {
                if (fanView.isActivated()) {
                    fanView.stopFanAnimation();
                }
                fanView.clearAnimation();
            }
            if (snowView != null) {
                if (snowView.isActivated()) {
                    snowView.stopSnow();
                }
                snowView.clearAnimation();
            }
            ObjectAnimator fanAnimX = ObjectAnimator.ofFloat(fanView, "scaleX", 1.0f, 0.2f);
            ObjectAnimator fanAnimY = ObjectAnimator.ofFloat(fanView, "scaleY", 1.0f, 0.2f);
            ObjectAnimator fanAlpha = ObjectAnimator.ofFloat(fanView, "alpha", 1.0f, 0.0f);
            fanAnimX.setInterpolator(new DecelerateInterpolator());
            fanAnimY.setInterpolator(new DecelerateInterpolator());
            fanAnimX.setDuration(400);
            fanAnimY.setDuration(400);
            fanAlpha.setDuration(400);

            ObjectAnimator snowAnimX = ObjectAnimator.ofFloat(snowView, "scaleX", 1.0f, 0.2f);
            ObjectAnimator snowAnimY = ObjectAnimator.ofFloat(snowView, "scaleY", 1.0f, 0.2f);
            ObjectAnimator snowAlpha = ObjectAnimator.ofFloat(snowView, "alpha", 1.0f, 0.0f);
            snowAnimX.setInterpolator(new DecelerateInterpolator());
            snowAnimY.setInterpolator(new DecelerateInterpolator());
            snowAnimX.setDuration(400);
            snowAnimY.setDuration(400);
            snowAlpha.setDuration(400);

            fanAnimX.start();
            fanAnimY.start();
            fanAlpha.start();
            snowAnimX.start();
            snowAnimY.start();
            snowAlpha.start();

        }
        // The icon starts at 0.2 scale and zero alpha, and the 600 ms start delay keeps it from
        // overlapping the 400 ms fade-out above.
        ObjectAnimator animX = ObjectAnimator.ofFloat(coolerImage, "scaleX", 0.2f, 1.0f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(coolerImage, "scaleY", 0.2f, 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(coolerImage, "alpha", 0.0f, 1.0f);
        animX.setInterpolator(new BounceInterpolator(0.2, 12.0));
        animY.setInterpolator(new BounceInterpolator(0.2, 12.0));
        animX.setStartDelay(600);
        animY.setStartDelay(600);
        alpha.setStartDelay(600);
        animX.setDuration(600);
        animY.setDuration(600);
        alpha.setDuration(600);
        animX.start();
        animY.start();
        alpha.start();
        // Freezes the cooling text from here on; revealResult replaces it with the drop message.
        animated = true;
    }

    /**
     * Runs five 600 ms animations in parallel that turn the tall header into a short row with the
     * icon at 35 percent size beside the result text. Sizes and positions are read from the
     * current layout before any of them change it.
     */
    private void revealResult() {
        // Shrinks the header to two margins plus the shrunken icon; for example, with
        // verticalMargin 16 and an icon 200 high, the target is 32 + 70 = 102 px.
        ValueAnimator containerAnim = ValueAnimator.ofFloat(tempInfoContainer.getHeight(), verticalMargin * 2 + coolerImage.getHeight() * 0.35f);
        containerAnim.setInterpolator(new DecelerateInterpolator());
        containerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = tempInfoContainer.getLayoutParams();
                lp.height = Math.round((float) animation.getAnimatedValue());
                tempInfoContainer.setLayoutParams(lp);
            }
        });
        containerAnim.setDuration(600);
        containerAnim.start();
        final int width = coolerImage.getWidth();
        final int padding = coolerImage.getPaddingLeft();
        int iconTop = coolerImage.getTop();
        int iconLeft = coolerImage.getLeft();

        // Scales width, height and padding together; for example, at the final value 0.35, a 200
        // px icon with 20 px padding becomes 70 px with 7 px padding.
        ValueAnimator resizeAnim = ValueAnimator.ofFloat(1f, 0.35f);
        resizeAnim.setInterpolator(new DecelerateInterpolator());
        resizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                int w = (int) (width * progress);
                int p = (int) (padding * progress);
                ViewGroup.LayoutParams lp = coolerImage.getLayoutParams();
                lp.width = w;
                lp.height = w;

                coolerImage.setLayoutParams(lp);
                coolerImage.setPadding(p, p, p, p);
            }
        });
        resizeAnim.setDuration(600);
        resizeAnim.start();

        // Hidden while the icon moves, then shown and faded in by the end listener of iconAnim
        // once the icon has settled.
        coolingInfo.setVisibility(View.INVISIBLE);
        //icon顶部边距动画
        ValueAnimator iconAnim = ValueAnimator.ofInt(iconTop, verticalMargin);
        iconAnim.setInterpolator(new DecelerateInterpolator());
        iconAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int topMargin = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coolerImage.getLayoutParams();
                lp.topMargin = topMargin;
                coolerImage.setLayoutParams(lp);
            }
        });
        iconAnim.setDuration(600);
        iconAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coolingInfo.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the text just right of the centered icon; for example, with icon 200,
                // container 1080, text 300 and margin 16, the left margin is 70 + (1080 - 300 - 70
                // - 16) / 2 + 16 = 70 + 347 + 16 = 433.
                double left = iconWidth * 0.35
                        + (tempInfoContainer.getWidth() - coolingInfo.getMeasuredWidth() - iconWidth * 0.35 - verticalMargin) / 2.0
                        + verticalMargin;
                lp.leftMargin = (int) left;
                // The new params drop the bottom-alignment rules set on layout, so the text is now
                // centered vertically in the short header.
                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                coolingInfo.setLayoutParams(lp);
                ObjectAnimator infoAnim = ObjectAnimator.ofFloat(coolingInfo, "alpha", 0f, 1f);
                infoAnim.setInterpolator(new DecelerateInterpolator());
                infoAnim.setDuration(300);
                infoAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Sets the drop text before measuring, so the measured width used for the positions below
        // is the width of the final text.
        showDroppedText();
        // Unspecified measure specs give the text's natural single-run width without waiting for a
        // layout pass.
        coolingInfo.measure(0, 0);
        //平移动画
        ValueAnimator moveAnim = ValueAnimator.ofFloat(iconLeft, (tempInfoContainer.getWidth() - coolingInfo.getMeasuredWidth() - coolerImage.getWidth() * 0.35f - verticalMargin) / 2f);
        moveAnim.setInterpolator(new DecelerateInterpolator());
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int left = Math.round((float) animation.getAnimatedValue());
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coolerImage.getLayoutParams();
                lp.leftMargin = left;
                Logger.log(TAG, "yes leftMargin = " + lp.leftMargin);
                coolerImage.setLayoutParams(lp);
            }
        });
        moveAnim.setDuration(600);
        moveAnim.start();


        iconAnim.start();

        //文字滚动上去
        RelativeLayout.LayoutParams infoLp = (RelativeLayout.LayoutParams) coolingInfo.getLayoutParams();
        // Animates the text from the bottom margin set on the first layout pass down to
        // verticalMargin, so it appears to roll up with the shrinking header.
        ValueAnimator rollAnim = ValueAnimator.ofInt(infoLp.bottomMargin, verticalMargin);
        rollAnim.setInterpolator(new DecelerateInterpolator());
        rollAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coolingInfo.getLayoutParams();
                lp.bottomMargin = (int) animation.getAnimatedValue();
                coolingInfo.setLayoutParams(lp);
            }
        });
        rollAnim.setDuration(600);
        rollAnim.start();


        // Shows the interstitial only when the activity is still alive and the ad reports it is
        // ready, so the reveal never waits on loading.
        if (getActivity() != null && !getActivity().isFinishing()
                && NativeModel.getInstance(getActivity(), NativeModel.coolerInInterstitial).isInterstitialReady()) {
            NativeModel.getInstance(getActivity(), NativeModel.coolerInInterstitial)
                    .showInterstitialAd();
        }
    }

    /**
     * Last step of the chain: records a completed cooling, then moves the compact header into the
     * list through the adapter and asks the rate dialog whether to show.
     */
    private void showResultList() {
        Context context = getContext();
        if (context != null) {
            AppSettings appSettings = new AppSettings(context);
            appSettings.recordCooling();
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            // A view can be added to only one parent, and Android throws IllegalStateException
            // otherwise, so the header is detached before the adapter takes it.
            if (tempInfoContainer != null && tempInfoContainer.getParent() != null) {
                ViewGroup vg = (ViewGroup) tempInfoContainer.getParent();
                if (vg != null) {
                    vg.removeView(tempInfoContainer);
                }
            }
            adapter = new CoolRecyclerAdapter(getActivity(), tempInfoContainer, recyclerView);
            recyclerView.setAdapter(adapter);
            RateUsDialog.newInstance(getContext()).showIfNeeded(getContext());
            Analytics.reportCoolerResult(getActivity());
        }
    }

    /**
     * Fades the header from the hot color to the primary color over 4000 ms; ArgbEvaluator blends
     * each color channel separately, so the middle values are real color mixes and not raw integer
     * midpoints.
     */
    private void animateBackground() {
        if (getContext() != null) {
            ValueAnimator color = new ValueAnimator();
            color.setIntValues(hotColor, primaryColor);
            color.setEvaluator(new ArgbEvaluator());
            color.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Frames that arrive after the fragment has left its activity neither post
                    // events nor touch the view.
                    if (getActivity() != null) {
                        int c = (int) animation.getAnimatedValue();
                        // Each frame's color is also posted as a CoolingDownEvent, so other
                        // subscribers can follow the same fade.
                        EventBus.getDefault().post(new CoolingDownEvent(c));
                        tempInfoContainer.setBackgroundColor(c);
                    }
                }
            });
            color.setDuration(4000);
            color.start();
        }
    }

    /**
     * Builds the result text from the drop; for example, 45 degrees at start and 41 lowest gives a
     * drop of 4, shown as the dropped label plus the formatted 4. A drop of zero or less, which is
     * always the case in best status because onEvent ignores readings there, shows the plain
     * result message instead.
     */
    private void showDroppedText() {
        if (getContext() != null) {
            float drop = initialTemp - lowestTemp;
            TextAppearanceSpan labelStyle = new TextAppearanceSpan(getContext(), R.style.DroppedTempLabelStyle);
            TextAppearanceSpan numStyle = new TextAppearanceSpan(getContext(), R.style.DroppedTempNumStyle);
            // The second argument true to formatTemperature is passed only for the drop value, and
            // false only for the absolute reading in showCoolingText.
            if (drop > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                int start = builder.length();
                builder.append(getString(R.string.dropped_label));
                int end = builder.length();
                builder.setSpan(labelStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                start = builder.length();
                builder.append(TemperatureUtils.formatTemperature(getContext(), drop, true));
                builder.setSpan(numStyle, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                coolingInfo.setText(builder);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                int start = builder.length();
                builder.append(getString(R.string.cooler_result_message));
                int end = builder.length();
                builder.setSpan(labelStyle, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                coolingInfo.setText(builder);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Reads the flag from the bundle set by newInstance; a fragment made another way has no
        // arguments here.
        bestStatus = bundle.getBoolean(ARG_PARA_BEST_STATUS);
        verticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.boost_info_container_vertical_margin);
        hotColor = getContext().getResources().getColor(R.color.temp_red_hot);
        primaryColor = getContext().getResources().getColor(R.color.colorPrimary);
        final View view = inflater.inflate(R.layout.f_cooling, container, false);
        coolerImage = (ImageView) view.findViewById(R.id.yes);
        coolingInfo = (TextView) view.findViewById(R.id.cooling_info);
        tempInfoContainer = view.findViewById(R.id.temp_info_container);
        fanView = view.findViewById(R.id.cooler_viewgroup);
        snowView = view.findViewById(R.id.snow_view);
        // Best status starts already on the primary color and hides the fan and the snow, since no
        // cooling animation runs.
        tempInfoContainer.setBackgroundColor(bestStatus ? primaryColor : hotColor);
        if (bestStatus) {
            fanView.setVisibility(View.INVISIBLE);
            snowView.setVisibility(View.INVISIBLE);
        }
        // The same reading seeds both fields, so the drop starts at zero until a lower temperature
        // event arrives.
        initialTemp = CpuTemperatureMonitor.getInstance().getCpuTemperature();
        lowestTemp = initialTemp;
        showCoolingText();
        if (runningApps == null) {
            runningApps = new ArrayList<>();
        }
        cardSpace = getResources().getDimensionPixelSize(R.dimen.card_space);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Spacing per item; for example, with cardSpace 8, the first item gets no top, left or
        // right offset, later items get top 8 and sides 16, and the last item gets bottom 16 while
        // the others get 8. A single item is both first and last, so it gets bottom 16.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                outRect.top = (pos == 0) ? 0 : cardSpace;
                outRect.right = (pos == 0) ? 0 : cardSpace * 2;
                outRect.left = outRect.right;
                outRect.bottom = (pos == count - 1) ? cardSpace * 2 : cardSpace;
            }
        });
        // Created before the layout listener runs, because that listener passes it to startScan or
        // sends the finish message through it.
        handler = new CoolingHandler(this);
        tempInfoText = getString(R.string.temp_info_container);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override

            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removed first so this body runs once; otherwise every later layout pass
                    // would restart the scan and reset the icon and text positions.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (!bestStatus) {
                    if (fanView != null && snowView != null) {
                        fanView.startFanAnimation();
                        snowView.startSnow();
                    }
                }
                // Centers the icon over the fan view; for example, a fan 300 high and an icon 200
                // high give 50, which is added to the fan's own top to get the icon's margin.
                int fanTop = (fanView.getHeight() - coolerImage.getHeight()) / 2;
                int fanLeft = (fanView.getWidth() - coolerImage.getWidth()) / 2;
                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(coolerImage.getWidth(),
                                coolerImage.getHeight());
                lp.setMargins(fanLeft + fanView.getLeft(), fanTop + fanView.getTop(), 0, 0);
                coolerImage.setLayoutParams(lp);
                iconWidth = lp.width;
                // Keeps the text where it is while switching it to bottom alignment, so rollAnim
                // in revealResult can later animate its bottom margin.
                int bottomMargin = tempInfoContainer.getHeight() - coolingInfo.getBottom();
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, bottomMargin);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                coolingInfo.setLayoutParams(lp);
                if (!bestStatus) {
                    MemoryScanner.INSTANCE.startScan(handler);
                } else {
                    // Best status skips the scan, the boost and the background fade, so the chain
                    // starts at the icon animation: reveal after 1200 ms and list after 1800 ms.
                    handler.sendMessage(handler.obtainMessage(CoolingHandler.MSG_COOLER_FINISHED));
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Null clears every pending message, which stops the timed chain; clearing the
            // reference makes any message still being dispatched return early.
            handler.removeCallbacksAndMessages(null);
            handler.fragmentRef.clear();
        }
        if (adapter != null) {
            adapter.destroy();
        }
        if (fanView != null) {
            if (fanView.isActivated()) {
                fanView.stopFanAnimation();
            }
            fanView.clearAnimation();
        }
        if (snowView != null) {
            if (snowView.isActivated()) {
                snowView.stopSnow();
            }
            snowView.clearAnimation();
        }
    }

    private void showCoolingText() {
        Context context = getContext();
        // Returns early when the fragment is not attached, and also after the icon animation, so
        // the drop text set by revealResult is not overwritten.
        if (context != null && !animated) {
            TextAppearanceSpan labelStyle = new TextAppearanceSpan(getContext(), R.style.TempLabelStyle);
            TextAppearanceSpan numStyle = new TextAppearanceSpan(getContext(), R.style.TempNumStyleWhite);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int start = builder.length();
            builder.append(context.getString(R.string.cooling_down_label));
            int mid = builder.length();
            builder.setSpan(labelStyle, start, mid, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(TemperatureUtils.formatTemperature(context, lowestTemp, false));
            builder.setSpan(numStyle, mid, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            coolingInfo.setText(builder);
        }
    }

    /**
     * Delivered on the main thread, so the view can be updated directly; events come only while
     * resumed, between register and unregister.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent event) {
        Logger.log(TAG, "OnGetCpuTemperature:" + event.temperature);
        if (!bestStatus) {
            // Reads the temperature from the monitor rather than from the event, and moves
            // lowestTemp only downward, so the shown value never rises.
            float temp = CpuTemperatureMonitor.getInstance().getCpuTemperature();
            if (temp < lowestTemp) {
                lowestTemp = temp;
                showCoolingText();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register in onResume, so the fragment is subscribed only while resumed
        // and is never registered twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
