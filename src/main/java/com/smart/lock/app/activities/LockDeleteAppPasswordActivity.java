/*
 * Shows a pattern lock screen in front of the app named by the "lock_package_name" extra, with
 * that app's icon and label, and checks each drawn pattern with GestureKeyStore. On success it
 * either opens LockMasterActivity or stores the unlock time and package in preferences, broadcasts
 * UNLOCK_ACTION and marks the package unlocked in LockDatabase before finishing. Wrong patterns
 * count down three tries, after which a popup menu offers password recovery by security question
 * or by confirming a Google account. In parallel a native ad is fetched from NativeModel; once it
 * is available a two-page ViewPager is filled and fake-dragged to the ad page while the lock info
 * fades out. A "finish_unlock_this_app" broadcast closes the screen, and onDestroy releases the
 * receiver, the shimmer animator and the ad.
 */
package com.smart.lock.app.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smart.lock.R;
import com.smart.lock.app.base.BaseActivity;
import com.smart.lock.app.helper.AppLockIconHolder;
import com.smart.lock.app.helper.GestureKeyStore;
import com.smart.lock.app.helper.LocalUtil;
import com.smart.lock.app.helper.LockInitializer;
import com.smart.lock.app.helper.PreferenceHelper;
import com.smart.lock.app.helper.SystemUtil;
import com.smart.lock.app.widget.LockPatternView;
import com.smart.lock.app.widget.LockPopupView;
import com.smart.lock.app.widget.PatternUnlockListener;
import com.smart.lock.databases.LockDatabase;
import com.smart.utils.AdUtils;
import com.smart.utils.ads.NativeHolder;
import com.smart.utils.ads.NativeModel;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;
import com.wemob.ads.NativeAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LockDeleteAppPasswordActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "GestureUnlockActivity";
    private ImageView moreButton;
    private PatternUnlockListener patternListener;
    private LockPatternView patternView;
    private ImageView lockIcon;
    private TextView lockText;
    private TextView failTip;
    private String packageName;
    private PackageManager packageManager;
    private LockDatabase lockDatabase;
    private Drawable appIcon;
    private String appLabel;
    private ViewPager viewPager;
    private View appInfoGroup;
    private TextView appNameText;
    private ImageView lockAppIcon;
    private ApplicationInfo appInfo;
    private GestureKeyStore passwordChecker;
    private PopupMenu popupMenu;
    private AlertDialog dialog;
    private LockPopupView popupView;
    /**
     * Counts wrong patterns of at least four cells; nothing in this class resets it, so once it
     * reaches 3 every later wrong pattern reopens the recovery popup.
     */
    private int errorCount = 0;
    private UnlockReceiver unlockReceiver;
    /**
     * Value of the "lock_from" extra; it decides both where a successful unlock goes and what the
     * back key does.
     */
    private String fromSource;
    private View lockInfo;
    private View topAppInfo;

    /**
     * shimmerView and actionButton are set only by bindWemobNativeCard or bindFacebookAd, and the
     * intro animation reads them to start the shimmer.
     */
    private ImageView shimmerView;
    private AppCompatButton actionButton;
    /**
     * Runs with infinite repeats once started, so onDestroy must cancel it.
     */
    private ObjectAnimator shimmerTranslationAnim;

    /**
     * Holds the native ad; it may be set at once by getNative or later by the load listener, and
     * onDestroy destroys it.
     */
    private NativeHolder adResult;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_delete_gesture;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Called before any view lookup, as the first step of building the screen.
        LockInitializer.init(this);
    	moreButton = (ImageView) findViewById(R.id.btn_more);

        patternView = (LockPatternView)findViewById(R.id.unlock_lock_view);
        // Separate drawables for the normal, wrong, selected and selected-wrong cell states,
        // switched by the view's display mode.
        patternView.setGesturePatternItemInside(R.drawable.al_gesture_pattern_normal);
        patternView.setResGesturePatternIteInsideWrong(R.drawable.al_gesture_pattern_inside_wrong);
        patternView.setGesturePatternSelected(R.drawable.al_gesture_pattern_selected);
        patternView.setGesturePatternSelectedWrong(R.drawable.al_gesture_pattern_selected_wrong);
    	lockIcon = (ImageView) findViewById(R.id.unlock_icon);
    	lockText = (TextView) findViewById(R.id.unlock_text);
    	failTip = (TextView) findViewById(R.id.unlock_fail_tip);

        //for ad
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        // Padding and a page margin of 1 with clipToPadding off let a neighboring page draw inside
        // the padding instead of being clipped at the pager's edge.
        viewPager.setPadding(1,0,1,0);
        viewPager.setPageMargin(1);
        viewPager.setClipToPadding(false);

        appInfoGroup = findViewById(R.id.app_info_group);
        appNameText = (TextView) findViewById(R.id.lock_app_name);
        lockAppIcon = (ImageView) findViewById(R.id.lock_app_icon);

        lockInfo = findViewById(R.id.lock_info);
        topAppInfo = findViewById(R.id.top_lock_app_info);
        ImageView appLogo = (ImageView) findViewById(R.id.app_logo);

        // The logo comes from a static field of AppLockIconHolder rather than a fixed resource.
        appLogo.setImageResource(AppLockIconHolder.appLockIcon);

        // getNative may return a holder straight away; the listener covers an ad that arrives
        // later, and both paths end in startIntroAnimation.
        adResult = NativeModel.getInstance(this, NativeModel.appLockNative).
                getNative(new NativeModel.OnAdLoadedListener() {
                    @Override
                    public void onAdLoaded(NativeHolder holder) {
                        // Skips a late ad callback when the activity is already finishing, so no
                        // animation starts on a closing screen.
                        if (!isFinishing()) {
                            adResult = holder;

                            if (adResult != null) {
                                startIntroAnimation();
                            }
                        }
                    }
                });

        // The delay lets the pager be laid out first; startIntroAnimation drags by
        // viewPager.getWidth(), which is 0 before layout and would move nothing.
        if (adResult != null) {
            //ad loaded
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startIntroAnimation();
                }
            }, 600);
        } else {
            //ad not loaded
            boolean isLanguageChanged = LocalUtil.checkAndRecordLocale(LockDeleteAppPasswordActivity.this);
            NativeModel.getInstance(this, NativeModel.appLockNative).loadNative(LockDeleteAppPasswordActivity.this.getApplicationContext(), isLanguageChanged);
        }
    }

    @Override
    protected void initData() {
        // Both extras are read here and used by every later step, including the success path and
        // onBackPressed.
        packageName = getIntent().getStringExtra("lock_package_name");
        fromSource = getIntent().getStringExtra("lock_from");

        packageManager = getPackageManager();

        lockDatabase = new LockDatabase(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View btnContainer = inflater.inflate(R.layout.lock_popup, null);
        // The popup layout is inflated without a parent and handed to LockPopupView together with
        // the locked package name.
        popupView = new LockPopupView(btnContainer, this, packageName, true);

        // Relies on lockIcon, lockText, failTip and the other views found in initViews, so
        // initViews must run before initData.
        loadAppInfo();

        setupPatternView();

        unlockReceiver = new UnlockReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_unlock_this_app");
        // Only senders holding this app's internal broadcast permission can deliver the finish
        // action; the receiver is unregistered in onDestroy.
        registerReceiver(unlockReceiver, intentFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);

        Analytics.logUnlockShow("unlock_others");
    }

    @Override
    protected void bindListeners() {
    	moreButton.setOnClickListener(this);
    }

    /**
     * GET_UNINSTALLED_PACKAGES also resolves packages that were uninstalled while their data was
     * kept. If the name is not found the exception is only printed and the views keep their layout
     * defaults.
     */
    private void loadAppInfo() {
    	try {
			appInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);

			if(appInfo != null) {
				appIcon = packageManager.getApplicationIcon(appInfo);
				appLabel = packageManager.getApplicationLabel(appInfo).toString();
				lockIcon.setImageDrawable(appIcon);
				lockText.setText(appLabel);
				failTip.setText(getString(R.string.password_gestrue_tips));

				// A new drawable is made from the constant state so the second ImageView does not
				// share one Drawable object, and its bounds and state, with lockIcon.
				lockAppIcon.setImageDrawable(appIcon.getConstantState().newDrawable());
				appNameText.setText(appLabel);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }

    /**
     * Wires the pattern view to a PatternUnlockListener whose completion callback holds the whole
     * unlock and failure logic.
     */
    private void setupPatternView() {
    	patternView.setLineColorRight(0x80FFFFFF);

        passwordChecker = new GestureKeyStore(LockDeleteAppPasswordActivity.this);

        patternListener = new PatternUnlockListener(patternView);
        patternListener.setOnPatternCompleteListener(new PatternUnlockListener.PatternCompleteListener() {

            @Override
            public void onPatternComplete(List<LockPatternView.Cell> pattern) {
                // On a match there are two exits: from the main screen it goes to
                // LockMasterActivity, otherwise it records the unlock and returns to the locked
                // app by finishing.
                if (passwordChecker.checkPattern(pattern)) {
                    Analytics.logUnlockSuccess("unlock_others");
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    if(fromSource.equals("lock_from_lock_main_activity")) {
                    	startActivity(new Intent(LockDeleteAppPasswordActivity.this, LockMasterActivity.class));
                    	finish();
                    }else {
                    	// The time and package are stored both in preferences and in the
                    	// UNLOCK_ACTION extras, so code that reads either source sees the same
                    	// last unlocked app and moment.
                    	PreferenceHelper.getInstance().putLong("lock_curr_milliseconds", System.currentTimeMillis());
                        PreferenceHelper.getInstance().putString("last_load_package_name", packageName);

                        Intent intent = new Intent("UNLOCK_ACTION");
                        intent.putExtra("LOCK_SERVICE_LASTTIME", System.currentTimeMillis());
                        intent.putExtra("LOCK_SERVICE_LASTAPP", packageName);
                        sendBroadcast(intent);
                    	// Marks the package unlocked in the database before finish, so the state
                    	// is saved even though the activity is closing.
                    	lockDatabase.markUnlocked(packageName);
                    	finish();
                    }
                } else {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Patterns shorter than four cells are shown as wrong but not counted.
                    // Example: the first counted miss sets errorCount 1 and shows 2 tries left;
                    // the third shows 0 and errorCount 3 opens the popup; a fourth gives -1, so
                    // the tip text stays as it was.
                    if (pattern.size() >= 4) {
                        errorCount++;
                        int availableCount = 3 - errorCount;
                        if (availableCount >= 0) {
                            String countMsg = getResources().getString(R.string.password_error_count);
                            failTip.setText(String.format(countMsg, availableCount));
                        }
                    }
                    // Checked even for short patterns, so once three misses are counted any wrong
                    // pattern shows the popup again.
                    if (errorCount >= 3) {
                        // The popup is created once and reused; onClick builds it the same way.
                        if(popupMenu == null) {
                            createPopupMenu();
                        }
                        popupMenu.show();
                    }

                    // Clears the pattern after 200 ms so the wrong-state drawing stays visible
                    // briefly before the grid resets.
                    patternView.postDelayed(hideRunnable, 200);
                }
            }
        });
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);
    }

    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    /**
     * Anchors the menu to moreButton and inflates the forget-password menu; the click handler
     * below decides what each item opens.
     */
    void createPopupMenu() {
        popupMenu = new PopupMenu(this, moreButton);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_forget_pwd, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.forget_pwd) {
                    showForgetPasswordDialog();
                    return true;
                } else if (id == R.id.pwd_settings) {
                    Intent intent = new Intent(LockDeleteAppPasswordActivity.this, LockDeleteSelfPasswordActivity.class);
                    // The settings item opens LockDeleteSelfPasswordActivity for this app's own
                    // package, marked with "lock_from_unlock" as its source.
                    intent.putExtra("lock_package_name", "com.smart.lock");
                    intent.putExtra("lock_from", "lock_from_unlock");
                    startActivity(intent);
                    return true;
                }
                // Returning false leaves any other menu item unhandled here.
                return false;
            }
        });
    }

    /**
     * The dialog is built first with a positive button that opens LockUnlearnPasswordActivity. The
     * Google-account and no-account branches replace that button's click listener after show,
     * because AlertDialog creates its buttons only when shown and getButton returns null before
     * that.
     */
    private void showForgetPasswordDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View forgetPwdRoot = inflater.inflate(R.layout.lock_dialog_pwd_sercurity, null);

        dialog = new AlertDialog.Builder(LockDeleteAppPasswordActivity.this).setNegativeButton(getString(R.string.al_pwd_recovery_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(getString(R.string.al_pwd_recovery_continue) ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LockUnlearnPasswordActivity.start(LockDeleteAppPasswordActivity.this);
                    }
                }).setView(forgetPwdRoot).create();

        Analytics.logForgetPassword("unlock_others");
        // The default string acts as a sentinel for "no security answer stored"; any stored answer
        // goes to the last branch, which keeps the LockUnlearnPasswordActivity button.
        String queryAnswer = PreferenceHelper.getInstance().getString("key_security_question_answer", "key_security_question_answer_not_set");
        if(TextUtils.equals(queryAnswer, "key_security_question_answer_not_set")) {  //user doesn't set the security, then comes from google account

            Analytics.logForgetPassword("unlock_others_pwd_not_set");
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is what onRequestPermissionsResult checks, and it repeats this
                // same branch once the user has answered.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 0);
            }else{
                final AccountManager accountManager = AccountManager.get(this);
                // Only accounts of type "com.google" are read; with at least one, recovery asks
                // the user to confirm the first of them.
                final Account[] accounts = accountManager.getAccountsByType("com.google");
                Log.d(TAG, "accounts.length = " + accounts.length);
                if(accounts.length != 0) {
                    if(!isFinishing() && dialog != null) {
                        dialog.show();
                    }

                    TextView securityMsgTv = (TextView)dialog.findViewById(R.id.security_msg);
                    securityMsgTv.setText(getResources().getString(R.string.al_security_google_account_msg));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // confirmCredentials shows the account's own credential prompt; the
                            // new Handler is created on the main thread, so the callback runs
                            // there and may start an activity.
                            accountManager.confirmCredentials(accounts[0], new Bundle(), LockDeleteAppPasswordActivity.this,
                                    new AccountManagerCallback<Bundle>() {
                                        @Override
                                        public void run(AccountManagerFuture<Bundle> future) {
                                            try {
                                                // Only a true KEY_BOOLEAN_RESULT opens
                                                // LockReplacePasswordActivity; cancellation, IO and
                                                // authenticator errors are printed and the user
                                                // stays on the lock screen.
                                                if(future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                                                    startActivity(new Intent(LockDeleteAppPasswordActivity.this, LockReplacePasswordActivity.class));
                                                    dialog.dismiss();
                                                }
                                            } catch (OperationCanceledException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } catch (AuthenticatorException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } , new Handler());
                            // The dialog closes as soon as confirmation starts; the result arrives
                            // later through the callback above.
                            dialog.dismiss();
                        }
                    });

                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.font_light_gray));
                }else {
                    if(!isFinishing() && dialog != null) {
                        dialog.show();
                    }

                    TextView securityMsgTv = (TextView)dialog.findViewById(R.id.security_msg);
                    securityMsgTv.setText(getString(R.string.al_security_not_set));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(LockDeleteAppPasswordActivity.this, LockReplacePasswordActivity.class));
                            dialog.dismiss();
                        }
                    });
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.font_light_gray));
                }
            }

        }else {
            if(!isFinishing() && dialog != null) {
                dialog.show();
            }

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.font_light_gray));
        }
    }

    /**
     * super is never called, so back never closes the screen in the default way.
     * "lock_from_finish" goes to the home screen, the main activity source finishes, and any other
     * source starts LockMasterActivity while this activity stays on the back stack.
     */
    @Override
    public void onBackPressed() {
    	if(fromSource.equals("lock_from_finish")) {

    		SystemUtil.goToHome(this);
    	}else if(fromSource.equals("lock_from_lock_main_activity")) {
    		finish();
    	}else {
    		startActivity(new Intent(LockDeleteAppPasswordActivity.this, LockMasterActivity.class));
    	}
    }

    /**
     * moreButton is the only view given this listener, so every click here opens the recovery
     * popup.
     */
    @Override
    public void onClick(View v) {
    	if(popupMenu == null) {
    		createPopupMenu();
    	}
    	popupMenu.show();
    }

    /**
     * Re-checks the permission itself instead of reading grantResults. The dialog used here was
     * already created by showForgetPasswordDialog before the request was made.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 0) {
            // Denied: the dialog shows the not-set message and its positive button opens
            // LockReplacePasswordActivity directly.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {

                if(!isFinishing() && dialog != null) {
                    dialog.show();
                }

                TextView securityMsgTv = (TextView)dialog.findViewById(R.id.security_msg);
                securityMsgTv.setText(getString(R.string.al_security_not_set));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.font_light_gray));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(LockDeleteAppPasswordActivity.this, LockReplacePasswordActivity.class));
                        dialog.dismiss();
                    }
                });

            }else{
                // Granted: the same Google-account and no-account branches as in
                // showForgetPasswordDialog.
                final AccountManager accountManager = AccountManager.get(this);
                final Account[] accounts = accountManager.getAccountsByType("com.google");
                Log.d(TAG, "accounts.length = " + accounts.length);
                if(accounts.length != 0) {
                    if(!isFinishing() && dialog != null) {
                        dialog.show();
                    }

                    TextView securityMsgTv = (TextView)dialog.findViewById(R.id.security_msg);
                    securityMsgTv.setText(getResources().getString(R.string.al_security_google_account_msg));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountManager.confirmCredentials(accounts[0], new Bundle(), LockDeleteAppPasswordActivity.this,
                                    new AccountManagerCallback<Bundle>() {
                                        @Override
                                        public void run(AccountManagerFuture<Bundle> future) {
                                            try {
                                                if(future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                                                    startActivity(new Intent(LockDeleteAppPasswordActivity.this, LockReplacePasswordActivity.class));
                                                    dialog.dismiss();
                                                }
                                            } catch (OperationCanceledException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } catch (AuthenticatorException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } , new Handler());
                            dialog.dismiss();
                        }
                    });
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.font_light_gray));
                }else {
                    if(!isFinishing() && dialog != null) {
                        dialog.show();
                    }
                    TextView securityMsgTv = (TextView)dialog.findViewById(R.id.security_msg);
                    securityMsgTv.setText(getString(R.string.al_security_not_set));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(LockDeleteAppPasswordActivity.this, LockReplacePasswordActivity.class));
                            dialog.dismiss();
                        }
                    });
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.font_light_gray));
                }
            }
        }
    }

    /**
     * Finishes this activity when the internal "finish_unlock_this_app" broadcast arrives; it is
     * registered in initData.
     */
    private class UnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("finish_unlock_this_app")) {
                finish();
            }
        }
    }

    /**
     * Two pages: page 0 adds no view to the pager, and page 1 holds the ad card.
     */
    public class LockPagerAdapter extends PagerAdapter {

        private Context context;

        public LockPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public float getPageWidth(int position) {
            // Page 0 takes 80% of the width, so the ad page starts inside the screen. Example: a
            // 1000 px pager gives page 0 800 px, and page 1 begins after it plus the 1 px margin.
            return position == 0 ? 0.8f : 1f;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.lock_empty, collection, false);
            // Only "fb" and "wemob" ad types get the ad layout; any other type adds the empty
            // layout on page 1.
            if(position == 1) {  //show ads view
                if(adResult.type.equals("fb")) {
                    view = inflater.inflate(R.layout.lock_ad, collection, false);
                    bindFacebookAd(view, adResult);
                }else if(adResult.type.equals("wemob")) {
                    view = inflater.inflate(R.layout.lock_ad, collection, false);
                    bindWemobNativeCard(adResult, view);
                }

                collection.addView(view);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the view whether or not it was added, which is how page 0 is cleared.
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // is enough.
            return arg0 == arg1;
        }
    }

    /**
     * Installs the adapter, fades views as the pager scrolls, then fake-drags one pager width to
     * bring in the ad page and starts the shimmer once the drag ends.
     */
    private void startIntroAnimation() {
        viewPager.setAdapter(new LockPagerAdapter(this));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

                Log.d(TAG, "onPageScrolled position:" + position
                        + ", positionOffset:" + positionOffset
                        + ", positionOffsetPixels:" + positionOffsetPixels);

                // positionOffset runs from 0 to 1 between page 0 and page 1. Example: at 0.25
                // appInfoGroup and lockInfo are at alpha 0.75 and topAppInfo at 0.25, so the two
                // app-info headers cross-fade.
                appInfoGroup.setAlpha(1-positionOffset);

                lockInfo.setAlpha(1-positionOffset);
                topAppInfo.setAlpha(positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected position:" + position);
            }
        });

        // The animator runs from 0 to the pager width in pixels; each update converts the change
        // into a drag step.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, viewPager.getWidth());
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (viewPager != null) {
                    try {
                        // Ends the drag so the pager settles on a page before the shimmer starts.
                        viewPager.endFakeDrag();

                        //ad text shimmer
                        Logger.log(TAG, "radians = " + Math.cos(Math.toRadians(shimmerView.getRotation())));
                        // The start offset is half the shimmer width plus its width times
                        // |cos(rotation)|, so it begins fully left of the button. Example: width
                        // 40 and rotation 60 degrees give -(20 + 40 * 0.5) = -40, and it then
                        // travels to the button's width.
                        shimmerTranslationAnim = ObjectAnimator.ofFloat(shimmerView, View.TRANSLATION_X,
                                (float) -(shimmerView.getWidth() / 2 + shimmerView.getWidth() *
                                        Math.abs(Math.cos(Math.toRadians(shimmerView.getRotation())))),
                                actionButton.getWidth());
                        shimmerTranslationAnim.setDuration(1000);
                        shimmerTranslationAnim.setInterpolator(new LinearInterpolator());
                        shimmerTranslationAnim.setRepeatCount(ObjectAnimator.INFINITE);
                        shimmerTranslationAnim.setRepeatMode(ObjectAnimator.RESTART);
                        shimmerTranslationAnim.start();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (viewPager != null) {
                    try {
                        // A canceled animation must still end the fake drag, otherwise the pager
                        // would stay in drag mode.
                        viewPager.endFakeDrag();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Remembers the previous animated value so each update drags only by the change since
            // the last frame.
            private int lastValue = 0;
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                try {
                    int currentValue = (int) animation.getAnimatedValue();
                    // Example: values 0, 120, 300 give drag steps 120 and 180; over the whole run
                    // the steps add up to the pager width.
                    float currentDrag = currentValue - lastValue;
                    lastValue = currentValue;

                    // A negative drag moves content left, toward page 1.
                    viewPager.fakeDragBy(-1 * currentDrag);
                } catch (final Exception e) {
                }
            }
        });
        valueAnimator.setDuration(400);
        // The fake drag must begin before the animator starts, because fakeDragBy throws when no
        // fake drag is in progress; that exception is caught and ignored.
        viewPager.beginFakeDrag();
        valueAnimator.start();

        // Requests another native ad right after this one is shown.
        boolean isLanguageChanged = LocalUtil.checkAndRecordLocale(LockDeleteAppPasswordActivity.this);
        NativeModel.getInstance(this, NativeModel.appLockNative).loadNative(LockDeleteAppPasswordActivity.this.getApplicationContext(), isLanguageChanged);
    }

    /**
     * Fills an ad card from a wemob NativeAd and sets shimmerView and actionButton, which the
     * intro animation reads. When the holder is null or holds another ad type, only the views and
     * button text are set.
     */
    public void bindWemobNativeCard(NativeHolder adHolder, View adCardView){

        Logger.log(TAG, "bindWemobNativeCard()...");
        ImageView coverImageView = (ImageView) adCardView.findViewById(R.id.coverImage);
        ImageView mIconView = (ImageView) adCardView.findViewById(R.id.icon);
        TextView mTitleView = (TextView) adCardView.findViewById(R.id.title);
        shimmerView = (ImageView) adCardView.findViewById(R.id.shimmer);
        actionButton = (AppCompatButton) adCardView.findViewById(R.id.action_btn);
        actionButton.setText(R.string.call_to_action_install);
        TextView mbodyView = (TextView) adCardView.findViewById(R.id.detail);

        com.wemob.ads.NativeAd ad = null;
        if (adHolder != null && adHolder.ad instanceof com.wemob.ads.NativeAd) {
            ad = (NativeAd) adHolder.ad;
        }

        if (ad != null) {

            Logger.log(TAG, "bindAd... show native");

            mTitleView.setText(ad.getAdTitle());
            mbodyView.setText(ad.getAdBody());
            try {
                // Image load failures are swallowed, so the card still shows its title and body
                // without images.
                Glide.with(this).load(Uri.parse(ad.getCoverUrl())).into(coverImageView);
                Glide.with(this).load(Uri.parse(ad.getIconUrl())).into(mIconView);
            } catch (Exception e) {
            }

            // A high-eCPM ad gets the whole card with five clickable views; otherwise only the
            // action button is clickable.
            boolean highEcpm = AdUtils.isHighEcpm(adHolder.priority);
            if(highEcpm && adCardView != null){
                List<View> clickableViewList = new ArrayList<View>();
                clickableViewList.add(mTitleView);
                clickableViewList.add(coverImageView);
                clickableViewList.add(mIconView);
                clickableViewList.add(mbodyView);
                clickableViewList.add(actionButton);
                ad.registerViewForInteraction(adCardView, clickableViewList);
            }else{
                ad.registerViewForInteraction(actionButton);
            }

            // The native show is logged only when a wemob ad was actually bound.
            Analytics.logNativeShow(LockDeleteAppPasswordActivity.this, "native1");
        }
    }

    /**
     * Fills the ad card from a Facebook NativeAd only when it has finished loading; otherwise the
     * inflated view keeps its layout defaults.
     */
    private void bindFacebookAd(View view, NativeHolder adHolder) {
        com.facebook.ads.NativeAd facebookAd = null;
        if (adHolder.ad instanceof com.facebook.ads.NativeAd) {
            facebookAd = (com.facebook.ads.NativeAd) adHolder.ad;
        }

        if (facebookAd != null && facebookAd.isAdLoaded()) {
            ImageView coverImageView = (ImageView) view.findViewById(R.id.coverImage);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView title = (TextView) view.findViewById(R.id.title);
            shimmerView = (ImageView) view.findViewById(R.id.shimmer);
            actionButton = (AppCompatButton) view.findViewById(R.id.action_btn);
            RelativeLayout adChoicesView = (RelativeLayout) view.findViewById(R.id.ad_choice_container);
            TextView detailTxt = (TextView) view.findViewById(R.id.detail);

            // The icon is loaded by the ad library itself, while the cover uses Glide and ignores
            // load errors.
            com.facebook.ads.NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), icon);
            com.facebook.ads.NativeAd.Image cov = facebookAd.getAdCoverImage();
            try {
                Glide.with(LockDeleteAppPasswordActivity.this).load(cov.getUrl()).centerCrop().into(coverImageView);
            } catch (Exception e) {
            }

            // The AdChoices view is inserted at index 0 of its container, below any later
            // children.
            com.facebook.ads.AdChoicesView adChoicesView2 = new com.facebook.ads.AdChoicesView(LockDeleteAppPasswordActivity.this, facebookAd, true);
            adChoicesView.addView(adChoicesView2, 0);

            title.setText(facebookAd.getAdTitle());
            detailTxt.setText(facebookAd.getAdSubtitle());
            actionButton.setText(facebookAd.getAdCallToAction());

            // The high-eCPM flag is logged for both outcomes; only the high case registers the
            // title, icon, detail and button as clickable, while the cover is left out.
            boolean highEcpm = AdUtils.isHighEcpm(adHolder.priority);
            Analytics.logHighEcpm(highEcpm);
            if(highEcpm && view != null) {
                List<View> clickableViewList = new ArrayList<View>();
                clickableViewList.add(title);
                clickableViewList.add(icon);
                clickableViewList.add(detailTxt);
                clickableViewList.add(actionButton);
                facebookAd.registerViewForInteraction(view, clickableViewList);
            }else{
                facebookAd.registerViewForInteraction(actionButton);
            }

            // Makes the card visible only after all its fields are filled.
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in initData; without it the receiver would leak beyond this
        // activity.
        unregisterReceiver(unlockReceiver);

        if (shimmerTranslationAnim != null) {
            // Stops the infinite shimmer so it no longer animates a destroyed view.
            shimmerTranslationAnim.cancel();
        }

        if(adResult != null) {
            // Releases the ad holder when one was obtained.
            adResult.destroy();
        }
    }

}
