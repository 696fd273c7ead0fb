/*
 * Keeps one NativeModel per placement id in a static map; each reads its NativeConfig from remote
 * configuration and uses it to request native and interstitial ads from several ad SDKs.
 * loadNative chooses config entries by mode: "seq" tries entries one at a time and moves on after
 * a failure, "con" requests all of them at once, and "ran" requests one entry picked by a stored
 * random index. A loaded ad goes to a waiting OnAdLoadedListener if getNative left one, or else
 * into a per-SDK cache field that getNative hands out one ad at a time. A per-placement counter in
 * the "native_config_settings" preferences is zeroed daily. It grows with each getNative call and
 * each shown interstitial, and loading stops once it reaches maxCount. Call showInterstitial,
 * which builds the interstitial loaders, before showInterstitialAd or setInterstitialListener can
 * show anything.
 */
package com.smart.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.mopub.nativeads.NativeAd;
import com.smart.utils.AdUtils;
import com.smart.utils.ads.NativeConfig.NativePid;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.stats.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers normally get instances from getInstance, so each placement id shares one model. A model
 * made with the constructor alone has a null nativeConfig until loadConfig or a loadNative call
 * fills it, and getNative returns null until then.
 */
public class NativeModel {

    private static final String TAG = "NativeModel";
    /**
     * Preference key for this placement's shared counter of native fetches and interstitial shows.
     * The same key with "_reset" appended holds the time of the last daily reset.
     */
    private String countKey;
    /**
     * Preference key for the boolean that refreshInterstitialFlag redraws before each interstitial
     * load; loadInterstitial requests nothing while it is false.
     */
    private String interKey;
    /**
     * Held weakly, so the long-lived model does not keep the Activity from being collected. It is
     * only passed to the MoPub interstitial loader, and get() can return null by then.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Wraps a placement id string. The constructor is package-private, so code outside this
     * package can only use the constants below.
     */
    public static class Placement {
        String placementId;
        Placement(String placementId) {
            this.placementId = placementId;
        }
    }

    /**
     * Maps a placement id to its model. Entries stay until releaseInstance removes them, and the
     * map is a plain HashMap.
     */
    private static Map<String, NativeModel> instancesByPid = new HashMap<>();

    /**
     * Each constant's id is the key that loadConfig passes to
     * ConfContainerHolderSingleton.getNativeConfig, and the suffix of the three preference keys
     * built in the constructor.
     */
    public static final Placement boostResultNative = new Placement("boost_result_native_1");
    public static final Placement cleanResultNative = new Placement("clean_result_native_1");
    public static final Placement coolerResultNative = new Placement("cooler_result_native_1");
    public static final Placement saverResultNative = new Placement("saver_result_native_1");
    public static final Placement resultNative2 = new Placement("result_native_2");
    public static final Placement fastBoostNative = new Placement("fast_boost_native");
    public static final Placement lockScreenNative = new Placement("lock_screen_native_kaff");
    public static final Placement appManagerNative = new Placement("app_manager_native");
    public static final Placement notificationCleanerNative = new Placement("notification_cleaner_native");
    public static final Placement appLockNative = new Placement("app_lock_native");
    public static final Placement gameCenterNative = new Placement("game_center_native");
    public static final Placement chargeMonitorNative = new Placement("charge_monitor_native");

    /**
     * These ids are handled by the same class. Whether loadNative or showInterstitial runs for
     * them is up to the caller.
     */
    public static final Placement boostBackInterstitial = new Placement("boost_back_interstitial");
    public static final Placement boostInInterstitial = new Placement("boost_in_interstitial");
    public static final Placement cleanBackInterstitial = new Placement("clean_back_interstitial");
    public static final Placement cleanInInterstitial = new Placement("clean_in_interstitial");
    public static final Placement coolerBackInterstitial = new Placement("cooler_back_interstitial");
    public static final Placement coolerInInterstitial = new Placement("cooler_in_interstitial");
    public static final Placement saverBackInterstitial = new Placement("saver_back_interstitial");
    public static final Placement saverInInterstitial = new Placement("saver_in_interstitial");

    public static final Placement splashInterstitial = new Placement("splash_interstitial");

    /**
     * Work queue for "seq" mode. It is refilled with every config entry when empty and drained one
     * entry per load. Any successful load clears it, so the next round starts again from the first
     * entry.
     */
    private List<NativePid> pendingPlacements = new ArrayList<>();
    /**
     * Set only by loadNative(Context, boolean), after its requests start. The seq retries in
     * failure callbacks use the width/height overload, so they do not move it. getNative compares
     * it with 30 minutes.
     */
    private long lastLoadTime = 0;
    /**
     * When true, "fb" entries are skipped when loading, in getNative, getNativeType and
     * showInterstitialAd. The width/height overload of loadNative passes the current value back
     * in, so seq retries keep it.
     */
    private boolean facebookDisabled = false;

    /**
     * Native ad caches, one slot per SDK type. A newer load of the same type overwrites the slot,
     * and getNative nulls a slot when it hands the ad out, so no ad is returned twice.
     */
    private com.facebook.ads.NativeAd fbAd;
    private com.google.android.gms.ads.AdView admobBannerAd;
    /**
     * Shared by "admob" and "adx" entries. Both load through NativeExpressAdLoader and store their
     * result here.
     */
    private com.google.android.gms.ads.NativeExpressAdView admobExpressAd;
    private com.google.android.gms.ads.formats.NativeAd admobAdvancedAd;
    /**
     * Native loaders are built on first use with the pid of the entry that needed them, then
     * reused. A later entry of the same SDK with another pid calls load on the existing loader
     * rather than building its own.
     */
    private MoPubNativeLoader mopubLoader;
    private NativeAd mopubAd;
    private AppnextNativeAdLoader appnextLoader;
    private com.appnext.nativeads.NativeAd appnextAd;
    private AdmBannerAdLoader admobBannerLoader;
    private NativeExpressAdLoader admobNativeLoader;
    private AdmNativeAdLoader advancedNativeLoader;

    /**
     * showInterstitial nulls five of these before each load so they are rebuilt with the current
     * config's pids. wemobInterstitial is not reset there and keeps its first pid.
     */
    private AdxInterstitialLoader adxInterstitial;
    private AdmobInterstitialLoader admobInterstitial;
    private FbInterstitialLoader fbInterstitial;
    private AppnextInterstitialLoader appnextInterstitial;
    private MoPubInterstitialLoader mopubInterstitial;
    private FbNativeAdLoader fbLoader;
    /**
     * Null until loadConfig parses a config. Every public read path returns early on null.
     */
    private com.smart.utils.ads.NativeConfig nativeConfig;
    /**
     * getNative returns this whenever no cached ad matches, after it stores the caller's listener.
     */
    private com.smart.utils.ads.NativeHolder fallbackAd;
    /**
     * Used only when loading "admob_banner" entries. The constructor sets LARGE_BANNER, and the
     * AdSize overloads of loadNative replace it.
     */
    private com.google.android.gms.ads.AdSize adSize;
    /**
     * Listener saved by getNative when it finds nothing cached. The first success callback that
     * finds it non-null delivers to it and nulls it, so later ads go to the caches.
     * loadNative(Context, boolean) clears it before starting.
     */
    private OnAdLoadedListener pendingCallback;

