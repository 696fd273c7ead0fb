/*
 * Shows one sorted list of installed apps from AppManager in a RecyclerView, driven by an
 * AppListAdapter that this fragment pauses and resumes along with its own lifecycle. The sort_mode
 * argument picks both the adapter's sort index in onResume and the tab label used in the analytics
 * event. Once the adapter reports its entries loaded, the progress bar fades into the list and
 * AppsLoadedEvent is posted. Tapping an app opens a details dialog whose uninstall button starts
 * the system uninstall screen. onActivityResult then updates WhiteList for the package kept in
 * pendingPackage.
 */
package com.smart.clean.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.event.AppsLoadedEvent;
import com.smart.clean.mod.whitelist.AppManager;
import com.smart.clean.mod.whitelist.AppManager.AppEntry;
import com.smart.clean.mod.whitelist.WhiteList;
import com.smart.clean.ui.adapter.AppListAdapter;
import com.smart.utils.AdUtils;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

import org.greenrobot.eventbus.EventBus;

public class AppInfoFragment extends Fragment {

    /**
     * Static and non-final, so every instance shares it; onActivityResult accepts only results
     * that carry this code.
     */
    public static int requestCode = 1;
    /**
     * As mapped in uninstallPackage: 1 is date, 2 is size, 3 is name, and any other value is
     * frequency.
     */
    private int sortMode;
    private AppManager appManager;
    private AppListAdapter appAdapter;
    private RecyclerView recyclerView;

