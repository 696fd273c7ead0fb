/*
 * Reads junk-cleaning rules from a prebuilt SQLite database: app cache path templates, residual
 * junk paths, ad cache paths and APK folders. The constructor first unpacks junks.db from the
 * junks.7z asset into the database directory unless a copy with rows in app_cache already exists.
 * SQLiteOpenHelper then opens that file at version 1, and calls onCreate to make empty tables only
 * when no file is there. Each query method takes a process-wide lock, opens a readable database,
 * turns cursor rows into objects, closes the cursor and database and returns the result. A query
 * that matches no rows returns null, not an empty collection.
 */
package com.smart.clean.mod.junk.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hzy.lib7z.Un7Zip;
import com.smart.clean.mod.jk.type.AppCache;
import com.smart.clean.mod.jk.type.ResidualJunk;
import com.smart.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class JunkDbHelper extends SQLiteOpenHelper
{
    private Context appContext;
    /**
     * Static, so two helpers built at once cannot both unpack the archive into the same file.
     */
    private static final Object extractLock = new Object();
    /**
     * Static, so queries from every helper in the process run one at a time.
     */
    private static final Object queryLock = new Object();

    public JunkDbHelper(Context context)
    {
        // The application context is used so the helper does not keep a shorter-lived context.
        super(context.getApplicationContext(), "junks.db", null, 1);
        appContext = context.getApplicationContext();
        // Extraction runs before any database is opened, so the first open finds the unpacked file
        // instead of creating empty tables. It does file I/O, and the scan tasks build the helper
        // inside doInBackground.
        extractJunkDb(context);
    }

    /**
     * startPos and count become the LIMIT string "startPos,count", which SQLite reads as offset
     * then row count; for example, (20, 10) returns rows 21 to 30.
     */
    public List<ResidualJunk> queryResidualJunks(int startPos, int count)
    {
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            List<ResidualJunk> junks = null;
            Cursor c = db.query(
                    "residual_junks",
                    new String[]{"app_name", "pkg_names", "residual_junk_path"},
                    null, null, null, null, null,
                    "" + startPos + "," + count
            );
            if (c != null && c.moveToFirst()) {
                junks = new ArrayList<>();
                do {
                    String pkgNamesData = c.getString(c.getColumnIndex("pkg_names"));
                    String name = c.getString(c.getColumnIndex("app_name"));
                    String path = c.getString(c.getColumnIndex("residual_junk_path"));

                    List<String> pkgs = new ArrayList<>();
                    try {
                        // pkg_names holds a JSON array string. On a parse error the trace is
                        // printed and the junk is still added with the packages read so far,
                        // possibly none.
                        JSONArray jPkgs = new JSONArray(pkgNamesData);
                        for (int i = 0; i < jPkgs.length(); i++) {
                            String pkg = jPkgs.optString(i);
                            pkgs.add(pkg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ResidualJunk junk = new ResidualJunk(appContext, pkgs, name, path);
                    junks.add(junk);
                } while (c.moveToNext());
            }
            if (c != null)
                c.close();
            // The database is closed after every query. A later call on the same helper reopens it
            // through getReadableDatabase.
            db.close();
            return junks;
        }
    }

    /**
     * Builds a map from ad_path to ad_name. If two rows share a path, the row read later wins.
     */
    public Map<String, String> queryAdCaches() {
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            Map<String, String> data = null;
            Cursor c = db.query(
                    "ad_cache",
                    new String[]{"ad_name", "ad_path"},
                    null, null, null, null, null,
                    null
            );
            if (c != null && c.moveToFirst()) {
                data = new HashMap<>();
                do {
                    String name = c.getString(c.getColumnIndex("ad_name"));
                    String path = c.getString(c.getColumnIndex("ad_path"));

                    data.put(path, name);
                } while (c.moveToNext());
            }
            if (c != null)
                c.close();
            db.close();
            return data;
        }
    }

    /**
     * Builds one "pkg_name = ?" term per package, joined by OR, with the package names as bound
     * arguments; for example, two packages give "pkg_name = ? OR pkg_name = ?". An empty list
     * gives an empty selection, which adds no WHERE clause.
     */
    public Map<String, AppCache> queryAppCaches(List<PackageInfo> pkgInfos) {
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            Map<String, AppCache> data = null;

            StringBuilder selection = new StringBuilder();
            String[] selectionArgs = new String[pkgInfos.size()];
            for (int i = 0; i < pkgInfos.size(); i++) {
                if (i != 0) {
                    selection.append(" OR ");
                }
                selection.append("pkg_name").append(" = ").append("?");
                selectionArgs[i] = pkgInfos.get(i).packageName;
            }
            Logger.log("JunkDbHelper", "readAppCaches selection:" + selection.toString());
            Cursor c = db.query(
                    "app_cache",
                    new String[]{"app_name", "pkg_name", "has_reg", "app_cache_path"},
                    selection.toString(), selectionArgs,
                    null, null, null,
                    null
            );
            if (c != null && c.moveToFirst()) {
                data = new HashMap<>();
                do {
                    String pkgName = c.getString(c.getColumnIndex("pkg_name"));
                    String name = c.getString(c.getColumnIndex("app_name"));
                    String data2 = c.getString(c.getColumnIndex("app_cache_path"));
                    // has_reg is stored as an INTEGER; only 1 counts as true.
                    boolean hasReg = c.getInt(c.getColumnIndex("has_reg")) == 1;

                    AppCache junk = new AppCache(appContext, pkgName, name, 1, hasReg);
                    try {
                        // app_cache_path holds a JSON array of path templates. A parse error keeps
                        // the templates added before it.
                        JSONArray jData = new JSONArray(data2);
                        for (int i = 0; i < jData.length(); i++) {
                            String pathTemplate = jData.optString(i);
                            junk.pathTemplates.add(pathTemplate);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The map is keyed by package name, so duplicate rows for one package keep the
                    // later one.
                    data.put(pkgName, junk);
                } while (c.moveToNext());
            }
            if (c != null)
                c.close();
            db.close();
            return data;
        }
    }

    /**
     * Returns the apk_path strings in row order. AdCachesScanTask appends each to the external
     * storage root.
     */
    public List<String> queryApkPaths() {
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            List<String> data = null;
            Cursor c = db.query(
                    "apk",
                    new String[]{"apk_path"},
                    null, null, null, null, null,
                    null
            );
            if (c != null && c.moveToFirst()) {
                data = new ArrayList<>();
                do {
                    String path = c.getString(c.getColumnIndex("apk_path"));

                    data.add(path);
                } while (c.moveToNext());
            }
            if (c != null)
                c.close();
            db.close();
            return data;
        }
    }

    /**
     * Runs only when junks.db is missing when the database is opened, for example after a failed
     * extraction. The four tables stay empty, and extractJunkDb treats an empty app_cache as a
     * reason to unpack again.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(
                "CREATE TABLE app_cache(" +
                        "id INTEGER PRIMARY KEY," +
                        "app_name TEXT," +
                        "pkg_name TEXT," +
                        "has_reg INTEGER," +
                        "app_cache_path TEXT" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE residual_junks(" +
                        "id INTEGER PRIMARY KEY," +
                        "app_name TEXT," +
                        "pkg_names TEXT," +
                        "residual_junk_path TEXT" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE ad_cache(" +
                        "id INTEGER PRIMARY KEY," +
                        "ad_name TEXT," +
                        "ad_path TEXT" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE apk(" +
                        "id INTEGER PRIMARY KEY," +
                        "apk_path TEXT" +
                        ")"
        );
    }

    /**
     * Drops all four tables and recreates them empty. The helper is built at version 1, so this
     * runs only if an existing file has a different version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV)
    {
        db.execSQL("DROP TABLE IF EXISTS app_cache");
        db.execSQL("DROP TABLE IF EXISTS residual_junks");
        db.execSQL("DROP TABLE IF EXISTS ad_cache");
        db.execSQL("DROP TABLE IF EXISTS apk");
        onCreate(db);
    }

    /**
     * Holds extractLock so only one thread checks or unpacks the file at a time.
     */
    private void extractJunkDb(Context context) {
        synchronized (extractLock) {
            try {
                File dbFile = context.getDatabasePath("junks.db");
                // An existing junks.db is reused, unless it holds only the empty tables that the
                // helper makes after a failed extraction.
                boolean exist = dbFile.exists();
                if (exist) {
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                    // queryNumEntries counts the rows in app_cache; zero means the file holds only
                    // the empty schema.
                    exist = DatabaseUtils.queryNumEntries(db, "app_cache") > 0;
                    db.close();
                }
                Logger.log("JunkDbHelper", "db path:" + dbFile.getAbsolutePath() + ", exist:" + exist);
                if (!exist) {
                    // The database directory may not exist on a fresh install, and the archive
                    // needs it as its destination.
                    File parent = new File(dbFile.getParent());
                    Logger.log("JunkDbHelper", "dir:" + parent.getAbsolutePath());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // Unpack assets/junks.7z into the app's database directory.
                    long bgn = System.currentTimeMillis();
                    // Removes the stale or empty database and its companion files, so the
                    // archive's junks.db is written fresh.
                    context.deleteDatabase("junks.db");
                    // On a false return any partial file is deleted. The next open then builds
                    // empty tables, which the next helper detects and unpacks again.
                    if (!Un7Zip.extractAssets(context, "junks.7z", parent.getAbsolutePath())) {
                        context.deleteDatabase("junks.db");
                    }
                    long cost = System.currentTimeMillis() - bgn;
                    Logger.log("JunkDbHelper", "extract junks cost:" + cost + "ms");
                }
            } catch (Exception e) {
                // A failed extraction is printed, and any partial file is removed so that a later
                // helper extracts again.
                e.printStackTrace();
                context.deleteDatabase("junks.db");
            }
        }
    }
}
