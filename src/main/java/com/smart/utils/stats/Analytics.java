/*
 * Turns each app event into one log line through a single private helper. Every public method
 * calls send with a fixed event name, which is spelled exactly like the method's own name, and a
 * label built from its arguments. send formats the two into one message and hands it to Logger.log
 * under the constant tag. The class has no other state, so its methods need no set-up and can be
 * called in any order. Booleans and ints become text with String.valueOf, two strings are joined
 * by one space, and events with no argument pass an empty label.
 */
package com.smart.utils.stats;

import android.content.Context;

import com.smart.utils.log.Logger;

/**
 * The app's usage and ad event reporter. The analytics service that received these events can't be
 * had here, so each event goes to the log under the tag "Analytics", with its name and labels.
 */
public class Analytics {

    /**
     * The tag is the class's only state: every event shares it, so the event name at the start of
     * the message is what tells the events apart.
     */
    private static final String TAG = "Analytics";

    /**
     * Every public method ends here, and this is the only place that builds the message, as name,
     * colon, space, label. For example, send("logClick", "menu") gives "logClick: menu". A null
     * label is concatenated as the text "null" instead of throwing.
     */
    private static void send(String event, String label) {
        Logger.log(TAG, event + ": " + label);
    }

    /**
     * The name given to send matches the method name letter for letter, here and in every method
     * below. A log line can therefore be traced to its caller by searching the code for the text
     * before the colon.
     */
    public static void logUnlockShow(String label) {
        send("logUnlockShow", label);
    }

    public static void logUnlockSuccess(String label) {
        send("logUnlockSuccess", label);
    }

    public static void logForgetPassword(String label) {
        send("logForgetPassword", label);
    }

    /**
     * The Context parameter, here and in every method that takes one, is never read. Passing null
     * gives the same log line as passing a real context.
     */
    public static void logNativeShow(Context context, String label) {
        send("logNativeShow", label);
    }

    /**
     * String.valueOf turns the flag into "true" or "false", so logHighEcpm(true) logs
     * "logHighEcpm: true".
     */
    public static void logHighEcpm(boolean value) {
        send("logHighEcpm", String.valueOf(value));
    }

    public static void trackEvent(Context context, String label) {
        send("trackEvent", label);
    }

    public static void trackMessage(Context context, String label) {
        send("trackMessage", label);
    }

    /**
     * The two labels are joined by a single space, so logEvent("home", "open") logs "logEvent:
     * home open". A label that itself holds a space can't be split back apart from the line.
     */
    public static void logEvent(String label, String label2) {
        send("logEvent", label + " " + label2);
    }

    public static void logAction(String label) {
        send("logAction", label);
    }

    /**
     * With no label to report, the empty string makes the message end right after the colon and
     * space: "onBoostClicked: ".
     */
    public static void onBoostClicked(Context context) {
        send("onBoostClicked", "");
    }

    public static void onResultShown(Context context) {
        send("onResultShown", "");
    }

    public static void logClick(String label) {
        send("logClick", label);
    }

    public static void onSaverClick(Context context, boolean value) {
        send("onSaverClick", String.valueOf(value));
    }

    public static void onBoostResultShown(Context context) {
        send("onBoostResultShown", "");
    }

    /**
     * Four overloads share the event name "logEvent". This one and logEvent(Context, String) write
     * identical lines, so the log can't show which one was called.
     */
    public static void logEvent(String label) {
        send("logEvent", label);
    }

    public static void onCleanResultShown(Context context) {
        send("onCleanResultShown", "");
    }

    public static void logFloatingWindowEnable(Context context, String label) {
        send("logFloatingWindowEnable", label);
    }

    public static void logNotificationSetting(String label) {
        send("logNotificationSetting", label);
    }

    public static void logScreenLockEnable(Context context, String label) {
        send("logScreenLockEnable", label);
    }

    public static void logScreenLockDisable(Context context, String label) {
        send("logScreenLockDisable", label);
    }

    public static void logChargeMonitorEnable(Context context, String label) {
        send("logChargeMonitorEnable", label);
    }

    public static void logChargeMonitorDisable(Context context, String label) {
        send("logChargeMonitorDisable", label);
    }