    public static AppInfoFragment newInstance(int mode) {
        AppInfoFragment fragment = new AppInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sort_mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ProgressBar progressBar;
    /**
     * Package chosen in the dialog; onActivityResult reads it after the uninstall screen returns.
     */
    private String pendingPackage;

    /**
     * Builds the dialog without showing it, filled with the app's icon, name, version, size, date
     * text and package name. The version comes from PackageManager. If the package is no longer
     * found, the version row is hidden and the dialog is still built. The uninstall button stores
     * the package in pendingPackage before starting the uninstall, so onActivityResult knows which
     * entry to update. Cancel only closes the dialog.
     */
    private AlertDialog createInfoDialog(final AppEntry app) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.d_app_info, null);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) view.findViewById(R.id.app_name)).setText(app.name);
        TextView versionTextView = (TextView) view.findViewById(R.id.app_version);
        try {
            versionTextView.setText(getActivity().getPackageManager().getPackageInfo(app.appInfo.packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            view.findViewById(R.id.version_container).setVisibility(View.INVISIBLE);
        }
        TextView sizeTextView = (TextView) view.findViewById(R.id.app_size);
        sizeTextView.setText(getResources().getString(R.string.app_mgr_dialog_app_size) + app.sizeText);
        TextView dateTextView = (TextView) view.findViewById(R.id.app_date);
        dateTextView.setText(getResources().getString(R.string.app_mgr_dialog_app_date) + app.dateText);
        TextView packageTextView = (TextView) view.findViewById(R.id.app_package);
        packageTextView.setText(getResources().getString(R.string.app_mgr_dialog_app_package) + app.appInfo.packageName);
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_uninstall, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingPackage = app.appInfo.packageName;
                uninstallPackage(app.appInfo.packageName);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    /**
     * Crossfades two views. With firstToSecond true, v1 fades out and v2 fades in; false swaps the
     * roles. With appear false, the change is applied at once without animation.
     */
    private void animateViewPair(View v1, View v2, boolean firstToSecond, boolean appear) {
        animateViewVisibility(v1, !firstToSecond, appear);
        animateViewVisibility(v2, firstToSecond, appear);
    }

    /**
     * A view fading in is made VISIBLE before the animation so it can be drawn. A view fading out
     * becomes INVISIBLE only in onAnimationEnd, so it does not vanish before the fade. Without
     * animation, any running animation is cleared before the visibility is set directly.
     */
    private void animateViewVisibility(final View v, boolean visible, boolean animate) {
        if (animate) {
            //do animation
            Animation animation = AnimationUtils.loadAnimation(v.getContext(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out);
            if (visible) {
                v.setVisibility(View.VISIBLE);
            } else {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            v.startAnimation(animation);
        } else {
            v.clearAnimation();
            v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Logs an event named app_info_dialog followed by the localized tab title for sortMode, so the
     * event name depends on the device language; for example, sortMode 2 appends the size tab
     * string. Then starts the system uninstall screen with EXTRA_RETURN_RESULT, so that a result
     * comes back to onActivityResult under requestCode.
     */
    public void uninstallPackage(String packageName) {
        int sTitleId;
        switch (sortMode) {
            case 1:
                sTitleId = R.string.app_mgr_tab_date;
                break;
            case 2:
                sTitleId = R.string.app_mgr_tab_size;
                break;
            case 3:
                sTitleId = R.string.app_mgr_tab_name;
                break;
            default:
                sTitleId = R.string.app_mgr_tab_frequency;
                break;
        }
        Analytics.logEvent("app_info_dialog" + getString(sTitleId));
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // RESULT_OK removes the package through removeItem, while RESULT_CANCELED and
        // RESULT_FIRST_USER both use remove. Any other code, or another request code, leaves
        // WhiteList untouched.
        if (reqCode == AppInfoFragment.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                WhiteList whiteList = WhiteList.getInstance(getContext());
                whiteList.removeItem(pendingPackage);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                WhiteList whiteList = WhiteList.getInstance(getContext());
                whiteList.remove(pendingPackage);
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                WhiteList whiteList = WhiteList.getInstance(getContext());
                whiteList.remove(pendingPackage);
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
        appManager = AppManager.getInstance(getActivity().getApplication());
        if (getArguments() != null) {
            // A missing key gives 3. With no arguments at all, sortMode stays 0, which onResume
            // and uninstallPackage both treat as their default branch.
            sortMode = getArguments().getInt("sort_mode", 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long beginTime = System.currentTimeMillis();
        View view = inflater.inflate(R.layout.f_app_info, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 60 dp of bottom space under the last item only. For example, with 10 items
                // only the child at adapter position 9 gets it.
                outRect.bottom = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1 ? AdUtils.dpToPx(getContext(), 60.0F) : 0;
            }
        });
        // The fragment keeps the adapter in its field, so a later onCreateView reuses it instead
        // of building a new one.
        if (appAdapter == null) {
            appAdapter = new AppListAdapter(appManager, getContext(), 2);
        }
        recyclerView.setAdapter(appAdapter);
        // The list starts hidden behind the progress bar until onEntriesLoaded crossfades the two.
        recyclerView.setVisibility(View.GONE);

        appAdapter.setEntriesLoadedListener(new AppListAdapter.OnEntriesLoadedListener() {
            @Override
            public void onEntriesLoaded() {
                // Fades progressBar out and recyclerView in, then posts AppsLoadedEvent, which
                // AppManagerFragment uses to show its uninstall button.
                animateViewPair(progressBar, recyclerView, true, true);
                EventBus.getDefault().post(new AppsLoadedEvent());
            }
        });
        appAdapter.setAppClickListener(new AppListAdapter.OnAppClickListener() {
            @Override
            public void onAppClicked(AppEntry app) {
                // Skips the dialog when there is no activity or it is finishing, because the
                // builder needs a live activity.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                createInfoDialog(app).show();
            }
        });
        // Assigned after the loaded listener is set; that is enough because the listener reads the
        // field only when it fires.
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        long endTime = System.currentTimeMillis();
        Logger.log("xxx", "AIFragment onCreateView -- thread current id" + Thread.currentThread().getName()
                + " cost = " + (endTime - beginTime));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (appAdapter != null) {
            appAdapter.destroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appAdapter != null) {
            appAdapter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        long beginTime = System.currentTimeMillis();
        // Maps sortMode to the adapter's index: 1 gives 2, 2 gives 1, 4 gives 4, and anything
        // else, including 3 and 0, gives 3. appAdapter is always set here, because onCreateView
        // runs before onResume.
        int adapterIndex = 3;
        switch (sortMode) {
            case 1:
                adapterIndex = 2;
                break;
            case 2:
                adapterIndex = 1;
                break;
            case 4:
                adapterIndex = 4;
                break;
            default:
                break;
        }
        appAdapter.resume(adapterIndex);
        long endTime = System.currentTimeMillis();
        Logger.log("xxx", "AIFragment onResume -- thread current id" + Thread.currentThread().getName()
                + " cost = " + (endTime - beginTime));
    }
}
