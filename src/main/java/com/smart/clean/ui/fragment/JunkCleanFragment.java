/*
 * Shows the result of a junk clean. While CleanModel cleans, a broom animation plays; once it
 * ends, the freed size and a check icon pop in, shrink into a compact header row, and the header
 * is then handed to a result list. onCreateView places the icon and size text in a one-shot layout
 * pass and starts the clean, and the broom is stopped only after both a 5-second timer tick and
 * the CleanFinishedEvent have arrived, with resultReady shared between them. The broom's end
 * listener calls playEntryAnimations, which posts M_GO_TO_RESULT to ResultHandler, and
 * moveToResultLayout then posts M_SHOW_RESULT_LIST to reach showResultList. When nothing is
 * selected, the broom is skipped and this chain starts at once.
 */
package com.smart.clean.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.mod.CleanModel;
import com.smart.clean.ui.act.CJActivity;
import com.smart.clean.ui.adapter.CleanResultAdapter;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.clean.ui.dialog.RateUsDialog;
import com.smart.clean.ui.view.widgets.BounceInterpolator;
import com.smart.clean.ui.view.widgets.BroomAnimationView;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JunkCleanFragment extends Fragment {
    /**
     * Message codes for ResultHandler: the first moves the icon and size into the header row, the
     * second swaps in the result list.
     */
    private static final int M_GO_TO_RESULT = 1001;
    private static final int M_SHOW_RESULT_LIST = 1002;

    private BroomAnimationView broomView;
    private TextView savedSizeText;
    private RelativeLayout infoContainer;
    private ImageView cleanIcon;
    private RecyclerView recyclerView;

    /**
     * Pixel gap used around the icon and text in both the centred and the header layouts, read
     * from a dimension resource.
     */
    private int verticalMargin;
    /**
     * Full icon width captured in the first layout pass; the header layout uses 35% of it to place
     * the size text.
     */
    private int iconWidth;

    /**
     * Size selected for cleaning, read once in onCreateView; zero skips the broom stage.
     */
    private long totalSize;
    private int cardSpace;

    private CleanResultAdapter adapter;

    private String cleanedLabel;

    /**
     * Two-arrival latch: whichever of the timer tick or the clean-finished event comes first sets
     * it, and the second one stops the broom. Both arrivals run on the main thread.
     */
    private boolean resultReady = false;

    private ResultHandler handler;

    public static JunkCleanFragment newInstance() {
        return new JunkCleanFragment();
    }

    /**
     * Delivers the delayed animation-chain steps on the main thread. It holds the fragment only
     * weakly, so a pending delayed message does not keep it reachable, and once the fragment is
     * collected the message is dropped.
     */
    private static final class ResultHandler extends Handler {
        private WeakReference<JunkCleanFragment> owner;

        public ResultHandler(JunkCleanFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            JunkCleanFragment resultFragment = owner.get();

            if (resultFragment == null) {
                return;
            }

            switch (msg.what) {
                case M_GO_TO_RESULT:
                    resultFragment.moveToResultLayout();
                    break;
                case M_SHOW_RESULT_LIST:
                    resultFragment.showResultList();
                    break;
            }
        }
    }

    /**
     * Renders the label, the number and the unit into the size text, styling label and unit with
     * one text appearance and the number with another. MemoryUtils.splitSize supplies the number
     * in slot 0 and the unit in slot 1. Returns with no change when the fragment has no context,
     * since the spans need one.
     */
    private void showSavedSize(long totalSize) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        String[] sizeData = MemoryUtils.splitSize(totalSize);

        TextAppearanceSpan textAppearanceSpan1 = new TextAppearanceSpan(context, R.style.BoostNormalText);
        TextAppearanceSpan textAppearanceSpan2 = new TextAppearanceSpan(context, R.style.BoostNumberText);
        TextAppearanceSpan textAppearanceSpan3 = new TextAppearanceSpan(context, R.style.BoostNormalText);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // start is taken before each append and ssb.length() after it, so each span covers exactly
        // the piece just added.
        int start = ssb.length();
        ssb.append(cleanedLabel + " ");
        ssb.setSpan(textAppearanceSpan1, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        start = ssb.length();
        ssb.append(sizeData[0]);
        ssb.setSpan(textAppearanceSpan2, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        start = ssb.length();
        ssb.append(" " + sizeData[1]);
        ssb.setSpan(textAppearanceSpan3, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        savedSizeText.setText(ssb);
    }

    /**
     * Adds this clean's size to the running total kept in AppSettings, refreshes the size text,
     * then pops the text in from scale 0 and the icon from scale 0.2 with a bouncing interpolator.
     */
    private void playEntryAnimations() {
        if (getContext() != null) {
            AppSettings settings = new AppSettings(getContext());
            if (settings != null) {
                settings.setTotalSpace(totalSize + settings.getTotalSpace());
            }
        }
        showSavedSize(totalSize);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(savedSizeText, "scaleX", 0, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(savedSizeText, "scaleY", 0, 1);

        scaleXAnim.setInterpolator(new BounceInterpolator(0.2, 12));
        scaleYAnim.setInterpolator(new BounceInterpolator(0.2, 12));

        scaleXAnim.setStartDelay(600);
        scaleYAnim.setStartDelay(600);

        scaleXAnim.setDuration(600);
        scaleYAnim.setDuration(600);

        scaleXAnim.start();
        scaleYAnim.start();

        ObjectAnimator scaleXAnim1 = ObjectAnimator.ofFloat(cleanIcon, "scaleX", 0.2f, 1f);
        ObjectAnimator scaleYAnim1 = ObjectAnimator.ofFloat(cleanIcon, "scaleY", 0.2f, 1f);

        scaleXAnim1.setInterpolator(new BounceInterpolator(0.2, 12));
        scaleYAnim1.setInterpolator(new BounceInterpolator(0.2, 12));

        scaleXAnim1.setStartDelay(600);
        scaleYAnim1.setStartDelay(600);

        scaleXAnim1.setDuration(600);
        scaleYAnim1.setDuration(600);

        scaleXAnim1.start();
        scaleYAnim1.start();

        // The delay equals the start delay plus the duration above (600 + 600), so the header move
        // begins just as the pop-in settles.
        handler.sendMessageDelayed(handler.obtainMessage(M_GO_TO_RESULT), 1200);
    }

    /**
     * Turns the centred icon-over-text block into a single header row by running five 600 ms
     * decelerating animations together: container height, icon size, icon top, icon left and the
     * text's bottom margin. Does nothing if the fragment has left its activity. The action bar
     * hidden in onCreateView is shown again here.
     */
    private void moveToResultLayout() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }

            // The target height fits the icon at 35% of its current height plus verticalMargin
            // above and below. For example, a 200 px icon and a 20 px margin give 2*20 + 70 = 110
            // px. The icon height is read now, before it starts shrinking.
            ValueAnimator heightAnim = ValueAnimator.ofFloat(infoContainer.getHeight(), verticalMargin*2 + (cleanIcon.getHeight()*0.35f));
            heightAnim.setInterpolator(new DecelerateInterpolator());
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ViewGroup.LayoutParams layoutParams = infoContainer.getLayoutParams();
                    layoutParams.height = Math.round((float) valueAnimator.getAnimatedValue());
                    infoContainer.setLayoutParams(layoutParams);
                }
            });
            heightAnim.setDuration(600);
            heightAnim.start();

            // Start size and padding are captured before any animation runs. Each frame scales
            // both by the same factor from 1 down to 0.35, so the icon stays square and its
            // padding shrinks in step.
            final int startWidth = cleanIcon.getWidth();
            final int startPadding = cleanIcon.getPaddingLeft();

            final int startTop = cleanIcon.getTop();
            final int startLeft = cleanIcon.getLeft();
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.35f);
            scaleAnim.setInterpolator(new DecelerateInterpolator());
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float scaleFactor = (float) animator.getAnimatedValue();
                    int w = (int) (startWidth *scaleFactor);
                    int pw = (int) (startPadding *scaleFactor);
                    ViewGroup.LayoutParams layoutParams = cleanIcon.getLayoutParams();
                    layoutParams.width = w;
                    layoutParams.height = w;
                    cleanIcon.setLayoutParams(layoutParams);
                    cleanIcon.setPadding(pw, pw, pw, pw);
                }
            });
            scaleAnim.setDuration(600);
            scaleAnim.start();

            // The text is hidden while the icon moves and reappears at its new place when the top
            // animation ends.
            savedSizeText.setVisibility(View.INVISIBLE);

            ValueAnimator topAnim = ValueAnimator.ofInt(startTop, verticalMargin);
            topAnim.setInterpolator(new DecelerateInterpolator());
            topAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int top = (int) animator.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cleanIcon.getLayoutParams();
                    layoutParams.topMargin = top;
                    cleanIcon.setLayoutParams(layoutParams);
                }
            });
            topAnim.setDuration(600);
            topAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                // Places the text to the right of the shrunk icon, vertically centred. leftSpace
                // is half of the width left after the text, the 35% icon and one gap. For example,
                // width 1000, text 300, iconWidth 200 (70 after scaling) and gap 30 give leftSpace
                // 300 and a text left margin of 70 + 300 + 30 = 400, so icon, gap and text sit
                // centred as one group. The new params replace the earlier top margin and
                // horizontal centring rule.
                @Override
                public void onAnimationEnd(Animator animator) {
                    savedSizeText.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    double leftSpace = (infoContainer.getWidth() - savedSizeText.getWidth() - iconWidth*0.35 - verticalMargin)/2.0;
                    layoutParams.leftMargin = (int)(iconWidth * 0.35 + leftSpace + verticalMargin);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    savedSizeText.setLayoutParams(layoutParams);

                    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(savedSizeText, "alpha", 0, 1);
                    alphaAnim.setInterpolator(new DecelerateInterpolator());
                    alphaAnim.setDuration(300);
                    alphaAnim.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            // The target left centres the same icon, gap and text group across the broom view. The
            // icon is still full width here, so its width is scaled by 0.35 to match its end size.
            ValueAnimator leftAnim = ValueAnimator.ofFloat(startLeft, (broomView.getWidth() - savedSizeText.getWidth() - cleanIcon.getWidth()*0.35f -verticalMargin)/2.0f);
            leftAnim.setInterpolator(new DecelerateInterpolator());
            leftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int left = Math.round((float) animator.getAnimatedValue());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cleanIcon.getLayoutParams();
                    layoutParams.leftMargin = left;
                    Logger.log("CleanFragment", "yes leftMargin = "+layoutParams.leftMargin);
                    cleanIcon.setLayoutParams(layoutParams);
                }
            });
            leftAnim.setDuration(600);
            leftAnim.start();

            // All the animations run together; only topAnim carries the listener that restores the
            // text.
            topAnim.start();

            // The cast relies on the text having RelativeLayout params, which the global layout
            // pass in onCreateView set.
            int startBottom = ((RelativeLayout.LayoutParams)savedSizeText.getLayoutParams()).bottomMargin;
            ValueAnimator bottomAnim = ValueAnimator.ofInt(startBottom, verticalMargin);
            bottomAnim.setInterpolator(new DecelerateInterpolator());
            bottomAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) savedSizeText.getLayoutParams();
                    layoutParams.bottomMargin = (Integer) animator.getAnimatedValue();
                    savedSizeText.setLayoutParams(layoutParams);
                }
            });
            bottomAnim.setDuration(600);
            bottomAnim.start();

            // show the interstitial ad once it is ready
            if(getActivity() != null && !getActivity().isFinishing()){
                // The ad is shown only when NativeModel reports it ready; otherwise the flow
                // continues without it.
                if(NativeModel.getInstance(getActivity(),NativeModel.cleanInInterstitial).isInterstitialReady()){
                    NativeModel.getInstance(getActivity(),NativeModel.cleanInInterstitial).showInterstitialAd();
                }
            }

            // Posted with the same 600 ms as the animations, so the list replaces the header
            // layout once they end.
            handler.sendMessageDelayed(handler.obtainMessage(M_SHOW_RESULT_LIST), 600);
        }
    }

    /**
     * Detaches the info container from its parent, since a view can have only one parent, and
     * gives it to a new CleanResultAdapter for the list. Then offers the rate dialog and records
     * the result view. Returns early if the activity is gone or finishing.
     */
    private void showResultList() {
        if(getActivity() == null || getActivity().isFinishing()) return;
        if (infoContainer != null && infoContainer.getParent() != null) {
            ViewGroup vg = ((ViewGroup) (infoContainer.getParent()));
            if (vg != null) {
                vg.removeView(infoContainer);
            }
        }
        adapter = new CleanResultAdapter(getActivity(), infoContainer);
        recyclerView.setAdapter(adapter);
        RateUsDialog.newInstance(getContext()).showIfNeeded(getContext());

        Analytics.onCleanResultShown(getActivity());
    }

    /**
     * Hides the action bar for the animation stage, reads resources, inflates the layout, and
     * chooses between the broom stage and the direct result animations based on the selected size.
     * The host is cast to CJActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        CJActivity activity = (CJActivity)getActivity();
        if (activity != null) {
            activity.getSupportActionBar().hide();
        }

        cleanedLabel = getContext().getResources().getString(R.string.label_cleaned);
        // Created here on the main thread, so its messages and the timer's posts run on the main
        // looper.
        handler = new ResultHandler(this);
        // Registered for the view's whole life, so a clean that ends while the screen is paused
        // still stops the broom.
        EventBus.getDefault().register(this);
        verticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.boost_info_container_vertical_margin);

        cardSpace = getResources().getDimensionPixelSize(R.dimen.card_space);

        final View view = inflater.inflate(R.layout.f_clean_result, container, false);

        broomView = (BroomAnimationView) view.findViewById(R.id.junk_clean_view);
        savedSizeText = (TextView) view.findViewById(R.id.saved_mem_size);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first item gets no offsets, and later items get cardSpace on top and twice cardSpace
        // at the sides. The last item gets twice cardSpace below: with cardSpace 8, a middle card
        // gets 8, 16, 8 and the last gets 16 below. A single item is both first and last, so it
        // gets 0 on top and at the sides and 2*cardSpace below.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();

                outRect.top = position == 0 ? 0 : cardSpace;
                outRect.left = outRect.right = position == 0 ? 0 : cardSpace * 2;
                outRect.bottom = position == itemCount - 1 ? cardSpace * 2 : cardSpace;
            }
        });
        cleanIcon = (ImageView) view.findViewById(R.id.yes);

        // The size text is filled now so its measured size is right for the first layout pass
        // below.
        totalSize = CleanModel.getInstance().getSelectedSize();
        showSavedSize(totalSize);

        infoContainer = (RelativeLayout) view.findViewById(R.id.clean_info_container);

        // With nothing selected no clean starts, so the entry animations run at once instead of
        // waiting on the broom.
        if (totalSize == 0) {
            playEntryAnimations();
        } else {
            broomView.startBroomAnimation();
            broomView.setOnAnimOverListener(new BroomAnimationView.OnAnimOverListener() {
                @Override
                public void onAnimOver() {
                    playEntryAnimations();
                }
            });

            // the broom animation stops only after both the timer and the clean have finished
            final Timer timer = new Timer();
            Log.d("CleanFragment", "start timer");
            // The timer thread posts to the handler so that the latch and broom are touched on the
            // main thread. The task cancels the timer after its first run at 5000 ms, so the
            // fixed-rate period never repeats.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("CleanFragment", "stop timer");

                            if (resultReady) {
                                broomView.stopBroomAnimation();
                            } else {
                                resultReady = true;
                            }
                            timer.cancel();
                        }
                    });
                }
            }, 5000, 5000);

            // The clean begins only after the broom and timer are set up; its CleanFinishedEvent
            // arrives in onEvent.
            CleanModel.getInstance().startClean();
        }

        // Runs once after the first layout, when view sizes are known, and removes itself at once;
        // the older removal method is used before Jelly Bean.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Centres the icon horizontally, and centres the icon, two gaps and the text
                // vertically within the container. For example, height 600, icon 200, margin 20
                // and text 50 give topMargin (600 - 200 - 40 - 50) / 2 = 155. The margins set
                // below add the container's own left and top offsets.
                int leftMargin = (infoContainer.getWidth() - cleanIcon.getWidth()) / 2;
                int topMargin = (infoContainer.getHeight() - cleanIcon.getHeight() - verticalMargin * 2 - savedSizeText.getHeight()) / 2;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cleanIcon.getWidth(), cleanIcon.getHeight());
                layoutParams.setMargins(leftMargin + infoContainer.getLeft(), infoContainer.getTop() + topMargin, 0, 0);
                cleanIcon.setLayoutParams(layoutParams);

                iconWidth = layoutParams.width;

                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The text sits below the icon, two gaps away, and is centred horizontally.
                layoutParams.setMargins(0, topMargin + infoContainer.getTop() + cleanIcon.getHeight() + verticalMargin*2, 0, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                savedSizeText.setLayoutParams(layoutParams);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        broomView.release();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanModel.CleanFinishedEvent event) {
        if (resultReady) {
            broomView.stopBroomAnimation();
        } else {
            resultReady = true;
        }
    }

}
