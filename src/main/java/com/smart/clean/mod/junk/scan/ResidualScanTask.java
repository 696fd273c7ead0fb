/*
 * Finds leftover files of uninstalled apps by reading residual records from JunkDbHelper in pages
 * of 5000 and keeping those whose files take up space. Installed package names and app labels are
 * gathered first. A record is skipped when any of its patterns is an installed package or its
 * title equals an installed app's label. Each kept entry is reported at once through
 * notifyJunkFound, then the category and the end of the scan are reported, and cancellation is
 * checked between pages and between records.
 */
package com.smart.clean.mod.junk.scan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.smart.clean.mod.CleanModel;
import com.smart.clean.mod.junk.db.JunkDbHelper;
import com.smart.clean.mod.jk.type.BaseJunkInfo;
import com.smart.clean.mod.jk.type.JunkItemSource;
import com.smart.clean.mod.jk.type.JunkType;
import com.smart.clean.mod.jk.type.ResidualJunk;
import com.smart.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ResidualScanTask extends BaseJunkScanTask {

    /**
     * Keeps every entry reported during this scan.
     */
    private List<BaseJunkInfo> residualJunks = new ArrayList<>();

    public ResidualScanTask(JunkScanListener listener, Context context, String threadName) {
        super(listener, context, threadName);
    }

    /**
     * Example: patterns ["a.b", "c.d"] with "c.d" installed returns true; otherwise the title is
     * compared exactly, case included, with the installed labels.
     */
    private static boolean isIgnored(Set<String> intalledPkgNames, Set<String> installedAppNames,
                              List<String> patterns, String title) {
        for (String pack : patterns) {
            if (intalledPkgNames.contains(pack)) {
                return true;
            }
        }

        return installedAppNames.contains(title);
    }

    protected Void scanResidual( Void... voids ) {
        PackageManager pm = this.context.getPackageManager();
        List<PackageInfo> installedPackages = CleanModel.getInstance().getInstalledPackages();
        Set<String> appNames = new HashSet<>();
        Set<String> packageNames = new HashSet<>();
        Iterator<PackageInfo> it = installedPackages.iterator();
        while( it.hasNext() ) {
            PackageInfo pi = it.next();
            // A label that fails to load is left out, but the package name is still recorded.
            try {
                appNames.add( (String)pi.applicationInfo.loadLabel(pm) );
            } catch (Exception e) {
                e.printStackTrace();
            }

            packageNames.add( pi.packageName );
        }

        JunkDbHelper dbHelper = new JunkDbHelper(this.context);
        long start = System.currentTimeMillis();

        int totalCount = 0;
        boolean hasNext = true;
        while ( hasNext && !this.isCancelled() ) {
            // Offset paging: totalCount is both the running count and the next offset.
            List<ResidualJunk> residualJunks = dbHelper.queryResidualJunks(totalCount, 5000);
            int temp = residualJunks != null ? residualJunks.size() : 0;
            totalCount += temp;
            if ( residualJunks != null ) {
                Iterator<ResidualJunk> resItr = residualJunks.iterator();
                while (resItr.hasNext() && !this.isCancelled() ) {
                    ResidualJunk residualJunk = resItr.next();
                    if ( ResidualScanTask.isIgnored( packageNames, appNames, residualJunk.patterns, residualJunk.title) ) {
                        continue;
                    }
                    // getSize resolves and measures the files, so records whose paths are missing
                    // or empty are dropped here.
                    if ( residualJunk.getSize() > 0L ) {
                        this.residualJunks.add(residualJunk);
                        this.notifyJunkFound(residualJunk);
                    }
                }

                residualJunks.clear();
                // A page shorter than 5000 ends the loop; a total that is an exact multiple of
                // 5000 costs one extra query that returns nothing.
                hasNext = temp == 5000;
            } else {
                hasNext = false;
            }
        }

        Logger.log( "ResidualJunksScanTask", "read ResidualJunk from db, cost:" + ( System.currentTimeMillis() - start ) + "ms" );
        Logger.log( "ResidualJunksScanTask", "read ResidualJunk totalCount:" + totalCount );

        // Reported even after a cancel; the listener and thread checks in notifyCategoryDone
        // decide whether it reaches anyone.
        notifyCategoryDone( JunkType.APP_RESIDUAL );

        // Iterates the field, not the per-page list that was cleared above, and only logs.
        for (JunkItemSource info: residualJunks ) {
            if (info instanceof ResidualJunk) {
                ResidualJunk residualJunk = (ResidualJunk)info;
                Logger.log( "ResidualJunksScanTask", "name:" + residualJunk.getLabel() + ", size:" + residualJunk.getSize() + ", adC:" + residualJunk.isDeletable() );
            }
        }

        notifyFinished();
        return null;
    }

    @Override
    protected Object doInBackground(Void[] voids) {
         // Runs on the task's thread once startScan has posted the runnable.
         return this.scanResidual(voids);
    }
}
