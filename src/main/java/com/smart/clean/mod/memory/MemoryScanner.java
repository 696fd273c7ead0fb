/*
 * Scans running apps on a background thread and kills them, either as a batch or one at a time on
 * request. Processes are grouped by uid, and each app that is not a system package or whitelisted
 * is reported to the caller's Handler with its summed PSS. The singleton must receive init first,
 * which stores the application context, ActivityManager and PackageManager that the scan, kill and
 * monitor code all read. Batch scan and batch kill each run on a fresh Thread whose cancel only
 * detaches the reply Handler. Single kills and memory monitoring run on HandlerThreads, driven by
 * trigger messages or by a Runnable that reposts itself every five seconds. Results go back as
 * Handler messages with what codes 0 to 8.
 */
package com.smart.clean.mod.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.smart.clean.ui.settings.AppSettings;
import com.smart.clean.ui.util.MemoryUtils;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.smart.utils.stats.Analytics;
import com.smart.utils.log.Logger;
import com.smart.utils.remoteconf.config.AutoBoostConfigure;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MemoryScanner {
    private static final String TAG = "MemoryScanner";
    /**
     * Application context set by init; startScan and startKill throw IllegalStateException while
     * it is still null.
     */
    private Context context;
    private ActivityManager activityManager;
    private PackageManager packageManager;
    /**
     * Created lazily once and refilled in place by getMemoryInfo, so every caller receives the
     * same shared object.
     */
    private ActivityManager.MemoryInfo memoryInfo;
    /**
     * Each worker field holds the most recent worker, so the next start call can detach or quit
     * the previous one before replacing it.
     */
    private AppScanThread scanThread;
    private KillThread killThread;
    private MonitorMemThread monitorThread;
    private KillSingleAppThread singleKillThread;
    private Handler singleKillHandler;
    private Handler monitorHandler;

    /**
     * Eagerly created singleton with a private constructor, so all state lives here and init must
     * be called once before any scan or kill.
     */
    public static final MemoryScanner INSTANCE = new MemoryScanner();

    private MemoryScanner() {
    }

    /**
     * Refills the shared MemoryInfo from ActivityManager on each call; before init,
     * activityManager is null and the object is returned unfilled, with its fields at their
     * defaults.
     */
    public ActivityManager.MemoryInfo getMemoryInfo() {
        if (memoryInfo == null) {
            memoryInfo = new ActivityManager.MemoryInfo();
        }
        if (activityManager != null) {
            try {
                activityManager.getMemoryInfo(memoryInfo);
            } catch (Exception e) {
                Logger.info(TAG, "getMemoryInfo Exception:" + e.toString());
            }
        }
        return memoryInfo;
    }

    /**
     * Initialize memory service.
     *
     * @param ctx Context.
     */
    public void init(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Context be null!");
        }
        // Storing the application context rather than the given one keeps the long-lived singleton
        // from holding on to an Activity.
        this.context = ctx.getApplicationContext();
        activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = ctx.getPackageManager();
    }

    /**
     * Returns null when the package is not installed or the lookup throws anything; both scan
     * paths log that case and skip the app.
     */
    private ApplicationInfo getAppInfo(String packageName) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (Throwable e) {
        }
        return applicationInfo;
    }

    /**
     * Scans the running apps; requires {@link #init(android.content.Context)} first.
     *
     * @param handler Handler to receive message
     */
    public void startScan(Handler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("Handler be null!");
        }
        if (context == null) {
            throw new IllegalStateException(
                    "Model must be initialized before using! @see init(Context ctx)");
        }
        // cancel only clears the old thread's handler under its lock; that thread keeps running,
        // but after its next locked check it sends nothing more, so it cannot mix results into the
        // new scan.
        if (scanThread != null) {
            scanThread.cancel();
            scanThread = null;
        }
        scanThread = new AppScanThread(handler);
        scanThread.start();
    }

    /**
     * Looks up killBackgroundProcesses by reflection on every call and falls back to
     * restartPackage when the lookup fails; any exception from either call, including a null
     * activityManager before init, is only logged.
     */
    public void killApp(String packageName) {
        // KILL
        Method method = getKillBackgroundMethod();
        try {
            if (method != null) {
                method.invoke(activityManager, packageName);
            } else {
                activityManager.restartPackage(packageName);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Kills the recommended apps of the list; requires {@link #init(android.content.Context)} first.
     *
     * @param handler Handler to receive message
     */
    public void startKill(List<RunningAppInfo> appList, Handler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("Handler be null!");
        }
        if (context == null) {
            throw new IllegalStateException(
                    "Model must be initialized before using! @see init(Context ctx)");
        }
        if (killThread != null) {
            killThread.cancel();
            killThread = null;
        }
        killThread = new KillThread(appList, handler);
        killThread.start();
    }

    /**
     * Replaces any running single-kill worker with a new HandlerThread whose handler delegates to
     * SingleKillCallback; nothing is killed until triggerNextKill sends the first message, and
     * each later call to triggerNextKill kills one more app of the list.
     */
    public void startSingleKill(List<RunningAppInfo> appList, Handler handler, int killDelay) {
        if (singleKillThread != null) {
            singleKillThread.quit();
            singleKillThread = null;
        }
        if (singleKillHandler != null) {
            singleKillHandler.removeMessages(6);
            singleKillHandler = null;
        }
        singleKillThread = new KillSingleAppThread();
        singleKillThread.start();
        // getLooper blocks until the started HandlerThread has prepared its Looper, so the handler
        // must be built after start and not before it.
        singleKillHandler =
                new Handler(singleKillThread.getLooper(), new SingleKillCallback(appList, handler,
                        killDelay));
    }

    /**
     * Does nothing while a monitor thread already exists, so repeated calls never stack several
     * self-reposting runnables.
     */
    public void startMonitor() {
        if (monitorThread == null) {
            monitorThread = new MonitorMemThread();
            monitorThread.start();

            monitorHandler = new Handler(monitorThread.getLooper());
            monitorHandler.post(monitorRunnable);
        }
    }

    public void stopMonitor() {
        if (monitorThread != null) {
            // Quitting the looper stops queued runs; removing the callbacks and nulling
            // monitorHandler also stops a run in progress from reposting, since the runnable
            // reposts only while monitorHandler is non-null.
            monitorThread.quit();
            monitorThread = null;
            if (monitorHandler != null) {
                monitorHandler.removeCallbacks(monitorRunnable);
                monitorHandler = null;
            }
        }
    }

    /**
     * Does nothing unless startSingleKill has been called and stopSingleKill has not; each message
     * kills exactly one app, at the callback's current index.
     */
    public void triggerNextKill() {
        if (singleKillHandler != null) {
            // 6: kill the next app of the list
            singleKillHandler.sendMessage(singleKillHandler
                    .obtainMessage(6));
        }
    }

    public void stopSingleKill() {
        if (singleKillThread != null) {
            singleKillThread.quit();
            singleKillThread = null;
        }
        if (singleKillHandler != null) {
            singleKillHandler.removeMessages(6);
            singleKillHandler = null;
        }
    }

    /**
     * Returns null when the method cannot be found; killApp uses that null to pick restartPackage
     * instead.
     */
    private Method getKillBackgroundMethod() {
        Method method = null;
        try {
            method =
                    ActivityManager.class.getDeclaredMethod("killBackgroundProcesses",
                            String.class);
        } catch (Exception e) {
        }
        return method;
    }

    /**
     * The thread's own monitor guards handler, so a message is sent either before cancel clears
     * handler or not at all.
     */
    private final class AppScanThread extends Thread {
        private boolean cancelled = false;
        private Handler handler;

        public AppScanThread(Handler handler) {
            this.handler = handler;
        }

        public void cancel() {
            synchronized (this) {
                handler = null;
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            synchronized (this) {
                if (handler == null) {
                    return;
                }
                // 0: scan started
                handler.sendEmptyMessage(0);
            }
            // Releases after M list processes from running services; older releases use the
            // process-listing library instead, and the two branches differ in icon loading and
            // zero-size filtering.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                List<ProcessInfo> processInfos = new ArrayList<>();
                ActivityManager am =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> serviceInfos =
                        am.getRunningServices(Integer.MAX_VALUE);
                List<String> tmpList = new ArrayList<>();
                // Keeps only the first service seen for each process name, so a process hosting
                // several services produces one entry; tmpList.contains makes this quadratic in
                // the service count.
                for (ActivityManager.RunningServiceInfo info : serviceInfos) {
                    if (tmpList.contains(info.process)) {
                        continue;
                    }
                    tmpList.add(info.process);
                    processInfos.add(new ProcessInfo(info.pid, info.uid,
                            info.service.getPackageName()));
                }
                AppFilterListener filter = WhiteListHolder.INSTANCE;
                // Remove Launcher package
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo =
                        packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // The package of the home-screen activity, if one resolves, is passed to
                // filter.remove before any filter.accept call in the loop below.
                if (resolveInfo != null && resolveInfo.activityInfo != null) {
                    filter.remove(resolveInfo.activityInfo.packageName);
                }
                SparseArray<List<ProcessInfo>> result = new SparseArray<>();
                // Builds uid to process-list groups, so apps sharing a uid are reported once with
                // all their pids.
                for (int i = 0; i < processInfos.size(); i++) {
                    ProcessInfo process = processInfos.get(i);
                    List<ProcessInfo> mlist = result.get(process.uid);
                    if (mlist == null) {
                        mlist = new ArrayList<>();
                    }
                    mlist.add(process);
                    result.put(process.uid, mlist);
                }
                int groupCount = result.size();
                for (int i = 0; i < groupCount; i++) {
                    int uid = result.keyAt(i);
                    List<ProcessInfo> mList = result.get(uid);
                    Logger.info(
                            TAG,
                            "app process group uid:" + uid + ", contain " + mList.size()
                                    + " processes");
                    // The first process of a group decides the package name and uid used for every
                    // filter; the other processes only add their pids and memory.
                    ProcessInfo mainProcess = mList.get(0);
                    String packageName = mainProcess.getPackageName();
                    // Filter out system process
                    if (mainProcess.uid < 10000) {
                        continue;
                    }
                    // Filter out system package && Filter out self
                    if ("system".equals(packageName) || "com.android.phone".equals(packageName)
                            || "com.android.settings".equals(packageName)
                            || "android.process.acore".equals(packageName)
                            || "android.process.media".equals(packageName)
                            || context.getPackageName().equals(packageName)
                            || packageName.startsWith("com.google.android.")) {
                        continue;
                    }
                    // Filter out WhiteList packages
                    if (filter.accept(packageName)) {
                        continue;
                    }
                    ApplicationInfo appInfo = getAppInfo(packageName);
                    if (appInfo == null) {
                        Logger.error(TAG, "packageName :" + packageName
                                + ", failed to get app info");
                        continue;
                    }
                    CharSequence appLabel = appInfo.loadLabel(packageManager);
                    // Falls back to the package name when loadLabel yields null.
                    String label = appLabel != null ? appLabel.toString() : packageName;
                    int[] pids = new int[mList.size()];
                    for (int n = 0; n < mList.size(); n += 1) {
                        ProcessInfo subProcess = mList.get(n);
                        Logger.info(TAG, "sub process pkg:" + subProcess.getPackageName()
                                + ", pid:" + subProcess.pid);
                        pids[n] = subProcess.pid;
                    }
                    // getTotalPss reports kilobytes, so for two pids measuring 12000 and 3000 the
                    // app is reported as 15000 KB; this total is what KillThread later sums and
                    // subtracts.
                    Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pids);
                    int totalSize = 0;
                    for (Debug.MemoryInfo memoryInfo : memoryInfos) {
                        totalSize += memoryInfo.getTotalPss();
                    }
                    // Only this branch drops apps whose processes report zero PSS; the older
                    // branch below still reports them.
                    if (totalSize == 0) {
                        continue;
                    }
                    // The icon argument is null in this branch; only the older branch loads the
                    // icon here.
                    RunningAppInfo appItem =
                            new RunningAppInfo(pids, mainProcess.uid, packageName, label,
                                    totalSize, null, appInfo);
                    synchronized (this) {
                        if (handler != null) {
                            // 1: app found
                            handler.sendMessage(handler.obtainMessage(1, appItem));
                        }
                    }
                }
                synchronized (this) {
                    if (handler != null) {
                        // 2: scan finished
                        handler.sendEmptyMessage(2);
                        Log.d(TAG, "MSG_ON_GET_FINISHED");
                    }
                }
            } else {
                long start = System.currentTimeMillis();
                // The listing call is timed and logged; a null result ends the scan with only the
                // finished message, after the started message already sent.
                List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
                Logger.info(TAG, "getRunningAppProcesses cost:"
                        + (System.currentTimeMillis() - start) + "ms");
                if (processes == null) {
                    synchronized (this) {
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                            Log.d(TAG, "MSG_ON_GET_FINISHED");
                        }
                    }
                    return;
                }

                AppFilterListener filter = WhiteListHolder.INSTANCE;
                // Remove Launcher package
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo =
                        packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null && resolveInfo.activityInfo != null) {
                    filter.remove(resolveInfo.activityInfo.packageName);
                }
                SparseArray<List<AndroidAppProcess>> result = new SparseArray<>();
                for (int i = 0; i < processes.size(); i++) {
                    AndroidAppProcess process = processes.get(i);
                    List<AndroidAppProcess> mlist = result.get(process.uid);
                    if (mlist == null) {
                        mlist = new ArrayList<>();
                    }
                    mlist.add(process);
                    result.put(process.uid, mlist);
                }
                int groupCount = result.size();
                for (int i = 0; i < groupCount; i++) {
                    int uid = result.keyAt(i);
                    List<AndroidAppProcess> mList = result.get(uid);
                    Logger.info(
                            TAG,
                            "app process group uid:" + uid + ", contain " + mList.size()
                                    + " processes");
                    AndroidAppProcess mainProcess = mList.get(0);
                    String packageName = mainProcess.getPackageName();
                    // Filter out system process
                    if (mainProcess.uid < 10000) {
                        continue;
                    }
                    // Filter out system package && Filter out self
                    if ("system".equals(packageName) || "com.android.phone".equals(packageName)
                            || "com.android.settings".equals(packageName)
                            || "android.process.acore".equals(packageName)
                            || "android.process.media".equals(packageName)
                            || context.getPackageName().equals(packageName)
                            || packageName.startsWith("com.google.android.")) {
                        continue;
                    }
                    // Filter out WhiteList packages
                    if (filter.accept(packageName)) {
                        continue;
                    }
                    ApplicationInfo appInfo = getAppInfo(packageName);
                    if (appInfo == null) {
                        Logger.error(TAG, "packageName :" + packageName
                                + ", failed to get app info");
                        continue;
                    }
                    CharSequence appLabel = appInfo.loadLabel(packageManager);
                    String label = appLabel != null ? appLabel.toString() : packageName;
                    int[] pids = new int[mList.size()];
                    for (int n = 0; n < mList.size(); n += 1) {
                        AndroidAppProcess subProcess = mList.get(n);
                        Logger.info(TAG, "sub process pkg:" + subProcess.getPackageName() + ", pid:"
                                + subProcess.pid);
                        pids[n] = subProcess.pid;
                    }
                    // Uses the activityManager field from init instead of a freshly fetched
                    // service, with the same kilobyte totals as the newer branch.
                    Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
                    int totalSize = 0;
                    for (Debug.MemoryInfo memoryInfo : memoryInfos) {
                        totalSize += memoryInfo.getTotalPss();
                    }
                    // Loads the icon eagerly on the scan thread, so each reported item already
                    // carries its drawable.
                    RunningAppInfo appItem =
                            new RunningAppInfo(pids, mainProcess.uid, packageName, label, totalSize,
                                    packageManager.getApplicationIcon(appInfo), appInfo);
                    synchronized (this) {
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(1, appItem));
                        }
                    }
                }
                synchronized (this) {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                        Log.d(TAG, "MSG_ON_GET_FINISHED");
                    }
                }
            }
        }
    }

    /**
     * Kills the recommended apps of a scanned list in order and reports progress through the
     * handler; unrecommended apps are skipped but still count toward the total.
     */
    private final class KillThread extends Thread {
        private List<RunningAppInfo> appList;
        private Handler handler;

        public KillThread(List<RunningAppInfo> appList, Handler handler) {
            this.appList = appList;
            this.handler = handler;
        }

        public void cancel() {
            synchronized (this) {
                handler = null;
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The whole clean runs under the lock, so cancel() waits until it is done
            synchronized (this) {
                if (handler != null) {
                    // 3: clean started
                    handler.sendEmptyMessage(3);
                }
                // A null or empty list produces only the started and finished messages.
                if (appList != null && appList.size() > 0) {
                    // Calculate all total clean memory size
                    int totalMemory = 0;
                    for (RunningAppInfo app : appList) {
                        totalMemory += app.memSize;
                    }
                    // requestMemory is the memory still left after the kills so far; for apps of
                    // 100, 50 and 30 KB with the first and last recommended, progress reports
                    // 180/80 and then 180/50.
                    int requestMemory = totalMemory;
                    for (RunningAppInfo app : appList) {
                        if (app.recommended) {
                            MemoryScanner.INSTANCE.killApp(app.packageName);
                            requestMemory -= app.memSize;
                            if (handler != null) {
                                // 4: clean progress
                                handler.sendMessage(handler
                                        .obtainMessage(4, totalMemory, requestMemory));
                            }
                            try {
                                // Pauses 50 ms after each kill while still holding the lock, so
                                // cancel blocks for the whole clean.
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (handler != null) {
                    // 5: clean finished
                    handler.sendEmptyMessage(5);
                }
            }
        }
    }

    private final class MonitorMemThread extends HandlerThread {
        public MonitorMemThread() {
            super("MonitorMemThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    /**
     * Runs on the monitor thread every five seconds: it reads the remote auto-boost config, resets
     * the daily counters, and sets the auto-boost trigger flag when memory use and limits allow
     * it; it never kills apps itself.
     */
    private Runnable monitorRunnable = new Runnable() {

        @Override
        public void run() {
            AutoBoostConfigure arac = AutoBoostConfigure.getCurrentConfigure();
            final boolean enable = arac.enable;
            final int rMaxVc = arac.maxVersionCode;
            // version code of this build
            final int vc = 10;
            Logger.info(TAG, "re:" + enable + ", rMaxVc:" + rMaxVc + ", vc:" + vc);
            // A maxVersionCode of -1 allows every build; otherwise the build runs only up to it,
            // so with rMaxVc 8 and vc 10 the work is skipped but the runnable still reposts.
            boolean allowRun = (rMaxVc == -1) || (vc <= rMaxVc);
            if (enable && allowRun) {
                if (context == null) {
                    return;
                }
                // A new AppSettings is created on every tick, so each run reads the current stored
                // values.
                AppSettings appSettings = new AppSettings(context);
                if (appSettings == null) {
                    return;
                }
                // The refreshed memory percentage is compared against the configured ramShreshold
                // to decide whether the auto-boost branch runs.
                int usingPercent =
                        MemoryUtils.memoryPercent(getMemoryInfo());
                final int rMemPercent = arac.ramShreshold;
                Logger.info(TAG, "monitorTask usingPercent:" + usingPercent + ", ramShreshold:"
                        + rMemPercent);
                boolean createDay = false;
                long lastDaySpot = appSettings.getLastDaySpot();
                long delta = System.currentTimeMillis() - lastDaySpot;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms. The spot is saved again when the period
                // passes, so daily counts reset at most once per 24 hours counted from the last
                // save, not at midnight. The daily counts are reset here on that tick.
                if (delta >= 24 * 60 * 60 * 1000L) {
                    createDay = true;
                    appSettings.saveLastDaySpot();
                    appSettings.setCurrentFastBoostCount(0);
                    appSettings.setAutoSaverCount(0);
                    appSettings.setCurrentChargeMonitorCount(0);
                }
                if (appSettings.isAutoBoostEnabled() && usingPercent >= rMemPercent) {
                    Analytics.log(">=" + rMemPercent);
                    long l = System.currentTimeMillis() - appSettings.getLastAutoBoostTime();
                    if (createDay) {
                        Analytics.log("clear auto boost count");
                        appSettings.setCurrentFastBoostCount(0);
                        appSettings.setAutoSaverCount(0);
                    }
                    int currentMemAuthCount = appSettings.getCurrentFastBoostCount();
                    int maxCountPerDay = arac.maxCount;
                    long autoBoostInterval = arac.interval;
                    Logger.info(TAG, "monitorTask msTillLastAutoBoost:" + l
                            + ", currentAutoBoostCount:" + currentMemAuthCount
                            + ", maxCountPerDay:" + maxCountPerDay + ", autoBoostInterval:"
                            + autoBoostInterval);
                    // Both limits must hold: with interval 600000 and the last boost 700000 ms
                    // ago, and with 2 of 3 daily boosts used, the flag is set, unless it is still
                    // set from an earlier tick.
                    boolean cnd1 = l >= autoBoostInterval;
                    boolean cnd2 = currentMemAuthCount < maxCountPerDay;
                    if (cnd1 && cnd2 && !appSettings.isAutoBoostTrigger()) {
                        Analytics.log("SET Trigger FLAG");
                        appSettings.setAutoBoostTrigger(true);
                    }
                } else if (appSettings.isChargeMonitorEnabled() && createDay) {
                    // 清除充电检测的次数
                    appSettings.setCurrentChargeMonitorCount(0);
                }
            }
            // 5 seconds
            if (monitorHandler != null) {
                // Reposting from inside the run keeps the loop going; stopMonitor ends it by
                // nulling monitorHandler and removing pending callbacks.
                monitorHandler.postDelayed(monitorRunnable, 5 * 1000L);
            }
        }
    };

    private final class KillSingleAppThread extends HandlerThread {

        public KillSingleAppThread() {
            super("KillSingleAppThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    /**
     * Holds the list position across messages, so each trigger message advances one app; this
     * state lives only as long as the handler built in startSingleKill.
     */
    private final class SingleKillCallback implements Handler.Callback {

        private List<RunningAppInfo> processes;
        private Handler replyHandler;
        private int killDelay;
        private int index;

        public SingleKillCallback(List<RunningAppInfo> processes, Handler replyHandler,
                int killDelay) {
            this.processes = processes;
            this.index = 0;
            this.replyHandler = replyHandler;
            this.killDelay = killDelay;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg.what == 6) {
                    // When index reaches the list size, get throws and the catch below swallows
                    // it, so extra triggers send nothing and kill nothing.
                    RunningAppInfo app = processes.get(index);
                    if (replyHandler != null) {
                        // 7: about to kill the app
                        replyHandler.sendMessage(replyHandler.obtainMessage(7, index, processes
                                .size(), app));
                    }
                    MemoryScanner.INSTANCE.killApp(app.packageName);
                    try {
                        // The sleep blocks the looper thread, so a trigger sent during it waits
                        // until this kill and its reply are done.
                        Thread.sleep(killDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (replyHandler != null) {
                        // 8: app killed
                        replyHandler.sendMessage(replyHandler.obtainMessage(8, index, processes
                                .size(), app));
                    }
                    index++;
                }
            } catch (Exception e) {

            }
            // Returning false lets the Handler run its own handleMessage after this callback, per
            // the Handler.Callback contract.
            return false;
        }

    }
}
