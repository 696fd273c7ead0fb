/*
 * Holds the state of one junk scan and the clean that follows it, and reports progress over
 * EventBus. startScan stops earlier scanners, resets the done flags and starts three file scan
 * tasks plus the memory scanner. Found items arrive through onJunkFound into per-category
 * synchronized lists, finished categories through onCategoryDone, and memory results as handler
 * messages to handleMessage. startClean gathers the selected items and starts both a
 * JunkDeleteTask and a memory kill. CleanFinishedEvent is posted only once the DeleteCompleteEvent
 * and the kill-finished message have both arrived.
 */
package com.smart.clean.mod;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.smart.clean.mod.junk.scan.AdCachesScanTask;
import com.smart.clean.mod.junk.scan.AppCacheScanTask;
import com.smart.clean.mod.junk.scan.JunkDeleteTask;
import com.smart.clean.mod.junk.scan.JunkScanListener;
import com.smart.clean.mod.junk.scan.ResidualScanTask;
import com.smart.clean.mod.jk.type.BaseJunkInfo;
import com.smart.clean.mod.jk.type.JunkItemSource;
import com.smart.clean.mod.jk.type.JunkType;
import com.smart.clean.mod.memory.MemoryScanner;
import com.smart.clean.mod.memory.RunningAppInfo;
import com.smart.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements JunkScanListener, so each scan task reports straight back into this model.
 */
public class CleanModel implements JunkScanListener {
    private static CleanModel instance;
    /**
     * The five category lists are wrapped by Collections.synchronizedList, so scan threads can add
     * items while other threads read; the getters hand out these live lists, not copies.
     */
    private List<BaseJunkInfo> appCacheJunk;
    private List<BaseJunkInfo> residualJunk;
    private List<BaseJunkInfo> adCacheJunk;
    private List<BaseJunkInfo> obsoleteApkJunk;
    private List<BaseJunkInfo> tmpJunk;

    /**
     * Plain ArrayList filled only by handleMessage, on the thread of the Looper that created the
     * handler.
     */
    private List<RunningAppInfo> runningApps;
    private List<PackageInfo> installedPackages;
    private AppCacheScanTask appCacheScanner;
    private ResidualScanTask residualScanner;
    private JunkDeleteTask junkCleaner;
    private AdCachesScanTask adCacheScanner;
    /**
     * Per-category done flags; startScan resets them and isScanDone reads them.
     */
    private boolean appCacheDone;
    private boolean residualDone;
    private boolean obsoleteApkDone;
    private boolean adCacheDone;
    private boolean tmpDone;
    private boolean memDone;
    /**
     * Both must be true before CleanFinishedEvent is posted; startClean resets them.
     */
    private boolean junkCleanDone;
    private boolean memCleanDone;
    private Context appContext;
    /**
     * postSizeUpdate sends junkBytes + memJunkBytes as the first figure and junkCleaned +
     * memJunkCleaned as the second.
     */
    private long junkBytes;
    private long memJunkBytes;
    private long junkCleaned;
    private long memJunkCleaned;
    private boolean scanning;
    private boolean scanRequested;
    /**
     * Static, so it holds no outer reference, and it forwards to the singleton. new Handler()
     * binds to the current thread's Looper and throws on a thread without one. startScan and
     * startClean therefore need a Looper thread, and the messages are handled there.
     */
    private static final class CleanHandler extends Handler{

        @Override
        public void handleMessage(Message msg){
            CleanModel.getInstance().handleMessage(msg);
        }
    }

    public static class CleanFinishedEvent{

        public CleanFinishedEvent(){
        }
    }

    public static class SizeUpdateEvent{
        public final long junkBytes;
        public final long cleanedBytes;

        public SizeUpdateEvent(long junkBytes ,long cleanedBytes){
            this.junkBytes = junkBytes;
            this.cleanedBytes = cleanedBytes;
        }
    }

    /**
     * Announces that one category has finished scanning; AD_CACHE also covers the temporary-file
     * category.
     */
    public static class JunkTypeEvent{
        public final JunkType junkType;

        public JunkTypeEvent(JunkType _junkType){
            junkType = _junkType;
        }
    }

