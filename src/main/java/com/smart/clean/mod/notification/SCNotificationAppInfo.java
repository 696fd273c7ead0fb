/*
 * Stores one app's notification settings: LitePal saves it as a table row, and Parcelable lets it
 * be passed in a Parcel. writeToParcel and the Parcel constructor handle the fields in the same
 * order: id, packageName, appName, isWhite, appInfo, isSysApp, topTitle. Any field added or moved
 * must change both. AppInfoManager queries rows by the literal column names packageName and
 * isWhite, so renaming those fields breaks its queries.
 */
package com.smart.clean.mod.notification;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class SCNotificationAppInfo extends DataSupport implements Parcelable {
    public static final Creator<SCNotificationAppInfo> CREATOR = new Creator<SCNotificationAppInfo>() {
        public SCNotificationAppInfo createFromParcel(Parcel in) {
            return new SCNotificationAppInfo(in);
        }

        public SCNotificationAppInfo[] newArray(int size) {
            return new SCNotificationAppInfo[size];
        }
    };
    private ApplicationInfo appInfo;
    private String appName;
    private String packageName;
    private String topTitle;
    private boolean isWhite;
    private long id;
    private boolean isSysApp;

    public SCNotificationAppInfo() {}

    /**
     * Reads in exactly the order writeToParcel wrote. Booleans come back from a single byte, where
     * any nonzero value means true.
     */
    public SCNotificationAppInfo(Parcel in) {
        this.id = in.readLong();
        this.packageName = in.readString();
        this.appName = in.readString();
        this.isWhite = in.readByte() != 0;
        //noinspection deprecation
        this.appInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        this.isSysApp = in.readByte() != 0;
        this.topTitle = in.readString();
    }


    /**
     * appName, appInfo, isSysApp, topTitle and id keep their defaults until set.
     */
    public SCNotificationAppInfo(String packageName, boolean isWhite) {
        this.packageName = packageName;
        this.isWhite = isWhite;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSysApp() {
        return isSysApp;
    }

    public void setSysApp(boolean sysApp) {
        this.isSysApp = sysApp;
    }

    public boolean isWhite() {
        return isWhite;
    }

    public void setIsWhite(boolean isWhite) {
        this.isWhite = isWhite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as a byte, 1 or 0, because this sequence has no plain boolean write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeByte((byte) (isWhite ? 1 : 0));
        dest.writeParcelable(appInfo, flags);
        dest.writeByte((byte) (isSysApp ? 1 : 0));
        dest.writeString(topTitle);
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }


}
