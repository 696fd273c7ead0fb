/*
 * Runs as a long-lived background service that keeps a persistent control notification, posts
 * one-off reminder notifications, and polls the foreground app about twice a second to drive an
 * app lock and a floating window. onCreate registers EventBus and a set of broadcast receivers,
 * starts the CPU temperature and memory monitors, and starts the poll loop; onDestroy undoes each
 * of these. The poll runs through a main-looper handler, and every EventBus subscriber here uses
 * ThreadMode.MAIN, so the settings, floatingManager and threshold fields are read and replaced on
 * one thread. Reminder notifications are chosen by the intent action in onStartCommand. The
 * persistent notification is rebuilt on battery, temperature, unit and notification-setting
 * events.
 */
package com.smart.clean.ui.svc;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.bubble.shooter.casual.game.booster.R;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.smart.clean.event.BatteryLowEvent;
import com.smart.clean.event.BatteryOkayEvent;
import com.smart.clean.event.BatteryStatusEvent;
import com.smart.clean.event.CpuTemperatureEvent;
import com.smart.clean.event.NotificationSettingEvent;
import com.smart.clean.event.TempUnitChangedEvent;
import com.smart.clean.mod.CpuTemperatureMonitor;
import com.smart.clean.mod.boost.ConfigManager;
import com.smart.clean.mod.boost.JunkCleanConfig;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.act.HMActivity;
import com.smart.clean.ui.util.ActivityTracker;
import com.smart.clean.ui.util.FloatingWindowManager;
import com.smart.clean.ui.util.MemoryUtils;
import com.smart.clean.ui.util.TemperatureUtils;
import com.smart.clean.ui.rcv.AutoSaverReceiver;
import com.smart.clean.ui.rcv.BatteryInfoReceiver;
import com.smart.clean.ui.rcv.ConfigInfoReceiver;
import com.smart.clean.ui.rcv.FastBoostReceiver;
import com.smart.clean.ui.rcv.ScreenStateReceiver;
import com.smart.clean.ui.rcv.UsbConnectionReceiver;
import com.smart.clean.ui.view.widgets.RingView;
import com.smart.utils.events.ConfigRefreshEvent;
import com.smart.utils.remoteconf.ConfContainerHolderSingleton;
import com.smart.utils.stats.Analytics;
import com.smart.utils.log.LogUtils;
import com.smart.lock.app.activities.LockDeleteAppPasswordActivity;
import com.smart.lock.databases.LockDatabase;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 常驻后台时执行的服务
 */
public class StayService extends Service {

    private static final String TAG = StayService.class.getSimpleName();
    /**
     * On this action onStartCommand only logs the connected extra and rebuilds the persistent
     * notification.
     */
    private static final String ACTION_CONNECTION_CHANGED = "StayService:action_connection_changed";
    private static final String EXTRA_CONNECTED = "extra_connected";
    /**
     * Each receiver is created and registered in onCreate and unregistered in onDestroy, so it
     * holds a registration only while the service lives.
     */
    private BatteryInfoReceiver batteryReceiver;
    private ScreenStateReceiver screenReceiver;
    private FastBoostReceiver fastBoostReceiver;
    private AutoSaverReceiver autoSaverReceiver;
    /**
     * Since Android 8 a receiver in the manifest hears no package broadcast, so the service
     * registers this one for the install and uninstall prompts.
     */
    private ConfigInfoReceiver packageReceiver;
    private UsbConnectionReceiver powerReceiver;
    /**
     * Views, notification and builder of the persistent notification; updateToggleNotification
     * replaces all three on every call that gets past its enabled check.
     */
    private RemoteViews toggleViews;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Shared settings object read by poll and the notification code. It is replaced with a fresh
     * instance on every screen on or off broadcast and every notification setting event.
     */
    private AppSettings settings;

    /**
     * Action used by start; no branch in onStartCommand matches it, so starting with it only
     * creates the service if it is not already running.
     */
    private static final String ACTION_PULL = "com.superclean.optimizer.a.svc.MainService_action_pull";