    public static void logAutoBoostEnable(Context context, String label) {
        send("logAutoBoostEnable", label);
    }

    public static void logAutoBoostDisable(Context context, String label) {
        send("logAutoBoostDisable", label);
    }

    public static void logFloatingWindowDisable(Context context, String label) {
        send("logFloatingWindowDisable", label);
    }

    public static void reportCoolerResult(Context context) {
        send("reportCoolerResult", "");
    }

    public static void logAdClickable(boolean value) {
        send("logAdClickable", String.valueOf(value));
    }

    public static void logLockScreenShow(Context context) {
        send("logLockScreenShow", "");
    }

    /**
     * The count is written as plain decimal text, so a count of 3 logs "reportFastBoostCount: 3",
     * and a negative count keeps its minus sign.
     */
    public static void reportFastBoostCount(Context context, int count) {
        send("reportFastBoostCount", String.valueOf(count));
    }

    public static void logBottomSheetClosed(Context context) {
        send("logBottomSheetClosed", "");
    }

    public static void logBottomSheetShown(Context context) {
        send("logBottomSheetShown", "");
    }

    public static void logFastBoostOpened(Context context, String label) {
        send("logFastBoostOpened", label);
    }

    public static void logSplashOpen(Context context, String label) {
        send("logSplashOpen", label);
    }

    public static void logForceUpdateShown(Context context) {
        send("logForceUpdateShown", "");
    }

    public static void onPagePause(Context context) {
        send("onPagePause", "");
    }

    public static void onPageResume(Context context) {
        send("onPageResume", "");
    }

    public static void logGameStoreEntry(Context context, String label) {
        send("logGameStoreEntry", label);
    }

    /**
     * This is a separate event name from logNativeShow. An exact match on the text before the
     * colon tells the two apart, but a plain substring search for "logNativeShow" also hits these
     * lines.
     */
    public static void logNativeShown(Context context, String label) {
        send("logNativeShown", label);
    }

    public static void setAdAllowed(boolean value) {
        send("setAdAllowed", String.valueOf(value));
    }

    /**
     * The two labels follow the unused context and are joined by one space: ("admob", "home") logs
     * "logAdLoaded: admob home".
     */
    public static void logAdLoaded(Context context, String label, String label2) {
        send("logAdLoaded", label + " " + label2);
    }

    public static void logEntryPoint(Context context, String label) {
        send("logEntryPoint", label);
    }

    /**
     * This logs "logAutoBoostEnabled", a different event from the "logAutoBoostEnable" written by
     * logAutoBoostEnable. Counting one of them does not include the other.
     */
    public static void logAutoBoostEnabled(Context context, String label) {
        send("logAutoBoostEnabled", label);
    }

    public static void logScreenLockEnabled(Context context, String label) {
        send("logScreenLockEnabled", label);
    }

    public static void logChargeMonitorEnabled(Context context, String label) {
        send("logChargeMonitorEnabled", label);
    }

    /**
     * "logGuideClosed" and the "logGuideClose" written by logGuideClose are separate event names.
     * A search for the shorter name also matches this one.
     */
    public static void logGuideClosed(Context context) {
        send("logGuideClosed", "");
    }

    public static void logGuideShown(Context context) {
        send("logGuideShown", "");
    }

    public static void trackPermissionRequest(Context context, String label) {
        send("trackPermissionRequest", label);
    }

    public static void trackNotificationCleanEnabled(Context context, String label) {
        send("trackNotificationCleanEnabled", label);
    }

    public static void trackPermissionGranted(Context context, String label) {
        send("trackPermissionGranted", label);
    }

    public static void trackEntryPoint(Context context, String label) {
        send("trackEntryPoint", label);
    }

    public static void trackEnableClick(Context context, String label) {
        send("trackEnableClick", label);
    }

    public static void trackNotificationCleanDisabled(Context context, String label) {
        send("trackNotificationCleanDisabled", label);
    }

    public static void logJunkEntry(Context context, String label) {
        send("logJunkEntry", label);
    }

    public static void logJunkCleanClick(Context context) {
        send("logJunkCleanClick", "");
    }