    /**
     * Application context stored by loadNative and showInterstitial. While it is null,
     * getRandomNativeFlag returns -1 and refreshInterstitialFlag does nothing.
     */
    private
    Context appContext;
    /**
     * Fetched again in most methods. loadInterstitial reads it with no null check and relies on
     * showInterstitial having just set it.
     */
    private SharedPreferences prefs;
    /**
     * Preference key holding the persisted random entry index for "ran" mode.
     */
    private String nativeKey;
    private String placementId;
    /**
     * Receives events only through the adx and mopub listeners that showInterstitialAd installs. A
     * closed ad is reported as onInterstitialFailed.
     */
    private NativeModel.InterstitialListener interstitialListener;
    private WemobNativeAdLoader wemobLoader;
    private com.wemob.ads.NativeAd wemobAd;
    private WemobInterstitialLoader wemobInterstitial;

    /**
     * Derives the three preference keys from the id. For "app_lock_native" they are
     * "count_app_lock_native", "inter_app_lock_native" and "native_app_lock_native", and the reset
     * time sits under "count_app_lock_native_reset".
     */
    public NativeModel(String placementId) {
        this.adSize = com.google.android.gms.ads.AdSize.LARGE_BANNER;
        this.placementId = placementId;
        countKey = "count_" + this.placementId;
        interKey = "inter_" + this.placementId;
        nativeKey = "native_" + this.placementId;
    }

    /**
     * Returns the entry index for "ran" mode. It gives -1 when appContext is null or length is 0
     * or less. It reuses the stored index unless none is stored or refresh is true, and in those
     * cases it draws AdUtils.randomIndex(length) and stores it. loadNative passes refresh true so
     * each load picks anew. getNative passes false so it looks in the cache of the entry that the
     * last load requested.
     */
    private int getRandomNativeFlag(int length, boolean refresh) {
        int randIndex = -1;
        if(appContext != null){
            if(length>0){
                // Assigning the field here means later code in the same call sees these
                // preferences too.
                prefs = appContext.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
                randIndex = prefs.getInt(nativeKey,-1);
                if(randIndex==-1||refresh){
                    randIndex = AdUtils.randomIndex(length);
                    prefs.edit().putInt(nativeKey,randIndex).apply();
                }
                Logger.log(TAG,"check native select = "+randIndex);
            }
        }
        return randIndex;
    }

