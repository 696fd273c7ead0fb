/*
 * Hosts three AppInfoFragment tabs (date, size, name) in a ViewPager kept in step with a
 * TabLayout, together with an uninstall button and a native ad banner. The uninstall button works
 * through WhiteList one package at a time. uninstallNext starts the system uninstall screen for
 * the first item, and onActivityResult updates WhiteList and calls uninstallNext again; the chain
 * ends when getItems returns an empty list. Through EventBus, AppsLoadedEvent makes the button
 * visible and AppsChangedEvent enables it only while WhiteList has items. The ad is requested from
 * NativeModel in onCreateView and drawn either at once or from the loaded callback, depending on
 * the holder's type string.
 */
package com.smart.clean.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bubble.shooter.casual.game.booster.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.smart.clean.event.AppsLoadedEvent;
import com.smart.clean.event.AppsChangedEvent;
import com.smart.clean.mod.whitelist.WhiteList;
import com.smart.clean.ui.util.LocalUtil;
import com.smart.clean.ui.view.widgets.AdCardView;
import com.smart.utils.ads.NativeHolder;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppManagerFragment extends Fragment {
    private AppInfoFragment dateFragment;
    private AppInfoFragment sizeFragment;
    private AppInfoFragment nameFragment;
    private ViewPager viewPager;
    private View uninstallButton;
    private RelativeLayout adContainer;
    /**
     * The holder's type string decides how onCreateView and its callback draw the ad into
     * adContainer.
     */
    private NativeHolder adHolder;

    /**
     * Kept separate from AppInfoFragment.requestCode. Each fragment checks its own code, and a
     * result returns to the fragment that called startActivityForResult.
     */
    public static int requestCode = 1;

    /**
     * Builds an AdCardView from the ad's title, subtitle (or body when there is no subtitle), icon
     * and call-to-action text, then replaces whatever adContainer held. Returns without changes if
     * the activity is gone or finishing.
     */
    private void showFacebookAd(NativeAd ad) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AdCardView adView = new AdCardView(getActivity());
        adView.setVisibility(View.VISIBLE);
        adView.setAdTitle(ad.getAdTitle());
        if (ad.getAdSubtitle() != null) {
            adView.setAdSubTitle(ad.getAdSubtitle());
        } else {
            adView.setAdSubTitle(ad.getAdBody());
        }
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adView.getAdIconView());
        adView.setAdActionText(ad.getAdCallToAction());

        AdChoicesView adChoicesView = new AdChoicesView(getContext(), ad, true);
        adView.addView(adChoicesView, 0);
        // Make sure the ad choices icon is last in the z-rank.
        adView.bringChildToFront(adChoicesView);

        // Register the CTA button to listen for clicks.
        ad.registerViewForInteraction(adView.getActionButton());

        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    /**
     * Reuses the outer fragment's three AppInfoFragment fields and creates each one on first
     * request, with sort modes 1, 2 and 3 for positions 0, 1 and 2. A position outside 0 to 2
     * yields null.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        int pageCount;

        public TabPagerAdapter(FragmentManager fragmentManager, int pageCount) {
            super(fragmentManager);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (dateFragment == null) {
                        dateFragment = AppInfoFragment.newInstance(1);
                    }
                    fragment = dateFragment;
                    break;

                case 1:
                    if (sizeFragment == null) {
                        sizeFragment = AppInfoFragment.newInstance(2);
                    }
                    fragment = sizeFragment;
                    break;

                case 2:
                    if (nameFragment == null) {
                        nameFragment = AppInfoFragment.newInstance(3);
                    }
                    fragment = nameFragment;
                    break;
            }
            return fragment;
        }
    }

    /**
     * Fetched again from WhiteList on every uninstallNext call, so it reflects the whitelist at
     * that moment.
     */
    private ArrayList<String> uninstallQueue;
    private String pendingPackage;

    /**
     * Takes the first WhiteList item, stores it as pendingPackage, logs uninstall_btn and starts
     * its uninstall. An empty list does nothing, which ends the chain. For example, with items [a,
     * b] the first call uninstalls a, and onActivityResult then updates a and calls again, which
     * starts on whichever item is first in the refreshed list.
     */
    public void uninstallNext() {
        uninstallQueue = WhiteList.getInstance(getContext()).getItems();
        if (!uninstallQueue.isEmpty()) {
            Analytics.logEvent("uninstall_btn");
            pendingPackage = uninstallQueue.get(0);
            uninstallPackage(pendingPackage);
        }
    }

    public void uninstallPackage(String packageName) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        // EXTRA_RETURN_RESULT asks for an outcome, which arrives in onActivityResult under
        // requestCode.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Each of the three handled codes updates WhiteList for pendingPackage and then continues
        // with uninstallNext: removeItem on RESULT_OK, remove on RESULT_CANCELED or
        // RESULT_FIRST_USER. Any other code stops the chain without touching WhiteList.
        if (reqCode == AppManagerFragment.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                WhiteList whiteList = WhiteList.getInstance(getContext());
                whiteList.removeItem(pendingPackage);
                uninstallNext();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                WhiteList whiteList = WhiteList.getInstance(getContext());
                whiteList.remove(pendingPackage);
                uninstallNext();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                WhiteList whiteList = WhiteList.getInstance(getContext());
                whiteList.remove(pendingPackage);
                uninstallNext();
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("xxx", "AMFragment onCreateView -- thread current id" + Thread.currentThread().getName());
        long beginTime = System.currentTimeMillis();
        View view = inflater.inflate(R.layout.f_app_mgr, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.app_mgr_tab_date));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.app_mgr_tab_size));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.app_mgr_tab_name));
        // Tab taps move the pager, and the page-change listener added below moves the tab
        // indicator, so the two stay in step in both directions.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The page count comes from the tab count (three here), so each added tab needs a matching
        // case in TabPagerAdapter.getItem.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        // A limit of 3 with three pages keeps every created page attached, so switching tabs does
        // not destroy their views.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        uninstallButton = view.findViewById(R.id.uninstall_btn);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallNext();
            }
        });
        long endTime = System.currentTimeMillis();
        Logger.log("xxx", "AMFragment onCreateView -- thread current id" + Thread.currentThread().getName()
                + " cost = " + (endTime - beginTime));
        adContainer = (RelativeLayout) view.findViewById(R.id.native_ad_banner);
        // The result of isAllowedRegion is passed to loadNative as its last argument.
        boolean isFB = LocalUtil.isAllowedRegion(getContext());
        NativeModel.getInstance(getContext(), NativeModel.appManagerNative).loadNative(getActivity(), 320, 80, isFB);
        endTime = System.currentTimeMillis();
        Logger.log("xxx", "AMFragment onCreateView -- thread current id" + Thread.currentThread().getName()
                + " cost = " + (endTime - beginTime));
        // The holder returned here and any holder later passed to onAdLoaded go through the same
        // type dispatch, and either one replaces adHolder.
        adHolder = NativeModel.getInstance(getContext(), NativeModel.appManagerNative).getNative(new NativeModel.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeHolder holder) {
                adHolder = holder;
                if (adHolder != null) {
                    Activity activity = getActivity();
                    // Skips drawing when, at callback time, the activity is gone or finishing.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // Handles the type strings fb, admob, adx and admob_banner. For the last
                    // three, adHolder.ad is cast to a View and replaces the container's content.
                    // An unmatched type draws nothing.
                    if (adHolder.type.equals("fb")) {
                        showFacebookAd((NativeAd) adHolder.ad);
                    } else if (adHolder.type.equals("admob")) {
                        adContainer.removeAllViews(); // Remove any old ones first
                        adContainer.addView((View) adHolder.ad);
                    } else if (adHolder.type.equals("adx")) {
                        adContainer.removeAllViews(); // Remove any old ones first
                        adContainer.addView((View) adHolder.ad);
                    } else if (adHolder.type.equals("admob_banner")) {
                        adContainer.removeAllViews(); // Remove any old ones first
                        adContainer.addView((View) adHolder.ad);
                    }
                }
            }
        });

        // Draws a holder that getNative returned at once, with the same activity check and
        // dispatch as the callback.
        if (adHolder != null) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (adHolder.type.equals("fb")) {
                    showFacebookAd((NativeAd) adHolder.ad);
                } else if (adHolder.type.equals("admob")) {
                    adContainer.removeAllViews(); // Remove any old ones first
                    adContainer.addView((View) adHolder.ad);
                } else if (adHolder.type.equals("adx")) {
                    adContainer.removeAllViews(); // Remove any old ones first
                    adContainer.addView((View) adHolder.ad);
                } else if (adHolder.type.equals("admob_banner")) {
                    adContainer.removeAllViews(); // Remove any old ones first
                    adContainer.addView((View) adHolder.ad);
                }
            }
        }
        // Registered after the views exist, so both handlers can reach uninstallButton;
        // onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        endTime = System.currentTimeMillis();
        Logger.log("xxx", "AMFragment onCreateView -- thread current id" + Thread.currentThread().getName()
                + " cost = " + (endTime - beginTime));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties WhiteList when the view is torn down, so items queued for uninstall do not carry
        // over to the next view.
        WhiteList.getInstance(getContext()).clear();
        EventBus.getDefault().unregister(this);
        if (adHolder != null) {
            // Whichever holder was stored last, from getNative or from the listener, is the one
            // passed to destroy.
            adHolder.destroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("xxx", "AMFragment onResume -- thread current id" + Thread.currentThread().getName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppsChangedEvent event) {
        if (uninstallButton != null) {
            // Enabled only while WhiteList has at least one item, so the button is disabled when
            // there is nothing to uninstall.
            uninstallButton.setEnabled(WhiteList.getInstance(getContext()).getItems().size() > 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppsLoadedEvent event) {
        if (uninstallButton != null) {
            // Shown once any page reports its list loaded; AppInfoFragment posts this event from
            // onEntriesLoaded.
            uninstallButton.setVisibility(View.VISIBLE);
        }
    }
}