    /**
     * ID of the persistent foreground notification. Reminders use IDs 0, 1, 2 and 4, so none of
     * them replaces this one.
     */
    private static final int NOTIFICATION_ID = 4130;
    private static final String CHANNEL_ONGOING = "ongoing";
    private static final String CHANNEL_REMINDERS = "reminders";

    /**
     * Milliseconds between polls, so poll runs about twice a second for as long as the loop is
     * alive.
     */
    private static long pollDelay = 500;
    private ActivityManager activityManager;
    /** The package of the app in front, found with the foreground class; "" when unknown. */
    private String foregroundPackage = "";
    private LockDatabase lockDatabase;
    private NotificationManager notificationManager;
    private FloatingWindowManager floatingManager;
    /**
     * Static so setCoolerMode can be called without an instance. While it is true, poll never
     * shows the floating window and hides it if it is showing.
     */
    private static boolean coolerMode = false;
    private RingView ringView;

    /**
     * Zero means not yet loaded. loadCoolerThreshold fills it once and falls back to 50 when the
     * remote value is missing or zero.
     */
    private int cpuCoolerThreshold = 0;
    private ActivityManager.MemoryInfo memoryInfo;
    private BroadcastReceiver screenEventReceiver;

    /**
     * Actions that onStartCommand turns into one-off reminder notifications.
     */
    private static final String ACTION_PHONE_BOOST_NOTIFY = "action_phone_boost_notify";
    private static final String ACTION_JUNK_CLEAN_NOTIFY = "action_junk_clean_notify";
    private static final String ACTION_CPU_COOLER_NOTIFY = "action_cpu_cooler_notify";
    private static final String ACTION_AUTO_RESTART_NOTIFY = "action_auto_restart_notify";