    public static void logAppLaunch(Context context, String label) {
        send("logAppLaunch", label);
    }

    public static void logAppManagerEntry(String label) {
        send("logAppManagerEntry", label);
    }

    public static void logBatteryEntry(Context context, String label) {
        send("logBatteryEntry", label);
    }

    public static void logEnableClick(Context context, String label) {
        send("logEnableClick", label);
    }

    /**
     * "logGuideClose" is kept apart from "logGuideClosed" only by the missing "d", so filters on
     * this name should match it exactly.
     */
    public static void logGuideClose(Context context) {
        send("logGuideClose", "");
    }

    public static void logBoostEntry(Context context, String label) {
        send("logBoostEntry", label);
    }

    public static void logNotificationCleanerEntry(Context context, String label) {
        send("logNotificationCleanerEntry", label);
    }

    public static void trackGuideShown(Context context) {
        send("trackGuideShown", "");
    }

    public static void trackButtonClick(Context context, String label) {
        send("trackButtonClick", label);
    }

    public static void logCoolerEntry(Context context, String label) {
        send("logCoolerEntry", label);
    }

    public static void logWholeViewClickable(boolean value) {
        send("logWholeViewClickable", String.valueOf(value));
    }

    public static void logAdImpression(Context context, String label) {
        send("logAdImpression", label);
    }

    public static void logChargeMonitorShow(Context context) {
        send("logChargeMonitorShow", "");
    }

    public static void logSettingsEntry(String label) {
        send("logSettingsEntry", label);
    }

    public static void logBoostResult(Context context, String label) {
        send("logBoostResult", label);
    }

    public static void logPriorityAllowed(boolean value) {
        send("logPriorityAllowed", String.valueOf(value));
    }

    public static void logSaverClose(Context context) {
        send("logSaverClose", "");
    }

    public static void logSaverStart(Context context, String label) {
        send("logSaverStart", label);
    }

    public static void logSaverShow(Context context) {
        send("logSaverShow", "");
    }

    /**
     * This writes exactly what logEvent(String) writes for the same label, since the context is
     * dropped.
     */
    public static void logEvent(Context context, String label) {
        send("logEvent", label);
    }

    /**
     * Same format as the other two-label methods: the labels are joined with a single space after
     * "sendScreenEvent: ".
     */
    public static void sendScreenEvent(String label, String label2) {
        send("sendScreenEvent", label + " " + label2);
    }

    public static void logNotificationCleanEnabled(Context context) {
        send("logNotificationCleanEnabled", "");
    }

    public static void logAdClickEnabled(boolean value) {
        send("logAdClickEnabled", String.valueOf(value));
    }

    public static void logBoostCardClick(Context context, String label) {
        send("logBoostCardClick", label);
    }

    public static void logTipCardClick(Context context, String label) {
        send("logTipCardClick", label);
    }

    public static void logAutoBoostCardClick(Context context, String label) {
        send("logAutoBoostCardClick", label);
    }

    public static void logCtrHigh(boolean value) {
        send("logCtrHigh", String.valueOf(value));
    }

    public static void logAdClickMode(boolean value) {
        send("logAdClickMode", String.valueOf(value));
    }

    public static void logEntryPointClick(Context context, String label) {
        send("logEntryPointClick", label);
    }

    /**
     * The output is the same as logEvent(String, String) with these labels: "logEvent: " followed
     * by both labels separated by a space.
     */
    public static void logEvent(Context context, String label, String label2) {
        send("logEvent", label + " " + label2);
    }

    public static void logNativeAdCtr(boolean value) {
        send("logNativeAdCtr", String.valueOf(value));
    }

    public static void logActionCardClick(Context context, String label) {
        send("logActionCardClick", label);
    }

    public static void logChargeClick(Context context, String label) {
        send("logChargeClick", label);
    }

    public static void logChargeMonitorClick(Context context, String label) {
        send("logChargeMonitorClick", label);
    }

    public static void logNotificationClick(Context context, String label) {
        send("logNotificationClick", label);
    }

    public static void logFloatingClick(Context context, String label) {
        send("logFloatingClick", label);
    }

