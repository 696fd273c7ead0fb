/*
 * Sends ad impression, load and click events to AppsFlyer under fixed event names. Most click
 * events carry a fixed af_revenue amount and the placement id. setContext must be called first:
 * each report method does nothing while the stored context is null, and each one catches any
 * exception so a tracking failure never reaches the caller.
 */
package com.smart.utils.stats;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.smart.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerStats {

    /**
     * Application context from setContext; stays null until then, and every report method checks
     * it first.
     */
    private static Context appContext;


    public static void reportGtInterstitialImpression() {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportGtInterstitialImpression ");

                // Empty value map: the event is sent by name only.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().trackEvent(appContext, "gt_interstitial_impression", eventValue);


            }
        } catch (Exception e) {

        }
    }


    public static void reportGtInterstitialLoad() {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportGtInterstitialLoadRequest ");

                // Also sent with no values, only the event name.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                AppsFlyerLib.getInstance().trackEvent(appContext, "gt_interstitial_load_request", eventValue);


            }
        } catch (Exception e) {

        }
    }

    public static void setContext(Context context) {
        // Keeps the application context, so an Activity passed in is not held; a null context
        // throws a NullPointerException here.
        appContext = context.getApplicationContext();
    }

    public static void reportFbAdClick(String fbPid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportFbAdClick :" + fbPid);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Revenue is a fixed amount per click rather than a measured one, e.g. every
                // fb_ad_click counts 0.24.
                eventValue.put("af_revenue", 0.24f);
                eventValue.put("fb_pid", fbPid);

                AppsFlyerLib.getInstance().trackEvent(appContext, "fb_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    public static void reportFbInterstitialAdClick(String fbPid) {

        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportFbInterstitialAdClick :" + fbPid);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Same 0.24 amount and fb_pid key as reportFbAdClick, under its own event name.
                eventValue.put("af_revenue", 0.24f);
                eventValue.put("fb_pid", fbPid);

                AppsFlyerLib.getInstance().trackEvent(appContext, "fb_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    public static void reportAdmobAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAdmobAdClick :" + pid);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                // The placement id goes under ad_unit_id here, unlike the admob_pid key used by
                // the other admob reports.
                eventValue.put("af_revenue", 0.15f);
                eventValue.put("ad_unit_id", pid);

                AppsFlyerLib.getInstance().trackEvent(appContext, "admob_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    public static void reportAdxInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAdxInterstitialAdClick :" + pid);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Interstitial clicks count 0.22, more than the 0.15 of admob native clicks.
                eventValue.put("af_revenue", 0.22f);
                eventValue.put("adx_pid", pid);

                AppsFlyerLib.getInstance().trackEvent(appContext, "adx_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    public static void reportAdmobInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAdmobInterstitialAdClick :" + pid);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Same 0.22 amount as the adx interstitial click, with the id under admob_pid.
                eventValue.put("af_revenue", 0.22f);
                eventValue.put("admob_pid", pid);

                AppsFlyerLib.getInstance().trackEvent(appContext, "admob_interstitial_ad_click", eventValue);


            }
        } catch (Exception e) {

        }
    }


    public static void reportAppnextInterstitialAdClick(String pid) {

        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAppnextInterstitialAdClick :" + pid);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Both appnext click reports count 0.06 and use the appnext_pid key.
                eventValue.put("af_revenue", 0.06f);
                eventValue.put("appnext_pid", pid);

                AppsFlyerLib.getInstance().trackEvent(appContext, "appnext_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }


    }

    public static void reportAppnextAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAppnextAdClick :" + pid);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", 0.06f);
                eventValue.put("appnext_pid", pid);

                AppsFlyerLib.getInstance().trackEvent(appContext, "appnext_native_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    public static void reportAdmAdvNativeClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportAdmAdvNativeClick :" + pid);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Same 0.15 amount as reportAdmobAdClick, but the id goes under admob_pid.
                eventValue.put("af_revenue", 0.15f);
                eventValue.put("admob_pid", pid);

                AppsFlyerLib.getInstance().trackEvent(appContext, "admob_advanced_native_ad_click", eventValue);
            }
        } catch (Exception e) {

        }
    }

    public static void reportWemobNativeAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportWemobNativeAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // No af_revenue is sent for this click; the event name is the same string as the
                // parameter key.
                eventValue.put("wemob_native_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "wemob_native_pid", eventValue);
            }
        } catch (Exception e) {
        }
    }

    public static void reportWemobInterstitialAdClick(String pid) {
        try {
            if (appContext != null) {
                Logger.log("AppsFlyerStatsManager", "reportWemobInterstitialAdClick :" + pid);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Also carries no revenue, only the placement id under wemob_interstitial_pid.
                eventValue.put("wemob_interstitial_pid", pid);
                AppsFlyerLib.getInstance().trackEvent(appContext, "wemob_interstitial_ad_click", eventValue);
            }
        } catch (Exception e) {

        }

    }
}
