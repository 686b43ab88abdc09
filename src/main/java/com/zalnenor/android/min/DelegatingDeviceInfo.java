/*
 * Forwards each of its DeviceInfo getters unchanged to a wrapped instance. Subclasses override
 * only the values they need to change and inherit the rest, so several wrappers can be stacked
 * around one base instance.
 */
package com.zalnenor.android.min;

import android.location.Location;

public abstract class DelegatingDeviceInfo implements DeviceInfo {
    /**
     * Receives every call that a subclass does not override; it may itself be another
     * DelegatingDeviceInfo.
     */
    public final DeviceInfo delegate;

    /**
     * The delegate is stored without a null check, so a null delegate only fails when a getter is
     * first called.
     */
    public DelegatingDeviceInfo(DeviceInfo delegate) {
        this.delegate = delegate;
    }

    /**
     * Screen size and density come straight from the delegate; no scaling or unit conversion
     * happens here.
     */
    @Override
    public int getScreenWidth() {
        return delegate.getScreenWidth();
    }

    @Override
    public int getScreenHeight() {
        return delegate.getScreenHeight();
    }

    @Override
    public String getAppName() {
        return delegate.getAppName();
    }

    @Override
    public String getSdkId() {
        return delegate.getSdkId();
    }

    @Override
    public int getDensityDpi() {
        return delegate.getDensityDpi();
    }

    @Override
    public String getDeviceModel() {
        return delegate.getDeviceModel();
    }

    @Override
    public String getDeviceManufacturer() {
        return delegate.getDeviceManufacturer();
    }

    @Override
    public String getOsVersion() {
        return delegate.getOsVersion();
    }

    @Override
    public String getDeviceId() {
        return delegate.getDeviceId();
    }

    @Override
    public Location getLocation() {
        return delegate.getLocation();
    }

    /**
     * Consent and location are returned exactly as the delegate gives them, null included; nothing
     * is cached.
     */
    @Override
    public ConsentInfo getConsentInfo() {
        return delegate.getConsentInfo();
    }

    @Override
    public String getSdkVersion() {
        return delegate.getSdkVersion();
    }

    @Override
    public String getLanguage() {
        return delegate.getLanguage();
    }

    @Override
    public String getPackageName() {
        return delegate.getPackageName();
    }

    @Override
    public String getCountryCode() {
        return delegate.getCountryCode();
    }

    @Override
    public boolean isLowRam() {
        return delegate.isLowRam();
    }

    @Override
    public String getAppVersionName() {
        return delegate.getAppVersionName();
    }

    @Override
    public NetworkStatus getNetworkStatus() {
        return delegate.getNetworkStatus();
    }

    @Override
    public int getAppVersionCode() {
        return delegate.getAppVersionCode();
    }

    @Override
    public String getTimeZone() {
        return delegate.getTimeZone();
    }

    @Override
    public String getUserAgent() {
        return delegate.getUserAgent();
    }
}