    /**
     * "logAppEvent", "sendEvent" and "report" all log two space-joined labels. Only the event name
     * differs between them.
     */
    public static void logAppEvent(Context context, String label, String label2) {
        send("logAppEvent", label + " " + label2);
    }

    public static void sendEvent(String label, String label2) {
        send("sendEvent", label + " " + label2);
    }

    public static void report(String label, String label2) {
        send("report", label + " " + label2);
    }

    /**
     * The event name here is just "log", so a search for it also matches every name that contains
     * those letters.
     */
    public static void log(String label) {
        send("log", label);
    }

    /**
     * The ad-network click and request reporters below each carry the network only in their event
     * name. The label holds whatever the caller passes.
     */
    public static void reportFbInterstitialClick(Context context, String label) {
        send("reportFbInterstitialClick", label);
    }

    public static void logInterstitialLoad(Context context, String label) {
        send("logInterstitialLoad", label);
    }

    public static void logInterstitialShow(Context context, String label) {
        send("logInterstitialShow", label);
    }

    public static void logInterstitialClick(Context context, String label) {
        send("logInterstitialClick", label);
    }

    public static void logInterstitialRequest(Context context, String label) {
        send("logInterstitialRequest", label);
    }

    public static void reportAppnextInterstitialClick(Context context, String label) {
        send("reportAppnextInterstitialClick", label);
    }

    public static void reportAdmobInterstitialClick(Context context, String label) {
        send("reportAdmobInterstitialClick", label);
    }

    public static void logWemobNativeClick(Context context, String label) {
        send("logWemobNativeClick", label);
    }

    public static void reportAdxInterstitialClick(Context context, String label) {
        send("reportAdxInterstitialClick", label);
    }

    public static void reportAdmNativeClick(Context context, String label) {
        send("reportAdmNativeClick", label);
    }

    public static void reportAdmNativeImpression(Context context, String label) {
        send("reportAdmNativeImpression", label);
    }

    public static void logWemobInterstitialClick(Context context, String label) {
        send("logWemobInterstitialClick", label);
    }

    /**
     * Each interstitial request has its own method per network, so totals across networks must add
     * up the separate event names.
     */
    public static void trackFbInterstitialRequest(Context context, String label) {
        send("trackFbInterstitialRequest", label);
    }

    public static void trackAdmobInterstitialRequest(Context context, String label) {
        send("trackAdmobInterstitialRequest", label);
    }

    public static void trackAdxInterstitialRequest(Context context, String label) {
        send("trackAdxInterstitialRequest", label);
    }

    public static void trackAppnextInterstitialRequest(Context context, String label) {
        send("trackAppnextInterstitialRequest", label);
    }

    public static void trackMopubInterstitialRequest(Context context, String label) {
        send("trackMopubInterstitialRequest", label);
    }

    public static void trackWemobInterstitialRequest(Context context, String label) {
        send("trackWemobInterstitialRequest", label);
    }

    /**
     * The show trackers follow the same pattern as the request trackers above, with one event name
     * per network and the label passed through.
     */
    public static void trackFbInterstitialShow(Context context, String label) {
        send("trackFbInterstitialShow", label);
    }

    public static void trackAdmobInterstitialShow(Context context, String label) {
        send("trackAdmobInterstitialShow", label);
    }

    public static void trackAdxInterstitialShow(Context context, String label) {
        send("trackAdxInterstitialShow", label);
    }

    public static void trackMopubInterstitialShow(Context context, String label) {
        send("trackMopubInterstitialShow", label);
    }

    public static void trackAppnextInterstitialShow(Context context, String label) {
        send("trackAppnextInterstitialShow", label);
    }

    public static void trackWemobInterstitialShow(Context context, String label) {
        send("trackWemobInterstitialShow", label);
    }

    public static void reportAppnextNativeImpression(Context context, String label) {
        send("reportAppnextNativeImpression", label);
    }

    public static void reportAppnextNativeClick(Context context, String label) {
        send("reportAppnextNativeClick", label);
    }

    /**
     * Unlike most ad reporters here, this one takes no Context and logs only the given label.
     */
    public static void reportFbNoFill(String label) {
        send("reportFbNoFill", label);
    }
}