    /**
     * Public, but only getInstance also registers the instance with EventBus; an instance built
     * directly receives no delete events.
     */
    public CleanModel(){
        super();
        appCacheJunk = Collections.synchronizedList(new ArrayList());
        residualJunk = Collections.synchronizedList(new ArrayList());
        obsoleteApkJunk = Collections.synchronizedList(new ArrayList());
        adCacheJunk = Collections.synchronizedList(new ArrayList());
        tmpJunk = Collections.synchronizedList(new ArrayList());
        runningApps = new ArrayList();
        installedPackages = new ArrayList();
        appCacheDone = false;
        residualDone = false;
        obsoleteApkDone = false;
        adCacheDone = false;
        tmpDone = false;
        memDone = false;
        junkCleanDone = false;
        memCleanDone = false;
        junkBytes = 0L;
        junkCleaned = 0L;
        memJunkCleaned = 0L;
        scanning = false;
        scanRequested = false;
    }

    public static CleanModel getInstance(){
        if(instance == null){
            instance = new CleanModel();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    private void setMemoryTotals(int memoryCleared,int shouldCleared){
        // Shifting left by 10 multiplies by 1024, the same scaling getTotalSize applies to
        // memSize: 2048 becomes 2,097,152. arg1 goes to memJunkBytes and arg2 to memJunkCleaned.
        memJunkCleaned = (long) shouldCleared << 10;
        memJunkBytes = (long) memoryCleared << 10;
        postSizeUpdate();
    }

    private synchronized void startScanners() {
        Logger.log("CleanModel", "startScanningTasks()");
        // Each scan starts from empty lists, so results from an earlier scan are not counted
        // again.
        appCacheJunk.clear();
        residualJunk.clear();
        obsoleteApkJunk.clear();
        adCacheJunk.clear();
        tmpJunk.clear();
        // Memory results come back as CleanHandler messages handled in handleMessage.
        MemoryScanner.INSTANCE.startScan(new CleanHandler());

        // Each task is kept in a field so that stopScan can stop it later.
        appCacheScanner = new AppCacheScanTask(this, this.appContext.getApplicationContext(), "appcache");
        appCacheScanner.startScan();
        residualScanner = new ResidualScanTask(this, this.appContext.getApplicationContext(), "residualJunk");
        residualScanner.startScan();
        adCacheScanner = new AdCachesScanTask(this, this.appContext.getApplicationContext(), "adCache");
        adCacheScanner.startScan();
    }

    private void checkCleanDone(){
        // Called from both completion paths; whichever of the file delete and the memory kill
        // reports last triggers the event.
        if(junkCleanDone && memCleanDone){
            postCleanFinished();
        }
    }

    private void postSizeUpdate(){
        EventBus.getDefault().post(new SizeUpdateEvent(memJunkBytes + junkBytes, junkCleaned + memJunkCleaned));
    }

    private void postCleanFinished(){
        EventBus.getDefault().post(new CleanFinishedEvent());
    }

    /**
     * stopScan runs first, so tasks from a previous scan are stopped before their fields are
     * replaced. memDone is reset too, so isScanDone stays false until the memory scanner sends
     * message 2 again.
     */
    public synchronized void startScan(Context context){
        Logger.log("CleanModel", "startScan()");
        stopScan();
        scanning = true;
        appCacheDone = false;
        residualDone = false;
        obsoleteApkDone = false;
        adCacheDone = false;
        tmpDone = false;
        memDone = false;
        appContext = context.getApplicationContext();
        // Emptied so getInstalledPackages reloads from the PackageManager.
        installedPackages.clear();

        Logger.log("CleanModel", "initialized call startScanningTasks()");
        startScanners();
    }

    /**
     * Message codes: 0 starts a fresh running-app list, 1 adds one app and reposts it, 2 ends the
     * memory scan, 4 carries the memory totals in arg1 and arg2, and 5 ends the kill. Codes
     * without a case, 3 among them, are ignored.
     */
    void handleMessage(Message msg){
        switch(msg.what){
            case 0:
                runningApps.clear();
                break;
            case 1:{//RunningAppInfo
                runningApps.add((RunningAppInfo)msg.obj);
                EventBus.getDefault().post(msg.obj);
                break;
            }
            case 2://memory finish
                memDone = true;
                // The memory scan has one flag and one event, unlike the paired ad and temporary
                // categories.
                EventBus.getDefault().post(new JunkTypeEvent(JunkType.RAM_JUNK));
                break;
            case 4://memory reading
                setMemoryTotals(msg.arg1, msg.arg2);
                break;
            case 5: {
                Logger.log("CleanModel", "clean mem finished");
                memCleanDone = true;
                checkCleanDone();
                break;
            }
        }
    }

    @Override
    public synchronized void onJunkFound(BaseJunkInfo junk){
        // Sorts each item into its list and reposts it. GALLERY_THUMB shares tmpJunk with TMP_LOG,
        // and any type not listed is neither stored nor posted. The method is synchronized, so
        // concurrent tasks add one item at a time.
        JunkType type = junk.getType();
        if(type == JunkType.AD_CACHE){
            adCacheJunk.add(junk);
            EventBus.getDefault().post(junk);
        } else if(type == JunkType.TMP_LOG){
            tmpJunk.add(junk);
            EventBus.getDefault().post(junk);
        } else if(type == JunkType.APP_RESIDUAL){
            residualJunk.add(junk);
            EventBus.getDefault().post(junk);
        } else if(type == JunkType.APP_CACHE){
            appCacheJunk.add(junk);
            EventBus.getDefault().post(junk);
        } else if(type == JunkType.GALLERY_THUMB){
            tmpJunk.add(junk);
            EventBus.getDefault().post(junk);
        } else if(type == JunkType.OBSOLETE_APK){
            obsoleteApkJunk.add(junk);
            EventBus.getDefault().post(junk);
        }
    }

    @Override
    public synchronized void onCategoryDone(JunkType junkType){
        //eventbus post
        if(junkType == JunkType.AD_CACHE){
            adCacheDone = true;
            if(tmpDone){
                EventBus.getDefault().post(new JunkTypeEvent(JunkType.AD_CACHE));
            }
        } else if(junkType == JunkType.TMP_LOG){
            tmpDone = true;
            if(adCacheDone){
                EventBus.getDefault().post(new JunkTypeEvent(JunkType.AD_CACHE));
            }
        } else if(junkType == JunkType.APP_RESIDUAL){
            residualDone = true;
            EventBus.getDefault().post(new JunkTypeEvent(JunkType.APP_RESIDUAL));
        } else if(junkType == JunkType.APP_CACHE){
            appCacheDone = true;
            EventBus.getDefault().post(new JunkTypeEvent(JunkType.APP_CACHE));
        } else if(junkType == JunkType.OBSOLETE_APK){
            obsoleteApkDone = true;
            EventBus.getDefault().post(new JunkTypeEvent(JunkType.OBSOLETE_APK));
        }
    }


    /**
     * Callers see later additions, and any change they make alters this model;
     * Collections.synchronizedList requires holding the list itself while iterating.
     */
    public List<BaseJunkInfo> getAppCacheJunk(){
        return appCacheJunk;
    }

    public List<BaseJunkInfo> getResidualJunk(){
        return residualJunk;
    }

    public List<BaseJunkInfo> getAdCacheJunk(){
        return adCacheJunk;
    }

    public List<BaseJunkInfo> getObsoleteApkJunk(){
        return obsoleteApkJunk;
    }

    public List<RunningAppInfo> getRunningApps(){
        return runningApps;
    }

    public List<BaseJunkInfo> getTmpJunk(){
        return tmpJunk;
    }

    /**
     * True only after all six categories have finished since the last startScan.
     */
    public boolean isScanDone(){
        return appCacheDone && residualDone && obsoleteApkDone && adCacheDone && tmpDone && memDone;
    }

    public synchronized List<PackageInfo> getInstalledPackages(){
        try{

            // Loaded once and cached until startScan clears it. Before startScan sets appContext
            // the lookup throws, the exception is dropped, and an empty list comes back.
            if(installedPackages.size() == 0){
                List<PackageInfo> appList = appContext.getPackageManager().getInstalledPackages(0);
                if(appList != null && appList.size() > 0){
                    installedPackages.addAll(appList);
                }
            }
        } catch (Exception e){}
        return new ArrayList(installedPackages);
    }

    /**
     * Calls here are ignored; completion is tracked per category through the done flags instead.
     */
    @Override
    public synchronized void onScanFinished(){

    }

    /**
     * Stops and drops only the three file scan tasks; the memory scanner, the collected lists and
     * the done flags keep their values.
     */
    public synchronized void stopScan(){
        Logger.log("CleanModel", "stopScan()");
        if(appCacheScanner != null){
            appCacheScanner.stopScan();
            appCacheScanner = null;
        }

        if(residualScanner != null){
            residualScanner.stopScan();
            residualScanner = null;
        }

        if(adCacheScanner != null){
            adCacheScanner.stopScan();
            adCacheScanner = null;
        }

        scanning = false;
    }


    /**
     * Adds the size of every item across the five lists, selected or not, plus the memory of each
     * running app.
     */
    public synchronized long getTotalSize(){
        long totalSize = 0L;
        JunkItemSource junkInfo;
        for(Iterator iterator = appCacheJunk.iterator(); iterator.hasNext(); ){
            junkInfo = (JunkItemSource)iterator.next();
            totalSize += junkInfo.getSize();
        }

        JunkItemSource junkInfo2;
        for(Iterator iterator1 = residualJunk.iterator(); iterator1.hasNext(); ){
            junkInfo2 = (JunkItemSource)iterator1.next();
            totalSize += junkInfo2.getSize();
        }


        JunkItemSource junkInfo3;
        for(Iterator iterator2 = obsoleteApkJunk.iterator(); iterator2.hasNext(); ){
            junkInfo3 = (JunkItemSource)iterator2.next();
            totalSize += junkInfo3.getSize();
        }

        JunkItemSource junkInfo4;
        for(Iterator iterator3 = adCacheJunk.iterator(); iterator3.hasNext(); ){
            junkInfo4 = (JunkItemSource)iterator3.next();
            totalSize += junkInfo4.getSize();
        }

        JunkItemSource junkInfo5;
        for(Iterator iterator4 = tmpJunk.iterator(); iterator4.hasNext(); ){
            junkInfo5 = (JunkItemSource)iterator4.next();
            totalSize += junkInfo5.getSize();
        }

        RunningAppInfo runningAppInfo;
        // The size is added in the loop's update clause after each next(); memSize << 10
        // multiplies by 1024, so 5120 adds 5,242,880.
        for(Iterator iterator5 = runningApps.iterator(); iterator5.hasNext(); totalSize += (long) runningAppInfo.memSize << 10){
            runningAppInfo = (RunningAppInfo)iterator5.next();
        }

        return totalSize;

    }

    /**
     * Walks the same lists as getTotalSize but counts only selected items; running apps are read
     * as BaseJunkInfo through getSize.
     */
    public synchronized long getSelectedSize(){
        long totalSize = 0L;
        BaseJunkInfo junkInfo;
        for(Iterator iterator = appCacheJunk.iterator(); iterator.hasNext(); ){
            junkInfo = (BaseJunkInfo)iterator.next();
            totalSize = junkInfo.isSelected() ? totalSize + junkInfo.getSize() : totalSize;
        }

        BaseJunkInfo junkInfo2;
        for(Iterator iterator1 = residualJunk.iterator(); iterator1.hasNext(); ){
            junkInfo2 = (BaseJunkInfo)iterator1.next();
            if(junkInfo2.isSelected()){
                totalSize += junkInfo2.getSize();
            }
        }


        BaseJunkInfo junkInfo3;
        for(Iterator iterator2 = obsoleteApkJunk.iterator(); iterator2.hasNext(); ){
            junkInfo3 = (BaseJunkInfo)iterator2.next();
            if(junkInfo3.isSelected()){
                totalSize += junkInfo3.getSize();
            }
        }

        BaseJunkInfo junkInfo4;
        for(Iterator iterator3 = adCacheJunk.iterator(); iterator3.hasNext(); ){
            junkInfo4 = (BaseJunkInfo)iterator3.next();
            if(junkInfo4.isSelected()){
                totalSize += junkInfo4.getSize();
            }
        }

        BaseJunkInfo junkInfo5;
        for(Iterator iterator4 = tmpJunk.iterator(); iterator4.hasNext(); ){
            junkInfo5 = (BaseJunkInfo)iterator4.next();
            if(junkInfo5.isSelected()){
                totalSize += junkInfo5.getSize();
            }
        }

        BaseJunkInfo junkInfo6;
        for(Iterator iterator5 = runningApps.iterator(); iterator5.hasNext(); ){
            junkInfo6 = (BaseJunkInfo)iterator5.next();
            if(junkInfo6.isSelected()){
                totalSize += junkInfo6.getSize();
            }
        }

        return totalSize;
    }


    public synchronized void startClean(){
        BaseJunkInfo junkInfo;
        junkCleanDone = false;
        memCleanDone = false;
        // The selected items are copied into new lists first, so selection changes made later do
        // not affect the clean that is under way.
        List<BaseJunkInfo> junkList = new ArrayList();
        List<RunningAppInfo> appInfoList = new ArrayList();
        for(Iterator iterator = appCacheJunk.iterator(); iterator.hasNext(); ){
            junkInfo = (BaseJunkInfo)iterator.next();
            if(junkInfo.isSelected()){
                junkList.add(junkInfo);
            }
        }

        for(Iterator iterator1 = residualJunk.iterator(); iterator1.hasNext(); ){
            junkInfo = (BaseJunkInfo)iterator1.next();
            if(junkInfo.isSelected()){
                junkList.add(junkInfo);
            }
        }

        for(Iterator iterator2 = obsoleteApkJunk.iterator(); iterator2.hasNext(); ){
            junkInfo = (BaseJunkInfo)iterator2.next();
            if(junkInfo.isSelected()){
                junkList.add(junkInfo);
            }
        }

        for(Iterator iterator3 = adCacheJunk.iterator(); iterator3.hasNext(); ){
            junkInfo = (BaseJunkInfo)iterator3.next();
            if(junkInfo.isSelected()){
                junkList.add(junkInfo);
            }
        }

        for(Iterator iterator4 = tmpJunk.iterator(); iterator4.hasNext(); ){
            junkInfo = (BaseJunkInfo)iterator4.next();
            if(junkInfo.isSelected()){
                junkList.add(junkInfo);
            }
        }

        RunningAppInfo appInfo1;
        for(Iterator iterator5 = runningApps.iterator(); iterator5.hasNext(); ){
            appInfo1 = (RunningAppInfo)iterator5.next();
            if(appInfo1.isSelected()){
                appInfoList.add(appInfo1);
            }
        }

        // A delete task that is still running is cancelled before a new one replaces it.
        if(junkCleaner != null){
            junkCleaner.cancel();
        }
        junkBytes = 0L;
        memJunkBytes = 0L;
        RunningAppInfo appInfo2;
        // The memory total is summed in the loop's update clause.
        for(Iterator iterator6 = appInfoList.iterator(); iterator6.hasNext();memJunkBytes += appInfo2.getSize()){
            appInfo2 = (RunningAppInfo)iterator6.next();
        }

        for(Iterator iterator7 = junkList.iterator(); iterator7.hasNext(); ){
            junkInfo = (BaseJunkInfo)iterator7.next();
            junkBytes += junkInfo.getSize();
        }

        // The cleaned figures start equal to the totals. JunkDeletedEvent then overwrites the file
        // figures as deletion goes on, and message 4 overwrites the memory figures.
        memJunkCleaned = memJunkBytes;
        junkCleaned = junkBytes;
        junkCleaner = new JunkDeleteTask(junkList,"junkClean");
        junkCleaner.start();

        // Results from the kill return as message 5 to handleMessage, which sets memCleanDone.
        MemoryScanner.INSTANCE.startKill(appInfoList, new CleanHandler());
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEvent(JunkDeleteTask.DeleteCompleteEvent event){
        Logger.log("CleanModel", "clean junk finished");
        junkCleanDone = true;
        checkCleanDone();
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEvent(JunkDeleteTask.JunkDeletedEvent event)
    {
        // totalSize becomes junkBytes and remainingSize becomes junkCleaned, so the second
        // SizeUpdateEvent figure follows the amount still remaining.
        junkBytes = event.totalSize;
        junkCleaned = event.remainingSize;
        postSizeUpdate();
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onEvent(JunkDeleteTask.TotalSizeEvent event)
    {

    }

}
