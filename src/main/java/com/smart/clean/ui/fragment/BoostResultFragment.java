/*
 * Shows the outcome of a memory boost as a timed chain of animations. onCreateView copies the app
 * list from BoostAppsHolder and sums the memory of the recommended apps. After the first layout it
 * hands the list and a ResultHandler to MemoryScanner.startKill. Message 3 starts the
 * mid-animation timer and message 5 marks the kill as done; only when both flags are set does the
 * final animation run. That posts 1001 for the shrink-and-move animations, which posts 1002 to
 * move the info panel into the result card list.
 */
package com.smart.clean.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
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
import com.smart.clean.mod.BoostAppsHolder;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.clean.ui.act.BActivity;
import com.smart.clean.ui.adapter.ResultCardAdapter;
import com.smart.clean.ui.dialog.RateUsDialog;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.clean.ui.view.widgets.BoostRotateAnimationView;
import com.smart.clean.ui.view.widgets.BounceInterpolator;
import com.smart.clean.ui.view.widgets.StarCircleView;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BoostResultFragment extends Fragment {

    /**
     * Length in milliseconds of progressAnimator, which counts the freed amount up from zero.
     */
    private static final int DURATION_PROGRESS_CHANGE = 500;
    private RecyclerView recyclerView;
    private ValueAnimator progressAnimator;
    private BoostRotateAnimationView boostAnimView;
    private TextView memoryAvailableText;
    private RelativeLayout infoContainer;
    private ImageView iconImage;
    private ImageView rocketImage;
    private StarCircleView starView;
    private float rocketFlyingDistance;
    /**
     * Pixel margin used as padding above and below the shrunken icon and as the gap between the
     * icon and the memory text.
     */
    private int infoContainerMargin;
    private String memInfoContainerText;
    private String freeLabel;
    private ResultCardAdapter appsAdapter;
    private List<RunningAppInfo> runningApps = new ArrayList<>();
    /**
     * Sum of memSize over the recommended apps only; it is multiplied by 1024 before being stored
     * or shown.
     */
    private long totalMemoryKb = 0;
    /**
     * Set by the delayed runnable from scheduleMidAnimation; tryStartFinalAnimation needs it and
     * scanDone both true.
     */
    private boolean midAnimDone = false;
    /**
     * Set when message 5 arrives, through onBoostComplete.
     */
    private boolean scanDone = false;
    /**
     * Stays null when BoostAppsHolder held no apps, because it is only created inside that branch
     * of onCreateView; onDestroyView checks for that.
     */
    private ResultHandler handler;
    /**
     * Full icon width captured at first layout, before the icon shrinks; the text placement later
     * uses 35% of it.
     */
    private int iconWidth;
    private int cardSpace;

    public BoostResultFragment() {
        // Required empty public constructor
    }


    public static BoostResultFragment newInstance() {
        BoostResultFragment fragment = new BoostResultFragment();
        return fragment;

    }

    /**
     * Builds a styled string from MemoryUtils.splitSize, which must return at least two parts.
     * parts[0] is used as the number and parts[1] as the unit. With wrap it reads "number unit", a
     * line break, then the label; without wrap it reads label, number, space, unit. Returns early
     * with no context, as it can be called from animator callbacks after detach.
     */
    private void setMemoryText(long memKb, boolean wrap) {
        if (getContext() == null)
            return;

        String[] parts = MemoryUtils.splitSize(memKb);

        freeLabel = getContext().getResources().getString(R.string.boost_free_label);

        TextAppearanceSpan numStyle;
        TextAppearanceSpan postFix;
        TextAppearanceSpan rightText;

        if (wrap) {
            numStyle = new TextAppearanceSpan(getContext(), R.style.BoostNormalWrapText);
            postFix = new TextAppearanceSpan(getContext(), R.style.BoostNumberWrapText);
            rightText = new TextAppearanceSpan(getContext(), R.style.BoostNormalWrapText);
        } else {
            numStyle = new TextAppearanceSpan(getContext(), R.style.BoostNormalText);
            postFix = new TextAppearanceSpan(getContext(), R.style.BoostNumberText);
            rightText = new TextAppearanceSpan(getContext(), R.style.BoostNormalText);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int index = builder.length();
        // In wrap mode nothing is appended here, so numStyle is first set on an empty range.
        if (!wrap) builder.append(freeLabel);
        builder.setSpan(numStyle, index, builder.length(),
                SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

        index = builder.length();
        if (wrap)
            builder.append(parts[0]);
        else
            builder.append(parts[0]);
        builder.setSpan(postFix, index, builder.length(),
                SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

        index = builder.length();
        builder.append(" ").append(parts[1]);
        builder.setSpan(rightText, index, builder.length(),
                SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

        // Setting numStyle again moves the same span object, so in wrap mode it ends up covering
        // only the label on the second line.
        if (wrap) {
            builder.append("\n");
            index = builder.length();
            builder.append(freeLabel);
            builder.setSpan(numStyle, index, builder.length(),
                    SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        memoryAvailableText.setText(builder);
    }

    /**
     * Waits 4800 ms (1200 * 4) on the main looper. It posts through the ResultHandler field.
     */
    private void scheduleMidAnimation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                midAnimDone = true;
                tryStartFinalAnimation();
                Logger.log("BRFragment","midAnimDurationFlag = true");
            }
        }, 1200 * 4);
    }

    /**
     * Adds the freed amount (totalMemoryKb * 1024) to the running total kept in AppSettings, then
     * marks the kill as done. The final animation starts here if the mid-animation timer has
     * already fired.
     */
    private void onBoostComplete() {
        if (getContext() != null) {
            AppSettings settings = new AppSettings(getContext());
            if (settings != null) {
                settings.setTotalSpace(settings.getTotalSpace()
                        + (totalMemoryKb * 1024));
            }
        }
        scanDone = true;
        tryStartFinalAnimation();
    }

    private void tryStartFinalAnimation() {
        // Runs only once both the boost and the mid animation have finished.
        if (!scanDone || !midAnimDone)
            return;

        // Stops the rotating view, then starts the 500 ms counter, which rewrites the wrapped
        // memory text on every frame.
        boostAnimView.finishAnimation();
        progressAnimator.start();

        // The icon grows from 20% to full size with a bounce, starting 800 ms after this call and
        // ending at 1400 ms.
        ObjectAnimator shakeX = ObjectAnimator.ofFloat(iconImage, "scaleX",
                new float[]{0.2f, 1});
        ObjectAnimator shakeY = ObjectAnimator.ofFloat(iconImage, "scaleY",
                new float[]{0.2f, 1});
        shakeX.setInterpolator(new BounceInterpolator(.2, 12));
        shakeY.setInterpolator(new BounceInterpolator(.2, 12));
        shakeX.setStartDelay(800);
        shakeY.setStartDelay(800);
        shakeX.setDuration(600);
        shakeY.setDuration(600);
        shakeX.start();
        shakeY.start();

        // The result animations begin 1200 ms after this call, through message 1001.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_AFTER_RESULT_ANIMS),
                1200);
    }

    /**
     * Runs four 600 ms animators together. The info panel shrinks in height, and the icon scales
     * to 35% and moves to the top left. The memory text is then placed beside the icon and faded
     * in. The action bar hidden in onCreateView is shown again here.
     */
    private void playResultAnimations() {
        BActivity activity = (BActivity) getActivity();
        if (activity != null)
            activity.getSupportActionBar().show();

        // Target height is 35% of the icon plus a margin above and below, e.g. a 200 px icon with
        // a 20 px margin gives 70 + 40 = 110 px.
        ValueAnimator resultAnim = ValueAnimator.ofFloat(
                infoContainer.getHeight(),
                iconImage.getHeight() * 0.35f + infoContainerMargin * 2);
        resultAnim.setInterpolator(new DecelerateInterpolator());
        resultAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = infoContainer.getLayoutParams();
                params.height = Math.round((float) animation.getAnimatedValue());
                Logger.log("BRFragment","boostInfoContainer.height = " + params.height);
                infoContainer.setLayoutParams(params);
            }
        });
        resultAnim.setDuration(600);
        resultAnim.start();

        // Width and padding are read once, before any update, so each frame scales from the
        // original size: a 200 px icon with 20 px padding ends at 70 px with 7 px padding.
        final int width = iconImage.getWidth();
        final int hp = iconImage.getPaddingLeft();
        ValueAnimator resultAnim2 = ValueAnimator.ofFloat(1f, 0.35f);
        resultAnim2.setInterpolator(new DecelerateInterpolator());
        resultAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();

                int newWidth = (int) (width * ratio);
                int newPad = (int) (hp * ratio);

                ViewGroup.LayoutParams params = iconImage.getLayoutParams();
                params.width = newWidth;
                params.height = newWidth;
                iconImage.setLayoutParams(params);
                Logger.log("BRFragment","yes height = " + params.height);
                iconImage.setPadding(newPad, newPad, newPad, newPad);
            }
        });
        resultAnim2.setDuration(600);
        resultAnim2.start();

        // The text is set to its one-line form and measured unconstrained while invisible, so
        // getMeasuredWidth below gives the final width before the text is laid out.
        memoryAvailableText.setVisibility(View.INVISIBLE);
        setMemoryText(totalMemoryKb * 1024, false);
        memoryAvailableText.measure(0, 0);


        // Moves the icon's top margin from its current top down to infoContainerMargin, matching
        // the shrunken panel height.
        ValueAnimator resultAnim3 = ValueAnimator.ofInt(iconImage.getTop(),
                infoContainerMargin);
        resultAnim3.setInterpolator(new DecelerateInterpolator());
        resultAnim3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int marginTop = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        iconImage.getLayoutParams();
                params.topMargin = marginTop;
                Logger.log("BRFragment","yes marginTop = " + params.topMargin);
                iconImage.setLayoutParams(params);
            }
        });
        resultAnim3.setDuration(600);
        resultAnim3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                memoryAvailableText.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams mparams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the text after the shrunken icon and the margin. Example: icon 200 → 70,
                // panel 1000, text 300, margin 20 gives 70 + (1000 − 300 − 70 − 20) / 2 + 20 =
                // 395.
                mparams.leftMargin =
                        (int) (iconWidth * 0.35 +
                                (infoContainer.getWidth() - memoryAvailableText.getMeasuredWidth() - iconWidth * 0.35 - infoContainerMargin) / 2.0
                                + infoContainerMargin);
                // -1 is RelativeLayout.TRUE, so the text is centred vertically in the panel.
                mparams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                memoryAvailableText.setLayoutParams(mparams);

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(memoryAvailableText,
                        "alpha", 0.0f, 1.0f);
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                objectAnimator.setDuration(300);
                objectAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Centres the icon, margin and text as one group. Same example: the group is 70 + 20 + 300
        // = 390 wide, so the icon's left moves to (1000 − 390) / 2 = 305. It ends at 375, leaving
        // a 20 px gap before the text at 395.
        ValueAnimator resultAnim4 = ValueAnimator.ofFloat(iconImage.getLeft(),
                (boostAnimView.getWidth() - memoryAvailableText.getMeasuredWidth() -
                        iconImage.getWidth() * 0.35f - infoContainerMargin) / 2);
        resultAnim4.setInterpolator(new DecelerateInterpolator());
        resultAnim4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int marginLeft = Math.round((float) animation.getAnimatedValue());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        iconImage.getLayoutParams();
                params.leftMargin = marginLeft;
                Logger.log("BRFragment","yes leftMargin = " + params.leftMargin);
                iconImage.setLayoutParams(params);
            }
        });
        resultAnim4.setDuration(600);
        resultAnim4.start();

        // Started last; its end listener reveals and positions the text once the icon has reached
        // its corner.
        resultAnim3.start();


        // Shows the interstitial only while the activity is alive and the ad object reports it is
        // ready.
        if (getActivity() != null && !getActivity().isFinishing()
                && NativeModel.getInstance(getActivity(), NativeModel.boostInInterstitial).isInterstitialReady()) {
            NativeModel.getInstance(getActivity(), NativeModel.boostInInterstitial).showInterstitialAd();
        }
        // 600 ms matches the animator durations, so the panel is moved into the list after it has
        // finished shrinking.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SETUP_RECYCLER_ADAPTER), 600);
    }

    /**
     * Skipped if the activity is gone or finishing. The info panel is detached from its layout
     * parent before the adapter receives it, since a View can only have one parent. Adding it
     * elsewhere while still attached would throw IllegalStateException. It then may show the rate
     * dialog and records an analytics event.
     */
    private void setupRecyclerAdapter() {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (infoContainer != null && infoContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup) infoContainer.getParent();
            if (parent != null)
                parent.removeView(infoContainer);
        }

        appsAdapter = new ResultCardAdapter(getActivity(), infoContainer);
        recyclerView.setAdapter(appsAdapter);

        RateUsDialog.newInstance(getContext()).showIfNeeded(getContext());

        Analytics.onBoostResultShown(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        BActivity activity = (BActivity) getActivity();
        if (activity != null)
            activity.getSupportActionBar().hide();

        // The action bar is hidden above during the boost and shown again by playResultAnimations.
        View root = inflater.inflate(R.layout.f_boost_result, container, false);

        boostAnimView = (BoostRotateAnimationView) root.findViewById(R.id.boost_rotate_anim_view);
        memoryAvailableText = (TextView) root.findViewById(R.id.memory_available);
        iconImage = (ImageView) root.findViewById(R.id.yes);
        infoContainer = (RelativeLayout) root.findViewById(R.id.boost_info_container);
        rocketImage = (ImageView) root.findViewById(R.id.boost_rocket);
        starView = (StarCircleView) root.findViewById(R.id.boost_star);
        rocketFlyingDistance = getContext().getResources().getDimensionPixelSize(
                R.dimen.boost_rocket_flying_distance);
        infoContainerMargin = getContext().getResources().getDimensionPixelSize(
                R.dimen.boost_info_container_vertical_margin);
        memInfoContainerText = getContext().getResources().getString(R.string.mem_info_container);
        cardSpace = getResources().getDimensionPixelSize(R.dimen.card_space);


        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The first card gets no top or side offset. Later cards get cardSpace on top and twice
        // that on each side. The last card gets twice cardSpace below. With cardSpace 8: item 0 →
        // 0/0/0/8, middle items → top 8, sides 16, bottom 8.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();

                outRect.top = (position == 0 ? 0 : (int) cardSpace); // avoid for first

                int padding = position == 0 ? 0 : cardSpace * 2;
                outRect.right = padding;
                outRect.left = padding;

                outRect.bottom = (position == itemCount - 1 ? (int) cardSpace * 2 : (int) cardSpace);
            }
        });

        // With an empty holder nothing is started: no handler, no kill, no counter, and the screen
        // stays on its initial layout.
        if (BoostAppsHolder.getInstance().getApps().size() != 0) {
            runningApps.addAll(BoostAppsHolder.getInstance().getApps());

            totalMemoryKb = 0l;
            PackageManager pm = getActivity().getPackageManager();
            for (RunningAppInfo app : runningApps) {
                // Every app gets its icon loaded, but only recommended apps add to the total.
                if (app.recommended) totalMemoryKb += (long) app.memSize;
                app.appIcon = app.getAppInfo().loadIcon(pm);
            }

            // Only recommended apps go to the rotating view; the full list is passed to startKill.
            List<RunningAppInfo> boostApps = new ArrayList<>();
            for (RunningAppInfo app : runningApps) {
                if (app.recommended) boostApps.add(app);
            }
            boostAnimView.setRunningApps(boostApps);

            handler = new ResultHandler(this);
            final View v = root;
            // Sizes are zero until the first layout pass, so the kill and the icon centring wait
            // for it. The listener removes itself first so both happen only once.
            v.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                //noinspection deprecation
                                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            MemoryScanner.INSTANCE.startKill(runningApps, handler);

                            // Centres the icon vertically, leaving room for two margins and the
                            // memory text. E.g. a panel 800, icon 200, margin 20 and text 100 give
                            // (800 − 200 − 40 − 100) / 2 = 230. The result is offset by the
                            // rotating view's position.
                            int topMargin = (infoContainer.getHeight() -
                                    iconImage.getHeight() -
                                    infoContainerMargin * 2 -
                                    memoryAvailableText.getHeight()) / 2;

                            int leftMargin = (infoContainer.getWidth() -
                                    iconImage.getWidth()) / 2;

                            RelativeLayout.LayoutParams params =
                                    new RelativeLayout.LayoutParams(
                                            iconImage.getWidth(),
                                            iconImage.getHeight());
                            params.setMargins(
                                    leftMargin +
                                            boostAnimView.getLeft(),
                                    topMargin +
                                            boostAnimView.getTop(),
                                    0, 0);

                            iconImage.setLayoutParams(params);
                            iconWidth = params.width;

                        }
                    });


            // Counts from 0 to the freed byte total; it is only started by tryStartFinalAnimation.
            progressAnimator = ValueAnimator.ofFloat(0, totalMemoryKb * 1024);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated float is rounded to a whole count before formatting.
                    long value = Math.round((double) (float) animation.getAnimatedValue());
                    setMemoryText(value, true);
                }
            });
            progressAnimator.setDuration(DURATION_PROGRESS_CHANGE);
        }
        return root;
    }

    /**
     * Clears the posted mid-animation runnable and every pending message, so no callback touches
     * the views after they are gone. It also cancels the counter and releases the card adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (progressAnimator != null)
            progressAnimator.cancel();
        if (appsAdapter != null)
            appsAdapter.release();
    }

    /**
     * Codes 3 and 5 are not sent from this class; they reach ResultHandler through the handler
     * given to MemoryScanner.startKill. Codes 1001 and 1002 are sent internally.
     */
    private final static int MSG_ON_GET_MID_ANIM_TIME = 3;
    private final static int MSG_BOOST_COMPLETED = 5;

    private final static int MSG_AFTER_RESULT_ANIMS = 1001;
    private final static int MSG_SETUP_RECYCLER_ADAPTER = 1002;

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; once it has been
     * collected, messages are ignored.
     */
    private static final class ResultHandler extends Handler {

        private WeakReference<BoostResultFragment> fragmentRef;

        public ResultHandler(BoostResultFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostResultFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            switch (msg.what) {
                case MSG_ON_GET_MID_ANIM_TIME:
                    fragment.scheduleMidAnimation();
                    break;
                case MSG_BOOST_COMPLETED:
                    fragment.onBoostComplete();
                    break;

                case MSG_AFTER_RESULT_ANIMS:
                    fragment.playResultAnimations();
                    break;

                case MSG_SETUP_RECYCLER_ADAPTER:
                    fragment.setupRecyclerAdapter();
                    break;
            }
        }
    }
}