    /**
     * The two "settings" values only feed the log line. Removing the entry means the next
     * getInstance for this id builds a new model with a freshly parsed config, empty caches and no
     * pending listener.
     */
    public static void release(Context context, Placement placement) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String status = sp.getString("af_status", "");
        String af_media_source = sp.getString("af_media_source", "");
        Logger.log(TAG,"status " + status + " mediaSource"+af_media_source);
        releaseInstance(placement.placementId);
    }

    /**
     * Does nothing when the id is absent.
     */
    public static void releaseInstance(String placementId) {
        Logger.log(TAG,"releaseInstance pid = "+placementId);
        if (instancesByPid.containsKey(placementId)){
            instancesByPid.remove(placementId);
        }
    }

    /**
     * The attribution values read from "settings" are used only for logging. The lookup goes by
     * the placement's id string.
     */
    public static NativeModel getInstance(Context context, Placement placement) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String status = sp.getString("af_status", "");
        String af_media_source = sp.getString("af_media_source", "");
        Logger.log(TAG,"status = " + status + " mediaSource = "+af_media_source);
        return getInstance(placement.placementId);
    }

    /**
     * A model created here has already had loadConfig called, unlike one made with the constructor
     * directly. Later calls with the same id return that stored model.
     */
    public static NativeModel getInstance(String placementId) {
        NativeModel instance = instancesByPid.get(placementId);
        if (instance == null) {
            synchronized (NativeModel.class) {
                if (instance == null) {
                    instance = new NativeModel(placementId);
                    instance.loadConfig();
                    instancesByPid.put(placementId, instance);
                }
            }
        }
        return instance;
    }

    /**
     * Requests interstitials for the current config. It reloads a missing config, applies the
     * daily counter reset, redraws the enable flag and stops if the flag is false or the counter
     * has reached maxCount. Otherwise it requests every entry in "con" mode or one random entry in
     * "ran" mode. Loaders are created lazily, and each request is reported to Analytics under the
     * config name.
     */
    private void loadInterstitial() {
        Logger.log(TAG,"loadInterstitial start");
        if (nativeConfig == null) {
            loadConfig();
        }
        if(nativeConfig!=null){
            // Same daily window as loadNative: 24 * 60 * 60 * 1000 = 86,400,000 ms. When it has
            // passed, this placement's counter is zeroed. Each placement keeps its own reset time.
            long lastResetTime = prefs.getLong(countKey + "_reset", 0);
            long durationReset = System.currentTimeMillis() - lastResetTime;
            if (durationReset > 24L * 60 * 60 * 1000) {
                prefs.edit().putLong(countKey,0).putLong(countKey + "_reset",System.currentTimeMillis()).apply();
            }
            // The flag is redrawn on every call, so one failed draw blocks only this request and
            // the next showInterstitial gets a fresh draw.
            refreshInterstitialFlag();
            boolean enableInter = prefs.getBoolean(interKey,false);
            Logger.log(TAG,"loadInterstitial enableInter = "+enableInter);
            if(enableInter){
                long lastCount = prefs.getLong(countKey,0);
                Logger.log(TAG,"loadInterstitial lastCount = "+lastCount+" mKeyCount "+countKey);
                // This counter is shared with getNative and showInterstitialAd. With maxCount 5,
                // five native fetches plus shown interstitials in total stop further loads until
                // the 24-hour reset.
                if (lastCount >= nativeConfig.maxCount) {
                    Logger.log(TAG,"loadInterstitial > maxCount");
                    return;
                }

                Logger.log(TAG,"loadInterstitial mNativeConfig.mode = "+nativeConfig.mode);
                if (nativeConfig.mode.equals("seq")) { // 顺序

                } else if (nativeConfig.mode.equals("con")) {
                    // Every entry is requested in one pass. Because a loader is kept after
                    // creation, two "admob" entries with pids A and B both load through the loader
                    // built with pid A.
                    int size = nativeConfig.pids.size();
                    Logger.log(TAG,"loadInterstitial mNativeConfig.pids.size() = "+size);
                    for (int i = 0; i < size; i++) {
                        NativePid nativePID = nativeConfig.pids.get(i);
                        Logger.log(TAG,"loadInterstitial nativePID.sdk = "+nativePID.sdk);
                        Logger.log(TAG,"loadInterstitial nativePID.pid = "+nativePID.pid);
                        // An "fb" entry matches no branch while facebookDisabled is set, so it is
                        // skipped.
                        if (nativePID.sdk.equals("fb") && !facebookDisabled) {
                            if(fbInterstitial == null){
                                fbInterstitial = new FbInterstitialLoader(appContext,nativePID.pid);
                            }
                            fbInterstitial.load();
                            Analytics.trackFbInterstitialRequest(appContext, nativeConfig.name);
                        } else if (nativePID.sdk.equals("admob")) {
                            if(admobInterstitial==null){
                                admobInterstitial = new AdmobInterstitialLoader(appContext,nativePID.pid);
                            }
                            admobInterstitial.load();
                            Analytics.trackAdmobInterstitialRequest(appContext, nativeConfig.name);
                        }else if (nativePID.sdk.equals("adx")) {
                            if(adxInterstitial==null){
                                adxInterstitial = new AdxInterstitialLoader(appContext,nativePID.pid);
                            }
                            adxInterstitial.load();
                            Analytics.trackAdxInterstitialRequest(appContext, nativeConfig.name);
                        }else if (nativePID.sdk.equals("appnext")) {
                            // On API levels below 17 an "appnext" entry is skipped with no request
                            // and no analytics event.
                            if (Build.VERSION.SDK_INT >= 17) {
                                if(appnextInterstitial==null){
                                    appnextInterstitial = new AppnextInterstitialLoader(appContext,nativePID.pid);
                                }
                                appnextInterstitial.load();
                                Analytics.trackAppnextInterstitialRequest(appContext, nativeConfig.name);
                            }
                        }else if (nativePID.sdk.equals("mopub")) {
                            if(mopubInterstitial==null){
                                mopubInterstitial = new MoPubInterstitialLoader(appContext,nativePID.pid);
                            }
                            mopubInterstitial.setTrackingId(nativeConfig.name);
                            // The activity is passed only if showInterstitial was given one. The
                            // weak reference may already be empty, and then null is passed.
                            if(activityRef!=null){
                                mopubInterstitial.setActivity(activityRef.get());
                            }
                            mopubInterstitial.loadAd();
                            Analytics.trackMopubInterstitialRequest(appContext, nativeConfig.name);
                        }else if(nativePID.sdk.equals("wemob")){
                            if(wemobInterstitial==null){
                                wemobInterstitial = new WemobInterstitialLoader(appContext,nativePID.pid);
                            }
                            wemobInterstitial.loadAd();
                            Analytics.trackWemobInterstitialRequest(appContext, nativeConfig.name);
                        }
                    }
                } else if (nativeConfig.mode.equals("ran")) {// 随机
                    // One index is drawn per call and not persisted, unlike native "ran" mode. An
                    // index outside 0..size-1, including any result for an empty pid list, ends
                    // the call with nothing requested.
                    int size = nativeConfig.pids.size();
                    int randomPlacement = AdUtils.randomIndex(size);
                    Logger.log(TAG,"loadInterstitial... size:"+size+", randomPlacement:"+randomPlacement);
                    if (randomPlacement < 0 || randomPlacement >= size)
                        return;
                    NativePid nativePID = nativeConfig.pids.get(randomPlacement);
                    Logger.log(TAG,"loadInterstitial nativePID.sdk = "+nativePID.sdk);
                    Logger.log(TAG,"loadInterstitial nativePID.pid = "+nativePID.pid);
                    // The branches here cover fb, admob, adx, mopub and appnext; a drawn entry
                    // with any other sdk value requests nothing.
                    if (nativePID.sdk.equals("fb") && !facebookDisabled) {
                        if(fbInterstitial == null){
                            fbInterstitial = new FbInterstitialLoader(appContext,nativePID.pid);
                        }
                        fbInterstitial.load();
                        Analytics.trackFbInterstitialRequest(appContext, nativeConfig.name);
                    } else if (nativePID.sdk.equals("admob")) {
                        if(admobInterstitial==null){
                            admobInterstitial = new AdmobInterstitialLoader(appContext,nativePID.pid);
                        }
                        admobInterstitial.load();
                        Analytics.trackAdmobInterstitialRequest(appContext, nativeConfig.name);
                    }else if (nativePID.sdk.equals("adx")) {
                        if(adxInterstitial==null){
                            adxInterstitial = new AdxInterstitialLoader(appContext,nativePID.pid);
                        }
                        adxInterstitial.load();
                        Analytics.trackAdxInterstitialRequest(appContext, nativeConfig.name);
                    }else if (nativePID.sdk.equals("mopub")) {
                        if(mopubInterstitial==null){
                            mopubInterstitial = new MoPubInterstitialLoader(appContext,nativePID.pid);
                        }
                        mopubInterstitial.setTrackingId(nativeConfig.name);
                        if(activityRef!=null){
                            mopubInterstitial.setActivity(activityRef.get());
                        }
                        mopubInterstitial.loadAd();
                        Analytics.trackMopubInterstitialRequest(appContext, nativeConfig.name);
                    }else if (nativePID.sdk.equals("appnext")) {
                        if (Build.VERSION.SDK_INT >= 17) {
                            if(appnextInterstitial==null){
                                appnextInterstitial = new AppnextInterstitialLoader(appContext,nativePID.pid);
                            }
                            appnextInterstitial.load();
                            Analytics.trackAppnextInterstitialRequest(appContext, nativeConfig.name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the result of AdUtils.hitPercent(nativeConfig.percent) under interKey. The previous
     * value is only read for logging. It expects nativeConfig to be non-null, which
     * loadInterstitial checks first. With no appContext it does nothing, and the previously stored
     * flag stays in force.
     */
    private void refreshInterstitialFlag() {
        if(appContext!=null){
            prefs = appContext.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
            boolean enableInter = prefs.getBoolean(interKey,false);
            Logger.log(TAG,"checkInterEnable enableInter = "+enableInter);
            int percent = nativeConfig.percent;
            Logger.log(TAG,"checkInterEnable percent = "+percent);
            boolean canShow = AdUtils.hitPercent(percent);
            prefs.edit().putBoolean(interKey,canShow).apply();
        }
    }

    /**
     * Returns a cached ad for display, or the fallback after saving callback so the next
     * successful load goes straight to it. It returns null when there is no config or no
     * preferences. Each call that gets past those checks counts toward maxCount, even when it
     * returns the fallback.
     */
    public com.smart.utils.ads.NativeHolder getNative(OnAdLoadedListener callback) {
        if (nativeConfig == null) {
            return null;
        }

        // 30 * 60 * 1000 = 1,800,000 ms. Before any loadNative(Context, boolean) lastLoadTime is
        // 0, so the age equals the current epoch time and the clearing runs. Only the fb, appnext,
        // advanced and wemob caches are dropped; mopub, express and banner ads stay.
        long duration = System.currentTimeMillis() - lastLoadTime;
        Logger.log(TAG,"getNative duration = "+duration);
        if (duration > 30 * 60 * 1000) {
            fbAd = null;
            appnextAd = null;
            admobAdvancedAd = null;
            wemobAd = null;
        }

        Logger.log(TAG,"getNative mContext = "+appContext);
        if(appContext!=null){
            prefs = appContext.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
        }
        Logger.log(TAG,"getNative sp = "+prefs);
        if (prefs == null) {
            return null;
        }
        // The count goes up before any cache is checked, so a call that finds nothing is still
        // counted.
        long count = prefs.getLong(countKey,0) + 1;
        prefs.edit().putLong(countKey,count).apply(); // 记录展示次数

        // Both modes scan entries in config order and return the first entry whose cache is
        // filled, whichever request finished first. With pids [fb, admob] and both cached, fb is
        // returned and the admob ad waits for the next call.
        if (nativeConfig.mode.equals("seq") || nativeConfig.mode.equals("con")) {
            NativeHolder holder;
            int size = nativeConfig.pids.size();
            Logger.log(TAG,"getNative mNativeConfig.pids.size() = "+size);
            for (int i = 0; i < size; i++) {
                NativePid nativePID = nativeConfig.pids.get(i);
                if (nativePID.sdk.equals("fb") && !facebookDisabled) {
                    Logger.log(TAG,"getNative fbNativeAd = "+fbAd);
                    if (fbAd != null) {
                        Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                        holder = new NativeHolder(nativePID.sdk, fbAd, nativePID.ctr);
                        fbAd = null;
                        return holder;
                    }
                } else if (nativePID.sdk.equals("aan")) {
                    Logger.log(TAG,"getNative mAdmobAdvNativeAd = "+admobAdvancedAd);
                    if (admobAdvancedAd != null) {
                        Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                        holder = new NativeHolder(nativePID.sdk, admobAdvancedAd, nativePID.ctr);
                        admobAdvancedAd = null;
                        return holder;
                    }
                }else if (nativePID.sdk.equals("admob")) {
                    Logger.log(TAG,"getNative nativeExpressAdView = "+admobExpressAd);
                    if (admobExpressAd != null) {
                        Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                        holder = new NativeHolder(nativePID.sdk, admobExpressAd, nativePID.ctr);
                        admobExpressAd = null;
                        return holder;
                    }
                }else if (nativePID.sdk.equals("adx")) {
                    Logger.log(TAG,"getNative nativeExpressAdView = "+admobExpressAd);
                    if (admobExpressAd != null) {
                        Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                        holder = new NativeHolder(nativePID.sdk, admobExpressAd, nativePID.ctr);
                        admobExpressAd = null;
                        return holder;
                    }
                } else if (nativePID.sdk.equals("mopub")) {
                    Logger.log(TAG,"getNative moPubNative = "+mopubAd);
                    if (mopubAd != null) {
                        Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                        holder = new NativeHolder(nativePID.sdk, mopubAd, nativePID.ctr);
                        mopubAd = null;
                        return holder;
                    }
                } else if (nativePID.sdk.equals("admob_banner")) {
                    Logger.log(TAG,"getNative admob banner = "+admobBannerAd);
                    if (admobBannerAd != null) {
                        Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                        holder = new NativeHolder(nativePID.sdk, admobBannerAd, nativePID.ctr);
                        admobBannerAd = null;
                        return holder;
                    }
                } else if (nativePID.sdk.equals("appnext")) {
                    Logger.log(TAG,"getNative appnext native = "+appnextAd);
                    if (appnextAd != null) {
                        Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                        holder = new NativeHolder(nativePID.sdk, appnextAd, nativePID.ctr);
                        appnextAd = null;
                        return holder;
                    }
                }else if(nativePID.sdk.equals("wemob")){
                    Logger.log(TAG,"getNative wemob native = "+wemobAd);
                    if (wemobAd != null) {
                        Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                        holder = new NativeHolder(nativePID.sdk, wemobAd, nativePID.ctr);
                        wemobAd = null;
                        return holder;
                    }
                }
            }
            // Nothing cached matched, so the listener waits for the next success callback from any
            // load of this model.
            pendingCallback = callback;
            return fallbackAd;
        } else if (nativeConfig.mode.equals("ran")) {
            int size = nativeConfig.pids.size();
            Logger.log(TAG,"getNative mNativeConfig.pids.size() = " + size);
            // refresh false reads the index from the last loadNative. It is -1 when appContext is
            // still null or the list is empty, and a stored index from an older, longer config can
            // be out of range. Both cases return the fallback.
            int random = getRandomNativeFlag(size,false);
            if (random == -1 || random >= size) {
                pendingCallback = callback;
                return fallbackAd;
            }
            NativeHolder holder;
            NativePid nativePID = nativeConfig.pids.get(random);
            // The branches here match the ones loadNative's "ran" mode loads: fb, aan,
            // admob_banner and appnext.
            if (nativePID.sdk.equals("fb") && !facebookDisabled) {
                Logger.log(TAG,"getNative fbNativeAd = "+fbAd);
                if (fbAd != null) {
                    Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                    holder = new NativeHolder(nativePID.sdk, fbAd, nativePID.ctr);
                    fbAd = null;
                    return holder;
                }
            }else if (nativePID.sdk.equals("aan")) {
                Logger.log(TAG,"getNative mAdmobAdvNativeAd = "+admobAdvancedAd);
                if (admobAdvancedAd != null) {
                    Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                    holder = new NativeHolder(nativePID.sdk, admobAdvancedAd, nativePID.ctr);
                    admobAdvancedAd = null;
                    return holder;
                }
            }else if (nativePID.sdk.equals("admob_banner")) {
                Logger.log(TAG,"getNative admob banner = "+admobBannerAd);
                if (admobBannerAd != null) {
                    Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                    holder = new NativeHolder(nativePID.sdk, admobBannerAd, nativePID.ctr);
                    admobBannerAd = null;
                    return holder;
                }
            } else if (nativePID.sdk.equals("appnext")) {
                Logger.log(TAG,"getNative appnext native = "+appnextAd);
                if (appnextAd != null) {
                    Logger.log(TAG,"getNative nativePID.sdk = "+nativePID.sdk);
                    holder = new NativeHolder(nativePID.sdk, appnextAd, nativePID.ctr);
                    appnextAd = null;
                    return holder;
                }
            }
            pendingCallback = callback;
            return fallbackAd;
        }
        // Reached only for a mode other than seq, con or ran.
        pendingCallback = callback;
        return fallbackAd;
    }

    /**
     * Replaces nativeConfig with whatever NativeConfig.parse returns for this placement, and
     * callers treat a null result as no config. The seq failure callbacks also call it when the
     * queue runs dry, so the next round uses refreshed settings.
     */
    public void loadConfig() {
        nativeConfig = com.smart.utils.ads.NativeConfig.parse(ConfContainerHolderSingleton.getNativeConfig(placementId));
        Logger.log(TAG,"INIT ----" + nativeConfig);
    }

    /**
     * Passes disableFacebook false, so this re-enables Facebook entries even after a call that
     * disabled them.
     */
    public void loadNative(Context context) {
        loadNative(context, false);
    }

    /**
     * Keeps the current facebookDisabled value. Unlike the boolean overload, it neither clears
     * pendingCallback nor updates lastLoadTime, which is why the seq retries call it.
     */
    public void loadNative(Context context, int width, int height) {
        loadNative(context, width, height, facebookDisabled);
    }

    /**
     * Main native load. It saves the application context and Facebook setting, zeroes the counter
     * if its last reset was over 24 hours ago, loads a missing config and stops at maxCount. Then
     * it issues requests by mode. All success callbacks deliver to pendingCallback if one is
     * waiting and otherwise fill that SDK's cache.
     */
    public void loadNative(Context context, int width, int height, boolean disableFacebook) {
        // Storing the application context keeps the model, which lives in a static map, from
        // holding the caller's Activity.
        appContext = context.getApplicationContext();
        facebookDisabled = disableFacebook;
        prefs = context.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
        long lastResetTime = prefs.getLong(countKey + "_reset", 0);
        long durationReset = System.currentTimeMillis() - lastResetTime;
        if (durationReset > 24L * 60 * 60 * 1000) {
            prefs.edit().putLong(countKey,0).putLong(countKey + "_reset",System.currentTimeMillis()).apply();
        }
        Logger.log(TAG,"loadNative start");
        if (nativeConfig == null) {
            loadConfig();
        }
        Logger.log(TAG,"loadNative mNativeConfig = "+ nativeConfig);
        if(nativeConfig==null){
            return;
        }
        long lastCount = prefs.getLong(countKey,0);
        Logger.log(TAG,"loadNative lastCount = "+lastCount+" mKeyCount "+countKey);
        if (lastCount >= nativeConfig.maxCount) {
            Logger.log(TAG,"loadNative > maxCount");
            return;
        }
        Logger.log(TAG,"loadNative mNativeConfig.mode = "+nativeConfig.mode);
        if (nativeConfig.mode.equals("seq")) { // 顺序
            Logger.log(TAG,"loadNative mNativeConfig.pids.size() = "+nativeConfig.pids.size());
            // Example with pids [fb, admob, mopub]: the first call loads fb and leaves [admob,
            // mopub]. If fb fails, the retry loads admob and leaves [mopub]. If that fails, mopub
            // loads and leaves the queue empty. If mopub also fails, loadConfig runs instead of a
            // retry, and the next loadNative refills the queue from fb.
            if (nativeConfig.pids.size() > 0) {
                if (pendingPlacements.size() == 0) {
                    pendingPlacements.addAll(nativeConfig.pids);
                }
                final NativePid nativePID = pendingPlacements.get(0);
                // The entry leaves the queue before its request starts, so a retry from the
                // failure callback moves on to the next entry.
                pendingPlacements.remove(nativePID);
                Logger.log(TAG,"loadNative nativePID.sdk = "+nativePID.sdk);
                if (nativePID.sdk.equals("fb") && !facebookDisabled) { // facebook
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if (fbLoader == null) {
                        fbLoader = new FbNativeAdLoader(appContext, nativePID.pid);
                    }
                    fbLoader.load();
                    fbLoader.getNativeAd(new FbNativeAdLoader.FbNativeListener() {
                        @Override
                        public void onLoaded(com.facebook.ads.NativeAd nativeAd) {
                            // A success ends the round, so the next load starts again from the
                            // first config entry.
                            pendingPlacements.clear();
                            Logger.log(TAG,"onAdLoaded fb mOnAdLoaded = "+pendingCallback);

                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                fbAd = nativeAd;
                            }
                        }

                        @Override
                        public void onFailed() {
                            if (pendingPlacements.size() > 0) { // 预留广告位，继续加载广告
                                loadNative(appContext, width, height);
                            } else {
                                loadConfig();
                            }
                        }
                    });
                }else if (nativePID.sdk.equals("aan")) {
                    if(advancedNativeLoader == null){
                        advancedNativeLoader = new AdmNativeAdLoader(context,nativePID.pid);
                    }
                    advancedNativeLoader.loadAd();
                    advancedNativeLoader.getNativeAd(new AdmNativeAdLoader.AdmNativeListener() {

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.formats.NativeAd advancedAd) {
                            pendingPlacements.clear();
                            if (pendingCallback != null) {
                                Logger.log(TAG,"onAdLoaded fb mOnAdLoaded = "+pendingCallback);
                                pendingCallback.onAdLoaded(new NativeHolder("aan", advancedAd, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                admobAdvancedAd = advancedAd;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            if (pendingPlacements.size() > 0) { // 预留广告位，继续加载广告
                                loadNative(appContext, width, height);
                            } else {
                                loadConfig();
                            }
                        }
                    });
                }
                else if (nativePID.sdk.equals("admob")||nativePID.sdk.equals("adx")) { // admob
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if(admobNativeLoader==null){
                        admobNativeLoader = new NativeExpressAdLoader(appContext.getApplicationContext(),nativePID.pid);
                    }
                    admobNativeLoader.loadAd(width, height);
                    admobNativeLoader.takeAd(new NativeExpressAdLoader.ExpressListener() {

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.NativeExpressAdView adView) {
                            pendingPlacements.clear();
                            Logger.log(TAG,"onAdLoaded am onAdLoaded = "+pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, adView, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                admobExpressAd = adView;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            if (pendingPlacements.size() > 0) { // 预留广告位，继续加载广告
                                loadNative(appContext, width, height);
                            } else {
                                loadConfig();
                            }
                        }
                    });
                } else if (nativePID.sdk.equals("mopub")) { // mopub
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if (mopubLoader == null) {
                        mopubLoader = new MoPubNativeLoader(context, nativePID.pid);
                    }
                    mopubLoader.loadAd();
                    mopubLoader.fetchCachedAd(new MoPubNativeLoader.Listener() {

                        @Override
                        public void onAdLoaded(NativeAd nativeAd) {
                            pendingPlacements.clear();
                            Logger.log(TAG,"onAdLoaded mopub onAdLoaded = "+pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                mopubAd = nativeAd;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            Logger.log(TAG,"onAdLoadError mopub");
                            if (pendingPlacements.size() > 0) { // 预留广告位，继续加载广告
                                loadNative(appContext, width, height);
                            } else {
                                loadConfig();
                            }
                        }
                    });
                }else if (nativePID.sdk.equals("appnext")) { // appnext
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if (appnextLoader == null) {
                        appnextLoader = new AppnextNativeAdLoader(appContext.getApplicationContext(), nativePID.pid);
                    }
                    appnextLoader.load();
                    appnextLoader.getNativeAd(new AppnextNativeAdLoader.AppnextNativeListener() {
                        @Override
                        public void onLoaded(com.appnext.nativeads.NativeAd nativeAd) {
                            pendingPlacements.clear();
                            Logger.log(TAG,"onAdLoaded appnext onAdLoaded = "+pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                appnextAd = nativeAd;
                            }
                        }

                        @Override
                        public void onFailed() {
                            if (pendingPlacements.size() > 0) { // 预留广告位，继续加载广告
                                loadNative(appContext, width, height);
                            } else {
                                loadConfig();
                            }
                        }
                    });
                }else if (nativePID.sdk.equals("wemob")) { // wemob
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if (wemobLoader == null) {
                        wemobLoader = new WemobNativeAdLoader(context, nativePID.pid);
                    }
                    wemobLoader.loadAd();
                    // Only onAdLoaded is handled here, so a wemob failure neither advances the seq
                    // queue nor reloads the config.
                    wemobLoader.takeAd(new WemobNativeAdLoader.NativeAdListener() {
                        @Override
                        public void onAdLoaded(com.wemob.ads.NativeAd nativeAd) {
                            pendingPlacements.clear();
                            Logger.log(TAG,"onAdLoaded wemobNative onAdLoaded = "+pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                wemobAd = nativeAd;
                            }
                        }
                    });
                }
            }
        } else if (nativeConfig.mode.equals("con")) {
            // Every entry is requested at once. A failure only nulls that SDK's cache, so a failed
            // new request also throws away an older cached ad of the same type, and nothing is
            // retried.
            int size = nativeConfig.pids.size();
            Logger.log(TAG,"loadNative mNativeConfig.pids.size() = "+size);
            for (int index = 0; index < size; index++) {
                final NativePid nativePID = nativeConfig.pids.get(index);
                Logger.log(TAG,"loadNative nativePID.sdk = "+nativePID.sdk);
                if (nativePID.sdk.equals("fb") && !facebookDisabled) { // facebook
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if (fbLoader == null) {
                        fbLoader = new FbNativeAdLoader(appContext, nativePID.pid);
                    }
                    fbLoader.load();
                    fbLoader.getNativeAd(new FbNativeAdLoader.FbNativeListener() {
                        @Override
                        public void onFailed() {
                            fbAd = null;
                        }

                        @Override
                        public void onLoaded(com.facebook.ads.NativeAd nativeAd) {

                            Logger.log(TAG,"onAdLoaded fb mOnAdLoaded = "+pendingCallback);

                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                fbAd = nativeAd;
                            }
                        }
                    });
                }else if (nativePID.sdk.equals("aan")) {
                    if(advancedNativeLoader == null){
                        advancedNativeLoader = new AdmNativeAdLoader(context,nativePID.pid);
                    }
                    advancedNativeLoader.loadAd();
                    advancedNativeLoader.getNativeAd(new AdmNativeAdLoader.AdmNativeListener() {

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.formats.NativeAd advancedAd) {

                            if (pendingCallback != null) {
                                Logger.log(TAG,"onAdLoaded fb mOnAdLoaded = "+pendingCallback);
                                pendingCallback.onAdLoaded(new NativeHolder("aan", advancedAd, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                admobAdvancedAd = advancedAd;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            admobAdvancedAd = null;
                        }
                    });
                }
                else if (nativePID.sdk.equals("admob")||nativePID.sdk.equals("adx")) { // admob
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if (admobNativeLoader == null) {
                        admobNativeLoader = new NativeExpressAdLoader(appContext.getApplicationContext(),nativePID.pid);
                    }
                    admobNativeLoader.loadAd(width, height);
                    admobNativeLoader.takeAd(new NativeExpressAdLoader.ExpressListener() {

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.NativeExpressAdView adView) {
                            Logger.log(TAG,"onAdLoaded am onAdLoaded = "+pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, adView, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                admobExpressAd = adView;
                            }
                        }
                        @Override
                        public void onAdFailed() {
                            admobExpressAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("mopub")) { // mopub
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if (mopubLoader == null) {
                        mopubLoader = new MoPubNativeLoader(context, nativePID.pid);
                    }
                    // Each "mopub" entry reuses the loader built for the first one, so repeated
                    // entries call loadAd again on the same pid.
                    mopubLoader.loadAd();
                    mopubLoader.fetchCachedAd(new MoPubNativeLoader.Listener() {

                        @Override
                        public void onAdLoaded(NativeAd nativeAd) {
                            pendingPlacements.clear();
                            Logger.log(TAG,"onAdLoaded mopub onAdLoaded = "+pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                mopubAd = nativeAd;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            mopubAd = null;
                        }
                    });
                }else if (nativePID.sdk.equals("admob_banner")) { // admob banner
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if (admobBannerLoader == null) {
                        admobBannerLoader = new AdmBannerAdLoader(context, nativePID.pid);
                    }
                    admobBannerLoader.loadBanner(adSize);
                    admobBannerLoader.getBanner(new AdmBannerAdLoader.AdmBannerListener() {

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.AdView adView) {

                            Logger.log(TAG,"onAdLoaded am onAdLoaded = "+pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, adView, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                admobBannerAd = adView;
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            admobBannerAd = null;
                        }
                    });
                } else if (nativePID.sdk.equals("appnext")) { // appnext
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if (appnextLoader == null) {
                        appnextLoader = new AppnextNativeAdLoader(appContext.getApplicationContext(), nativePID.pid);
                    }
                    appnextLoader.load();
                    appnextLoader.getNativeAd(new AppnextNativeAdLoader.AppnextNativeListener() {
                        @Override
                        public void onLoaded(com.appnext.nativeads.NativeAd nativeAd) {
                            Logger.log(TAG,"onAdLoaded appnext onAdLoaded = "+pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                appnextAd = nativeAd;
                            }
                        }
                        @Override
                        public void onFailed() {
                            appnextAd = null;
                        }
                    });
                }else if (nativePID.sdk.equals("wemob")) {
                    Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                    if (wemobLoader == null) {
                        wemobLoader = new WemobNativeAdLoader(appContext.getApplicationContext(), nativePID.pid);
                    }
                    wemobLoader.loadAd();
                    wemobLoader.takeAd(new WemobNativeAdLoader.NativeAdListener() {
                        @Override
                        public void onAdLoaded(com.wemob.ads.NativeAd nativeAd) {
                            Logger.log(TAG,"onAdLoaded wemob onAdLoaded = "+pendingCallback);
                            if (pendingCallback != null) {
                                pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.ctr));
                                pendingCallback = null;
                            } else {
                                wemobAd = nativeAd;
                            }
                        }
                    });
                }
            }
        } else if (nativeConfig.mode.equals("ran")) {// 随机
            // refresh true draws a new index on each load and stores it, so the following
            // getNative looks only at the cache for that entry. With three entries, a draw of 1
            // loads only the second entry's SDK.
            int size = nativeConfig.pids.size();
            int random = getRandomNativeFlag(size,true);
            if(random==-1){
                return;
            }
            Logger.log(TAG,"loadNative mNativeConfig.pids.size() = "+size);
            NativePid nativePID = nativeConfig.pids.get(random);
            Logger.log(TAG,"loadNative nativePID.sdk = "+nativePID.sdk);
            // The branches here cover fb, aan, admob_banner and appnext; a drawn entry with any
            // other sdk value requests nothing.
            if (nativePID.sdk.equals("fb") && !facebookDisabled) { // facebook
                Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                if (fbLoader == null) {
                    fbLoader = new FbNativeAdLoader(appContext, nativePID.pid);
                }
                fbLoader.load();
                fbLoader.getNativeAd(new FbNativeAdLoader.FbNativeListener() {

                    @Override
                    public void onFailed() {

                        fbAd = null;
                    }

                    @Override
                    public void onLoaded(com.facebook.ads.NativeAd nativeAd) {

                        Logger.log(TAG,"onAdLoaded fb mOnAdLoaded = "+pendingCallback);

                        if (pendingCallback != null) {
                            pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.ctr));
                            pendingCallback = null;
                        } else {
                            fbAd = nativeAd;
                        }
                    }
                });
            }else if (nativePID.sdk.equals("aan")) {
                if(advancedNativeLoader == null){
                    advancedNativeLoader = new AdmNativeAdLoader(context,nativePID.pid);
                }
                advancedNativeLoader.loadAd();
                advancedNativeLoader.getNativeAd(new AdmNativeAdLoader.AdmNativeListener() {

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.formats.NativeAd advancedAd) {
                        if (pendingCallback != null) {
                            Logger.log(TAG,"onAdLoaded fb mOnAdLoaded = "+pendingCallback);
                            pendingCallback.onAdLoaded(new NativeHolder("aan", advancedAd, nativePID.ctr));
                            pendingCallback = null;
                        } else {
                            admobAdvancedAd = advancedAd;
                        }
                    }

                    @Override
                    public void onAdFailed() {
                        admobAdvancedAd = null;
                    }
                });
            }else if (nativePID.sdk.equals("admob_banner")) { // admob banner
                Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                if (admobBannerLoader == null) {
                    admobBannerLoader = new AdmBannerAdLoader(context, nativePID.pid);
                }
                // Uses the model's adSize, which is LARGE_BANNER unless an AdSize overload
                // replaced it.
                admobBannerLoader.loadBanner(adSize);
                admobBannerLoader.getBanner(new AdmBannerAdLoader.AdmBannerListener() {

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.AdView adView) {

                        Logger.log(TAG,"onAdLoaded am onAdLoaded = "+pendingCallback);
                        if (pendingCallback != null) {
                            pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, adView, nativePID.ctr));
                            pendingCallback = null;
                        } else {
                            admobBannerAd = adView;
                        }
                    }

                    @Override
                    public void onAdFailed() {

                        admobBannerAd = null;
                    }
                });
            } else if (nativePID.sdk.equals("appnext")) { // appnext
                Logger.log(TAG,"loadNative nativePID.pid = "+nativePID.pid);
                if (appnextLoader == null) {
                    appnextLoader = new AppnextNativeAdLoader(appContext.getApplicationContext(), nativePID.pid);
                }
                appnextLoader.load();
                appnextLoader.getNativeAd(new AppnextNativeAdLoader.AppnextNativeListener() {
                    @Override
                    public void onLoaded(com.appnext.nativeads.NativeAd nativeAd) {
                        Logger.log(TAG,"onAdLoaded appnext onAdLoaded = "+pendingCallback);
                        if (pendingCallback != null) {
                            pendingCallback.onAdLoaded(new NativeHolder(nativePID.sdk, nativeAd, nativePID.ctr));
                            pendingCallback = null;
                        } else {
                            appnextAd = nativeAd;
                        }
                    }
                    @Override
                    public void onFailed() {
                        appnextAd = null;
                    }
                });
            }
        }
    }

    /**
     * The new size only affects "admob_banner" entries and stays for later loads of this model.
     */
    public void loadNative(Context context, com.google.android.gms.ads.AdSize size) {
        adSize = size;
        loadNative(context);
    }

    /**
     * Clearing pendingCallback first means a listener saved by an earlier getNative gets nothing
     * from this load, and the ads go to the caches. lastLoadTime is set after the requests start
     * and is what getNative ages cached ads against.
     */
    public void loadNative(Context context, boolean disableFacebook) {
        pendingCallback = null;
        loadNative(context, 320, 300, disableFacebook);
        lastLoadTime = System.currentTimeMillis();
    }

    /**
     * Sets the banner size before the default-size load, and keeps it for later loads.
     */
    public void loadNative(Context context, boolean disableFacebook, com.google.android.gms.ads.AdSize adSize) {
        this.adSize = adSize;
        loadNative(context, disableFacebook);
    }

    /**
     * Setting the listener also attempts an immediate show, so it is the trigger that displays a
     * loaded interstitial.
     */
    public void setInterstitialListener(NativeModel.InterstitialListener listener) {
        interstitialListener = listener;
        showInterstitialAd();
    }

    /**
     * Passes disableFacebook false, so Facebook interstitials are allowed.
     */
    public void showInterstitial(Context context){
        showInterstitial(context,false);
    }

    /**
     * Resets five interstitial loaders so loadInterstitial rebuilds them from the current config.
     * It sets prefs here because loadInterstitial reads it without a null check.
     */
    public void showInterstitial(Context context, boolean disableFacebook){
        facebookDisabled = disableFacebook;
        if(context instanceof Activity){
            activityRef = new WeakReference<>((Activity) context);
        }
        appContext = context.getApplicationContext();
        adxInterstitial = null;
        admobInterstitial = null;
        fbInterstitial = null;
        appnextInterstitial = null;
        mopubInterstitial = null;
        prefs = context.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
        loadInterstitial();
    }

    /**
     * Receives an ad that finished loading after getNative had found nothing cached.
     */
    public interface OnAdLoadedListener {
        void onAdLoaded(com.smart.utils.ads.NativeHolder holder);
    }

    /**
     * True if any native ad type holds a cached ad.
     */
    public boolean isNativeReady() {
        // Checks the cache fields only, ignoring the config, facebookDisabled and the 30-minute
        // age. In "ran" mode it can be true while getNative returns the fallback, because the
        // cached ad belongs to an entry other than the stored index.
        return fbAd !=null || mopubAd !=null
                || admobExpressAd !=null || admobBannerAd !=null || appnextAd !=null || admobAdvancedAd !=null || wemobAd!=null;
    }

    /**
     * Names the SDK of the first cached ad in config order, the same scan getNative does in seq
     * and con modes, without consuming it. In "ran" mode the scan still covers every entry, so it
     * can name a type that getNative will not return. It has no wemob branch, so when only wemobAd
     * is cached it returns null.
     */
    public  String getNativeType() {
        if (nativeConfig == null) {
            return null;
        }
        if (nativeConfig.mode.equals("seq") || nativeConfig.mode.equals("con") || nativeConfig.mode.equals("ran")) {
            int size = nativeConfig.pids.size();
            Logger.log(TAG,"getNativeType mNativeConfig.pids.size() = "+size);
            for (int i = 0; i < size; i++) {
                NativePid nativePID = nativeConfig.pids.get(i);
                if (nativePID.sdk.equals("fb") && !facebookDisabled) {
                    Logger.log(TAG,"getNativeType fbNativeAd = "+fbAd);
                    if (fbAd != null) {
                        return "fb";
                    }
                } else if (nativePID.sdk.equals("admob")) {
                    Logger.log(TAG,"getNativeType nativeExpressAdView = "+admobExpressAd);
                    if (admobExpressAd != null) {
                        return "admob";
                    }
                }else if (nativePID.sdk.equals("adx")) {
                    Logger.log(TAG,"getNativeType nativeExpressAdView = "+admobExpressAd);
                    if (admobExpressAd != null) {
                        return "adx";
                    }
                } else if (nativePID.sdk.equals("mopub")) {
                    Logger.log(TAG,"getNativeType moPubNative = "+mopubAd);
                    if (mopubAd != null) {
                        return "mopub";
                    }
                } else if (nativePID.sdk.equals("admob_banner")) {
                    Logger.log(TAG,"getNativeType admob banner = "+admobBannerAd);
                    if (admobBannerAd != null) {
                        return "admob_banner";
                    }
                } else if (nativePID.sdk.equals("appnext")) {
                    Logger.log(TAG,"getNativeType appnext native = "+appnextAd);
                    if (appnextAd != null) {
                        return "appnext";
                    }
                } else if(nativePID.sdk.equals("aan")){
                    Logger.log(TAG,"getNativeType admob advanced native = "+admobAdvancedAd);
                    if (admobAdvancedAd != null) {
                        return "aan";
                    }
                }
            }
        }
        return null;
    }

    /**
     * True if any interstitial loader reports a loaded ad, regardless of config order or
     * facebookDisabled. MoPub uses isReady and the others isLoaded.
     */
    public boolean isInterstitialReady() {
        return (fbInterstitial!=null&&fbInterstitial.isLoaded()) || (adxInterstitial!=null&&adxInterstitial.isLoaded()) || ((admobInterstitial!=null&&admobInterstitial.isLoaded())) || (appnextInterstitial!=null&&appnextInterstitial.isLoaded())
                || (mopubInterstitial!=null&&mopubInterstitial.isReady()) || (wemobInterstitial!=null&&wemobInterstitial.isLoaded());
    }

    /**
     * Shows at most one interstitial by scanning entries in config order, "ran" mode included. The
     * first loader that is loaded and whose show() returns true adds one to the shared counter and
     * ends the loop. A loader whose show() returns false lets the scan go on to the next entry.
     */
    public void showInterstitialAd() {
        if(nativeConfig==null){
            return;
        }
        if(appContext!=null){
            prefs = appContext.getSharedPreferences("native_config_settings", Context.MODE_PRIVATE);
        }
        if(prefs==null){
            return;
        }
        if (nativeConfig.mode.equals("seq")) { // 顺序
        } else if (nativeConfig.mode.equals("con") || nativeConfig.mode.equals("ran")) {
            int size = nativeConfig.pids.size();
            Logger.log(TAG,"getInterstitial mNativeConfig.pids.size() = "+size);
            for (int i = 0; i < size; i++) {
                NativePid nativePID = nativeConfig.pids.get(i);
                if (nativePID.sdk.equals("fb") && !facebookDisabled) {
                    if(fbInterstitial!=null && fbInterstitial.isLoaded()){
                        boolean showResult = fbInterstitial.show();
                        // The count is read before the result is checked but written back only
                        // when show() returned true, so a failed show is not counted.
                        long count = prefs.getLong(countKey,0);
                        if(showResult){
                            prefs.edit().putLong(countKey, count+1).apply();
                            if(appContext!=null){
                                Analytics.trackFbInterstitialShow(appContext, nativeConfig.name);
                            }
                            break;
                        }
                    }
                } else if (nativePID.sdk.equals("admob")) {
                    if(admobInterstitial!=null && admobInterstitial.isLoaded()){
                        boolean showResult = admobInterstitial.show();
                        long count = prefs.getLong(countKey, 0);
                        if(showResult){
                            prefs.edit().putLong(countKey, count+1).apply();
                            if(appContext!=null){
                                Analytics.trackAdmobInterstitialShow(appContext, nativeConfig.name);
                            }
                            break;
                        }
                    }
                }else if (nativePID.sdk.equals("adx")) {
                    if (adxInterstitial != null) {
                        // The listener is installed whether or not the ad is loaded yet, so the
                        // caller can learn of a later load. Installing it again on the next call
                        // replaces the earlier one.
                        adxInterstitial.setListener(new AdxInterstitialLoader.AdxInterstitialListener() {
                            @Override
                            public void onLoaded() {
                                Logger.log(TAG,"onInterstitialLoaded...");
                                if(interstitialListener!=null){
                                    interstitialListener.onInterstitialLoaded();
                                }
                            }

                            @Override
                            public void onClosed() {
                                if(interstitialListener!=null){
                                    interstitialListener.onInterstitialFailed();
                                }
                            }


                        });
                    }
                    if(adxInterstitial!=null && adxInterstitial.isLoaded()){
                        boolean showResult = adxInterstitial.show();
                        long count = prefs.getLong(countKey, 0);
                        if(showResult){
                            prefs.edit().putLong(countKey, count+1).apply();
                            if(appContext!=null){
                                Analytics.trackAdxInterstitialShow(appContext, nativeConfig.name);
                            }
                            break;
                        }
                    }
                }else if (nativePID.sdk.equals("mopub")) {
                    if (mopubInterstitial != null) {
                        // As with adx, the listener is set before the readiness check. onAdShown
                        // is ignored, and a later onAdLoaded lets the caller call
                        // showInterstitialAd again.
                        mopubInterstitial.setListener(new MoPubInterstitialLoader.InterstitialListener() {
                            @Override
                            public void onAdLoaded() {
                                if(interstitialListener!=null){
                                    interstitialListener.onInterstitialLoaded();
                                }
                            }

                            @Override
                            public void onAdShown() {

                            }

                            @Override
                            public void onAdDismissed() {
                                //当广告关闭以后，回调给上层调用者
                                if(interstitialListener!=null){
                                    interstitialListener.onInterstitialFailed();
                                }
                            }
                        });
                    }
                    if(mopubInterstitial!=null && mopubInterstitial.isReady()){
                        boolean showResult = mopubInterstitial.show();
                        long count = prefs.getLong(countKey, 0);
                        if(showResult){
                            prefs.edit().putLong(countKey, count+1).apply();
                            if(appContext!=null){
                                Analytics.trackMopubInterstitialShow(appContext, nativeConfig.name);
                            }
                            break;
                        }
                    }
                }else if (nativePID.sdk.equals("appnext")) {
                    // On API levels below 17 appnext is never shown, matching loadInterstitial,
                    // which never loads it there.
                    if (Build.VERSION.SDK_INT >= 17) {
                        if(appnextInterstitial!=null && appnextInterstitial.isLoaded()){
                            boolean showResult = appnextInterstitial.show();
                            long count = prefs.getLong(countKey, 0);
                            if(showResult){
                                prefs.edit().putLong(countKey, count+1).apply();
                                if(appContext!=null){
                                    Analytics.trackAppnextInterstitialShow(appContext, nativeConfig.name);
                                }
                                break;
                            }
                        }
                    }
                }else if (nativePID.sdk.equals("wemob")) {
                    // As in the other branches, the loop stops after a successful "wemob" show.
                    if(wemobInterstitial!=null && wemobInterstitial.isLoaded()){
                        boolean showResult = wemobInterstitial.show();
                        long count = prefs.getLong(countKey, 0);
                        if(showResult){
                            prefs.edit().putLong(countKey, count+1).apply();
                            if(appContext!=null){
                                Analytics.trackWemobInterstitialShow(appContext, nativeConfig.name);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * onInterstitialFailed is also what the adx and mopub listeners send when a shown ad is
     * closed, so callers receive it after a normal dismissal too.
     */
    public interface InterstitialListener {
        void onInterstitialLoaded();
        void onInterstitialFailed();
    }
}
