/*
 * Supplies app and SDK identity on top of a wrapped DeviceInfo: display name, package name,
 * version code and name, SDK ID and SDK version. Version data comes from PackageManager through
 * readVersionCode and readVersionName. Those methods are handed to LazyValue wrappers, and the
 * getters read them back through getValue. Every lookup uses the application context taken in the
 * constructor.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppInfo extends DelegatingDeviceInfo {
    /**
     * Application context, so holding it does not retain whatever context the caller passed in.
     */
    public final Context appContext;
    public final AppVersionInfo versionInfo;
    public final LazyValue versionCodeSupplier;
    public final LazyValue versionNameSupplier;

    @Override
    public final String getAppName() {
        ApplicationInfo applicationInfo = this.appContext.getApplicationInfo();
        int i = applicationInfo.labelRes;
        String valueOf;
        // A labelRes of 0 means there is no label resource, so the non-localized label is used
        // instead. A null or empty result from either branch falls back to the package name, so an
        // app with no label reports its package name.
        if (i == 0) {
            valueOf = applicationInfo.nonLocalizedLabel == null ? null : applicationInfo.nonLocalizedLabel.toString();
        } else {
            valueOf = this.appContext.getString(i);
        }
        return (valueOf == null || valueOf.length() == 0) ? this.appContext.getPackageName() : valueOf;
    }

    public AppInfo(DeviceInfo deviceInfo, Context context, AppVersionInfo appVersionInfo) {
        super(deviceInfo);
        this.appContext = context.getApplicationContext();
        this.versionInfo = appVersionInfo;
        this.versionCodeSupplier = new LazyValue(this::readVersionCode);
        this.versionNameSupplier = new LazyValue(this::readVersionName);
    }

    @Override
    public final String getSdkId() {
        return this.versionInfo.sdkId;
    }

    @Override
    public final String getSdkVersion() {
        // Fixed literal, unlike getSdkId, which reads versionInfo.
        return "1.7.1";
    }

    @Override
    public final String getPackageName() {
        return this.appContext.getPackageName();
    }

    @Override
    public final String getAppVersionName() {
        return (String) this.versionNameSupplier.getValue();
    }

    @Override
    public final int getAppVersionCode() {
        return ((Integer) this.versionCodeSupplier.getValue()).intValue();
    }

    public final int readVersionCode() {
        try {
            return this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found yields 0 rather than an exception.
            return 0;
        }
    }

    public final String readVersionName() {
        try {
            String str = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), 0).versionName;
            // A null versionName and a package that cannot be found both become the empty string,
            // so this method never returns null.
            return str == null ? "" : str;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