    /**
     * Main-looper handler whose message 1 runs poll. Because poll reschedules message 1, the two
     * together form the poll loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                poll();
            }
        }
    };

    /**
     * Joins the before text, the count coloured red and the after text. The count is used as
     * given, spaces included: junk passes " 3days " for junkSize 3. The span flag 0 gives default
     * span behaviour.
     */
    private SpannableStringBuilder buildCountText(int resId_before, String count, int resId_after) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(resId_before));

        SpannableString countSs = new SpannableString(count);
        countSs.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_red)),
                0, count.length(), 0);
        builder.append(countSs);

        builder.append(getString(resId_after));
        return builder;
    }

    /**
     * From Android 8 a notification shows only on a channel: the ongoing one stays quiet, the
     * reminders one may pop up.
     */
    private NotificationCompat.Builder newBuilder(String channelId) {
        // Channels exist only from Android 8. Creating a channel whose id already exists does not
        // change its importance, so calling this on every build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only the ongoing id gets low importance and the ongoing name; any other id gets high
            // importance and the reminders name.
            boolean ongoing = CHANNEL_ONGOING.equals(channelId);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, getString(ongoing ? R.string.channel_ongoing : R.string.channel_reminders),
                            ongoing ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH));
        }
        return new NotificationCompat.Builder(this, channelId);
    }

    /**
     * Decides once whether to switch the floating window on by default. It stops as soon as the
     * init flag is set, and does nothing while settings is null.
     */
    private void refreshFloatingTag() {
        if (settings == null || settings.isFloatingSettingInit()) {
            return;
        }
        LogUtils.log(TAG, "checkFloatingTagInit");
        // If the user already has the window on, only the decision is recorded.
        if (settings.isFloatingWindowEnabled()) {
            settings.setFloatingSettingInit(true);
            return;
        }
        // Otherwise the window is enabled only when the manager reports its condition met. If it
        // is not met, the flag stays unset, and the check repeats on the next poll or config
        // refresh.
        if (floatingManager != null && floatingManager.meetsCondition()) {
            settings.setFloatingSettingInit(true);
            settings.setFloatingWindowEnabled(true);
            Analytics.logEvent(this, "tagmanager");
        }
    }

    /**
     * Posts the overheating reminder on the reminders channel as notify ID 1; tapping it opens
     * HMActivity at the Cooler screen.
     */
    private void updateCoolerNotification(float cpuTemperature) {
        // The notification manager is fetched lazily, and the same field is shared by every notify
        // method here.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        LogUtils.log(TAG, "updateCoolerNotification ...");
        final RemoteViews views = new RemoteViews(this.getPackageName(),
                R.layout.n_cooling);
        views.setTextViewText(R.id.message, buildCoolerText(cpuTemperature));
        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "Cooler");
        intent.putExtra("entry_point", "Conf_Notification_Cooler");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each PendingIntent in this class uses its own request code, 0 to 9. Intents to the same
        // activity that differ only in extras count as equal, so with FLAG_UPDATE_CURRENT a shared
        // code would let later extras overwrite earlier ones.
        PendingIntent openCoolerIntent = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //创建通知
        NotificationCompat.Builder builder = newBuilder(CHANNEL_REMINDERS)
                .setSmallIcon(Build.VERSION.SDK_INT >= 21 ?
                        R.mipmap.notification_cooler_small_icon : R.mipmap.ic_notification_cooler)
                .setAutoCancel(true).setContentIntent(openCoolerIntent)
                .setContent(views)
                .setWhen(Build.VERSION.SDK_INT > 14 ? Long.MAX_VALUE : System
                        .currentTimeMillis());
        // Maximum priority lets older devices show it as a heads-up. Secret visibility keeps it
        // off the lock screen.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        Notification notification2 = builder.build();
        // A fixed ID replaces the previous cooler reminder instead of stacking a new one.
        notificationManager.notify(1, notification2);
    }

    /**
     * Posts the auto-restart reminder as notify ID 2; tapping it opens the BatterySaver screen.
     * Only called when the restart count is non-zero.
     */
    private void updateAutoRestartNotification(int times) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        LogUtils.log(TAG, "updateAutoRestartNotification ...");
        final RemoteViews views = new RemoteViews(this.getPackageName(),
                R.layout.n_restart);
        views.setTextViewText(R.id.message, buildRestartText(times));

        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "BatterySaver");
        intent.putExtra("entry_point", "Conf_Notification_Restart");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openBoost = PendingIntent.getActivity(this, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //创建通知
        NotificationCompat.Builder builder = newBuilder(CHANNEL_REMINDERS)
                .setSmallIcon(Build.VERSION.SDK_INT >= 21 ?
                        R.mipmap.statusbar_auto_restart : R.mipmap.ic_notification_auto_restart)
                .setAutoCancel(true).setContentIntent(openBoost)
                .setContent(views)
                .setWhen(Build.VERSION.SDK_INT > 14 ? Long.MAX_VALUE : System
                        .currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setVibrate(new long[10]);
        }
        Notification notification2 = builder.build();
        notificationManager.notify(2, notification2);
    }

    /**
     * Posts the junk reminder as notify ID 4. junkSize is shown as a number of days, e.g. 7
     * becomes " 7days " in red between the two strings.
     */
    private void updateJunkNotification(long junkSize) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        LogUtils.log(TAG, "updateJunkNotification ...");
        final RemoteViews views = new RemoteViews(this.getPackageName(),
                R.layout.n_junk_clean);
        views.setTextViewText(R.id.message, buildCountText(R.string.junk_clean_notify_msg_before, " " + junkSize + "days ", R.string.junk_clean_notify_msg_after));

        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "Clean");
        intent.putExtra("entry_point", "Conf_Notification_Junk");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openJunkClean = PendingIntent.getActivity(this, 4, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //创建通知
        NotificationCompat.Builder builder = newBuilder(CHANNEL_REMINDERS)
                .setSmallIcon(Build.VERSION.SDK_INT >= 21 ?
                        R.mipmap.notification_junk_small_icon : R.mipmap.ic_notification_junk_clean)
                .setAutoCancel(true).setContentIntent(openJunkClean)
                .setContent(views)
                .setWhen(Build.VERSION.SDK_INT > 14 ? Long.MAX_VALUE : System
                        .currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        Notification notification2 = builder.build();
        notificationManager.notify(4, notification2);
    }

    /**
     * 常驻
     */
    public static void start(Context context) {
        // Calling this again while the service runs does not recreate it; it only delivers another
        // onStartCommand.
        Intent intent = new Intent(context, StayService.class);
        intent.setAction(ACTION_PULL);
        context.startService(intent);
    }

    /**
     * Forwards any action to onStartCommand, which reacts only to ACTION_CONNECTION_CHANGED and
     * the four notify actions.
     */
    public static void startAction(Context context, String action) {
        Intent intent = new Intent(context, StayService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    public static void setCoolerMode(boolean mode) {
        coolerMode = mode;
    }

    /**
     * Builds the cooler message: the temperature in the critical style, then the cool-down hint in
     * the normal style.
     */
    private SpannableStringBuilder buildCoolerText(float cpuTemperature) {
        TextAppearanceSpan normalStyle = new TextAppearanceSpan(this,
                R.style.NotificationNormalInfo);
        TextAppearanceSpan criticalStyle = new TextAppearanceSpan(this,
                R.style.NotificationCriticalInfo);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int startIndex;
        String temperatureString;
        startIndex = builder.length();
        // 按温度单位显示
        AppSettings settings = new AppSettings(this);

        // Any unit other than exactly "℃" takes the Fahrenheit branch, with the value converted by
        // TemperatureUtils.
        if (settings.getTempUnit().equals("℃")) {
            temperatureString = getString(R.string.notification_cpu_overheat_fmt, cpuTemperature);
        } else {
            float fTemperature = TemperatureUtils
                    .celsiusToFahrenheit(cpuTemperature);
            temperatureString = getString(R.string.notification_cpu_overheat_f_fmt,
                    fTemperature);
        }
        builder.append(temperatureString);
        // Each span covers exactly the text appended since startIndex, so the two styles never
        // overlap.
        builder.setSpan(criticalStyle, startIndex, builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        startIndex = builder.length();
        builder.append(getResources().getString(R.string.notification_cool_down_hint));
        builder.setSpan(normalStyle, startIndex, builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Builds the plain count, then the middle text in the primary text colour, then the end text.
     * For times 3 the count part is "3".
     */
    private SpannableStringBuilder buildRestartText(int times) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(String.valueOf(times));

        SpannableString ss1 = new SpannableString(getString(R.string.auto_restart_mid));
        ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primaryTextColor)),
                0, getString(R.string.auto_restart_mid).length(), 0);
        builder.append(ss1);

        builder.append(getString(R.string.auto_restart_end));

        return builder;
    }

    /**
     * Posts the boost reminder as notify ID 0, showing RAM use and opening the Boost screen.
     */
    private void updateBoostNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        LogUtils.log(TAG, "updateBoostNotification ...");
        final RemoteViews views = new RemoteViews(this.getPackageName(),
                R.layout.n_boost);
        views.setTextViewText(R.id.message, buildBoostText());

        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "Boost");
        intent.putExtra("entry_point", "Conf_Notification_Boost");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openBoost = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //创建通知
        NotificationCompat.Builder builder = newBuilder(CHANNEL_REMINDERS)
                .setSmallIcon(Build.VERSION.SDK_INT >= 21 ?
                        R.mipmap.notification_boost_small_icon : R.mipmap.ic_notification_boost)
                .setAutoCancel(true).setContentIntent(openBoost)
                .setContent(views)
                .setWhen(Build.VERSION.SDK_INT > 14 ? Long.MAX_VALUE : System
                        .currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(Notification.VISIBILITY_SECRET);
        Notification notification2 = builder.build();
        notificationManager.notify(0, notification2);
    }

    /**
     * Builds RAM use as a percent in the critical style, followed by the boost hint in the normal
     * style.
     */
    private SpannableStringBuilder buildBoostText() {
        TextAppearanceSpan normalStyle = new TextAppearanceSpan(this,
                R.style.NotificationNormalInfo);
        TextAppearanceSpan criticalStyle = new TextAppearanceSpan(this,
                R.style.NotificationCriticalInfo);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int startIndex;

        // 设置 RAM 占用
        startIndex = builder.length();
        // Memory info comes from the shared scanner that onCreate starts, not from a fresh query.
        ActivityManager.MemoryInfo mi = MemoryScanner.INSTANCE.getMemoryInfo();

        //将内存百分比显示出来
        builder.append(getResources().getString(R.string.notification_ram_percent,
                MemoryUtils.memoryPercent(mi)));
        builder.setSpan(criticalStyle, startIndex, builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        startIndex = builder.length();
        builder.append(getResources().getString(R.string.notification_boost_hint));
        builder.setSpan(normalStyle, startIndex, builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Renders the ring view at the current RAM percent into a bitmap for the notification button.
     * It returns null when the view yields no drawing cache.
     */
    private Bitmap createRingBitmap() {
        // The view is built once, laid out as 80 by 80 with radius 40, and reused on later calls.
        if (ringView == null) {
            ringView = new RingView(this);
            ringView.measure(80, 80);
            ringView.layout(0, 0, 80, 80);
            ringView.setRadius(40);
        }
        memoryInfo = MemoryScanner.INSTANCE.getMemoryInfo();
        int percent = 0;
        // With no memory reading, the ring is drawn at 0 percent.
        if (memoryInfo != null) {
            percent = MemoryUtils.memoryPercent(memoryInfo);
        }

        Bitmap loResult = null;

        if (ringView != null) {
            // Enabling the drawing cache lets getDrawingCache render the view as it stands after
            // setPercent.
            ringView.setDrawingCacheEnabled(true);

            ringView.setPercent(percent);

            Bitmap bitmap = ringView.getDrawingCache();
            if (bitmap != null) {
                // A copy is returned because the cache bitmap is recycled a few lines below and
                // would be unusable afterwards.
                loResult = bitmap.copy(bitmap.getConfig(), false);
            }

            ringView.setDrawingCacheEnabled(false);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return loResult;
    }

    /**
     * Rebuilds the persistent notification from scratch: four buttons, the RAM ring and a content
     * tap that opens the app. Returns without posting when notifications are turned off in
     * settings.
     */
    private void updateToggleNotification() {
        if (!settings.isNotificationEnabled()) {
            return;
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // New RemoteViews every time, so no click or image from an earlier build carries over.
        toggleViews = new RemoteViews(this.getPackageName(),
                R.layout.n_toggle);

        // 点击后启动清理
        Intent intent = new Intent(this, HMActivity.class);
        intent.putExtra("intent_goto", "Clean");
        intent.putExtra("entry_point", "Notification");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openClean = PendingIntent.getActivity(this, 5, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        toggleViews.setOnClickPendingIntent(R.id.btn_junk_clean, openClean);

        // 点击后手动开始 Boost
        Intent boostIntent = new Intent(this, HMActivity.class);
        boostIntent.putExtra("intent_goto", "Boost");
        boostIntent.putExtra("entry_point", "Notification");
        boostIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent toBoost = PendingIntent.getActivity(this, 6, boostIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Without a bitmap, the boost button keeps the image from the layout.
        Bitmap bitmap = createRingBitmap();

        if (bitmap != null) {
            toggleViews.setImageViewBitmap(R.id.btn_boost, bitmap);
        }
        toggleViews.setOnClickPendingIntent(R.id.btn_boost, toBoost);

        // 点击手动启动降温
        Intent coolerIntent = new Intent(this, HMActivity.class);
        coolerIntent.putExtra("intent_goto", "Cooler");
        coolerIntent.putExtra("entry_point", "Notification");
        coolerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openCooler = PendingIntent.getActivity(this, 7, coolerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        toggleViews.setOnClickPendingIntent(R.id.btn_cooler, openCooler);

        // 点击设置
        Intent settingIntent = new Intent(this, HMActivity.class);
        settingIntent.putExtra("intent_goto", "Setting");
        settingIntent.putExtra("entry_point", "Notification");
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openSetting = PendingIntent.getActivity(this, 8, settingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        toggleViews.setOnClickPendingIntent(R.id.btn_setting, openSetting);

        // Uses the ongoing channel, which is low importance, so this notification is quiet.
        notificationBuilder = newBuilder(CHANNEL_ONGOING);
        // launch main
        Intent appIntent = new Intent(this, HMActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openApp = PendingIntent.getActivity(this, 9, appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(openApp);
        notificationBuilder.setSmallIcon(Build.VERSION.SDK_INT >= 21 ?
                R.mipmap.notification_icon : R.mipmap.ic_launcher);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContent(toggleViews);
        // Ongoing together with no auto-cancel keeps the notification in the shade until
        // stopForeground removes it.
        notificationBuilder.setOngoing(true);// 设置为常驻通知
        if (Build.VERSION.SDK_INT > 14) {
            notificationBuilder.setWhen(Long.MAX_VALUE);
        } else {
            notificationBuilder.setWhen(System.currentTimeMillis());
        }
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        notification = notificationBuilder.build();

        // The hot cooler icon needs both conditions: more than 30 minutes since the last cooling,
        // and a temperature above the threshold. With threshold 50, 55 degrees and a last cooling
        // 40 minutes ago, the hot icon is shown; at 20 minutes ago it is not.
        float coolerTemp = CpuTemperatureMonitor.getInstance().getCpuTemperature();
        loadCoolerThreshold();
        long interval = System.currentTimeMillis() - settings.getLastCoolerTime();
        if (interval > 30 * 60 * 1000 && coolerTemp > cpuCoolerThreshold) {
            toggleViews.setImageViewResource(R.id.btn_cooler, R.mipmap.ic_cooler_toggle_hot);
        } else {
            toggleViews.setImageViewResource(R.id.btn_cooler, R.mipmap.ic_cooler_toggle);
        }
        if (settings.isNotificationEnabled()) {
            // startForeground with the same ID again just updates the shown notification.
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Reads the threshold from the remote config container only while the field is still 0, so a
     * loaded value is never reread.
     */
    private void loadCoolerThreshold() {
        if (cpuCoolerThreshold == 0) {
            ContainerHolder cHolder = ConfContainerHolderSingleton.getContainerHolder();
            Container container = null;
            if (cHolder != null) {
                container = cHolder.getContainer();
            }
            if (container != null) {
                // A missing key yields 0 here, which the check below replaces with 50.
                cpuCoolerThreshold = (int) container.getLong("cpu_cooler_condition");
            }
        }
        if (cpuCoolerThreshold == 0) {
            cpuCoolerThreshold = 50;
        }
    }


    /**
     * One tick of the poll loop: refresh the floating default, check the app lock, show or hide
     * the floating window, then schedule the next tick.
     */
    private void poll() {
        refreshFloatingTag();
        // This call also sets foregroundPackage, so it must run before shouldLock reads that
        // field.
        String foregroundClass = getForegroundClass(this, activityManager);
        // When the lock database says the app in front should be locked, the password screen is
        // started over it as a new task. The package name is passed along.
        if (lockDatabase.shouldLock(foregroundPackage)) {
            startActivity(new Intent(this, LockDeleteAppPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("lock_package_name", foregroundPackage).putExtra("lock_from", "lock_from_finish"));
        }
        // Shows the window when it is hidden and cooler mode is off, and either home-only is off
        // or the front class name contains "launcher". An empty class name with home-only on shows
        // nothing.
        if (floatingManager != null && !floatingManager.isShowing() &&
                (!coolerMode && ((settings.isFloatingOnlyHome() &&
                        !TextUtils.isEmpty(foregroundClass) &&
                        foregroundClass.contains("launcher")) ||
                        !settings.isFloatingOnlyHome()))) {
            floatingManager.show();
        } else if (floatingManager != null && floatingManager.isShowing()
                && (coolerMode || !settings.isFloatingWindowEnabled())) {
            // Hides the window in cooler mode or when the setting is off.
            floatingManager.hide();
        } else if (floatingManager != null &&
                floatingManager.isShowing() &&
                settings.isFloatingOnlyHome() &&
                !TextUtils.isEmpty(foregroundClass) &&
                !foregroundClass.contains("launcher")) {
            // With home-only on, the window hides once a non-launcher class is in front. An empty
            // class name leaves it as it is.
            floatingManager.hide();
        }
        // Removing any pending tick first keeps a single chain alive even when poll is also called
        // directly, as in onCreate.
        if (handler != null) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessageDelayed(1, pollDelay);
        }
    }

    /**
     * 获取前台界面的类名
     */
    public String getForegroundClass(Context context, ActivityManager mActivityManager) {
        // foregroundPackage is reset first, so it stays "" whenever no foreground app is found.
        foregroundPackage = "";

        // Before Lollipop the top task gives the class directly. From Lollipop on, usage events of
        // the last 10 seconds are read instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> taskList = mActivityManager
                    .getRunningTasks(1);
            if (taskList != null && !taskList.isEmpty()) {
                LogUtils.log(TAG, "class:" + taskList.get(0).topActivity.getClassName());
                foregroundPackage = taskList.get(0).topActivity.getPackageName();
                return taskList.get(0).topActivity.getClassName();
            }
        } else {
            UsageStatsManager usageStatsManager = (UsageStatsManager)
                    context.getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTime = System.currentTimeMillis();
            UsageEvents.Event event = new UsageEvents.Event();
            // Only a 10-second window is scanned. If no app moved to the front within it, the
            // result is "" and foregroundPackage stays "".
            UsageEvents usageEvents = usageStatsManager.queryEvents(
                    currentTime - 10000, currentTime);
            String lastPkg = "";
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                // Events arrive in time order, so the last MOVE_TO_FOREGROUND event wins, and both
                // class and package come from that same event.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    lastPkg = event.getClassName();
                    foregroundPackage = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(lastPkg)) {
                return lastPkg;
            }
        }
        return "";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.log(TAG, "onCreate");
        // Registered first so the event subscribers below are live for the whole service life.
        // onDestroy unregisters them.
        EventBus.getDefault().register(this);
        settings = new AppSettings(getApplicationContext());
        // Marks the service as running in the stored settings.
        settings.setServiceStopped(false);

        // Battery
        batteryReceiver = new BatteryInfoReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        registerReceiver(batteryReceiver, batteryFilter);

        // Screen
        screenReceiver = new ScreenStateReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        // Fast Boost
        fastBoostReceiver = new FastBoostReceiver();
        IntentFilter fastBoostFilter = new IntentFilter("com.superclean.optimizer.a.action.autoBoost");
        // These two custom actions are delivered only from senders holding the app's internal
        // broadcast permission.
        registerReceiver(fastBoostReceiver, fastBoostFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);

        // Auto Saver
        autoSaverReceiver = new AutoSaverReceiver();
        IntentFilter analyticsFilter = new IntentFilter("com.superclean.optimizer.a.action.autoSaver");
        registerReceiver(autoSaverReceiver, analyticsFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);

        // Power connection and unlock: since Android 8 a manifest receiver no longer hears them
        powerReceiver = new UsbConnectionReceiver();
        IntentFilter powerFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        powerFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(powerReceiver, powerFilter);

        // Screen on/off
        IntentFilter alarmManagerFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        alarmManagerFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Analytics.sendScreenEvent("Screen Event", intent.getAction());
                // Every screen on or off replaces the shared settings with a fresh instance.
                settings = new AppSettings(getApplicationContext());
            }
        };
        registerReceiver(screenEventReceiver, alarmManagerFilter);

        // The monitor is a singleton, so it is initialised only once across service restarts, then
        // started each time.
        if (!CpuTemperatureMonitor.getInstance().isInitialized()) {
            CpuTemperatureMonitor.getInstance().init(this);
        }
        CpuTemperatureMonitor.getInstance().start();
        MemoryScanner.INSTANCE.startMonitor();

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // activityManager and lockDatabase must be set before the first poll, which uses both.
        lockDatabase = new LockDatabase(this);
        floatingManager = FloatingWindowManager.getInstance();
        if (floatingManager != null) {
            floatingManager.init(this);
            // The poll loop starts only when a floating manager exists; without one, neither the
            // lock check nor the window logic runs.
            poll();
        }
        ConfigManager.getInstance().init(this);
        // The package receiver is registered only on Android 8 and later. packageReceiver stays
        // null otherwise, which onDestroy checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageFilter.addDataScheme("package");
            packageReceiver = new ConfigInfoReceiver();
            registerReceiver(packageReceiver, packageFilter);
        }
        ActivityTracker.track(this, TAG);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.log(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);

        // These unregister exactly the receivers registered in onCreate. unregisterReceiver
        // throws IllegalArgumentException for one that is not registered, so the two lists must
        // stay in step.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(fastBoostReceiver);
        unregisterReceiver(autoSaverReceiver);
        unregisterReceiver(powerReceiver);
        unregisterReceiver(screenEventReceiver);
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        CpuTemperatureMonitor.getInstance().stop();
        MemoryScanner.INSTANCE.stopMonitor();
        // Removing message 1 ends the poll loop, because each tick schedules the next one.
        handler.removeMessages(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationSettingEvent event) {
        Log.d(TAG, "onEvent batteryCancel");
        // Reloads settings so the enabled check sees the latest value.
        settings = new AppSettings(getApplicationContext());

        if (settings.isNotificationEnabled()) {
            // Builds and posts the notification, which may never have been built while the
            // setting was off. stopForeground(true) also removes it from the status bar.
            updateToggleNotification();
        } else {
            stopForeground(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryLowEvent event) {
        Log.d(TAG, "onEvent batteryLow");
        updateToggleNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryOkayEvent event) {
        Log.d(TAG, "onEvent batteryOkay");
        updateToggleNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryStatusEvent event) {
        updateToggleNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent event) {
        // Rebuilds the persistent notification so the cooler icon follows the new temperature,
        // then may switch the floating window's cooler mode.
        updateToggleNotification();
        AppSettings loSettings = new AppSettings(this);
        loSettings.getLastCoolerTime();
        loSettings.getLastCoolTemperature();
        loadCoolerThreshold();
        if (floatingManager != null && floatingManager.isShowing()) {
            // Cooler mode goes on only after 30 minutes since the last cooling and with the
            // temperature above the threshold; it goes off within 30 minutes of the last cooling.
            // Past 30 minutes and not above the threshold, the mode is left as it is.
            if ((System.currentTimeMillis() - loSettings.getLastCoolerTime() > 30 * 60 * 1000)
                    && event.temperature > cpuCoolerThreshold) {
                floatingManager.setCoolerMode(true);
            } else if ((System.currentTimeMillis() - loSettings.getLastCoolerTime() < 30 * 60 * 1000)) {
                floatingManager.setCoolerMode(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TempUnitChangedEvent event) {
        Log.d(TAG, "onEvent TempUnitChangeEvent");
        updateToggleNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigRefreshEvent event) {
        LogUtils.log(TAG, "TagManagerInit" + event);
        // The remote config may have just arrived, so the floating default is checked again.
        refreshFloatingTag();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        LogUtils.log(TAG, "onStartCommand action:" + action);
        if (action != null) {
            // This check is separate from the chain below, so this action only rebuilds the
            // persistent notification.
            if (action.equals(ACTION_CONNECTION_CHANGED)) {
                boolean isConnected = intent.getBooleanExtra(EXTRA_CONNECTED, false);
                Log.d(TAG, "onStartCommand connected:" + isConnected);
                // Update toggle
                updateToggleNotification();
            }
            if (action.equals(ACTION_PHONE_BOOST_NOTIFY)) {
                LogUtils.log(TAG, "onStartCommand ACTION_PHONE_BOOST_NOTIFY");
                // Update phone boost
                updateBoostNotification();
            } else if (action.equals(ACTION_CPU_COOLER_NOTIFY)) {
                LogUtils.log(TAG, "onStartCommand ACTION_CPU_COOLER_NOTIFY");
                // Update cpu cooler
                updateCoolerNotification(CpuTemperatureMonitor.getInstance().getCpuTemperature());
            } else if (action.equals(ACTION_JUNK_CLEAN_NOTIFY)) {
                LogUtils.log(TAG, "onStartCommand ACTION_JUNK_CLEAN_NOTIFY");
                // Update junk clean
                updateJunkNotification(JunkCleanConfig.junkDuration);
            } else if (action.equals(ACTION_AUTO_RESTART_NOTIFY)) {
                LogUtils.log(TAG, "onStartCommand ACTION_AUTO_RESTART_NOTIFY");
                // Update auto restart notice
                int times = intent.getIntExtra("restart_num", 0);
                // A missing restart_num defaults to 0, and then no notification is posted.
                if (times != 0) {
                    updateAutoRestartNotification(times);
                }
            }
        }
        // The base Service implementation returns START_STICKY, or its compatibility variant on
        // old target SDKs, so the system may restart the service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }
}
