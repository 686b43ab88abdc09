package com.zalnenor.android.min;

import com.zalnenor.proto.Sessions$CreateNativeSessionRequest;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Collection;

/**
 * Protobuf lite builder for the session request. Every setter calls copyOnWrite() first, so a
 * message already built from this builder is not changed.
 */
public final class CreateNativeSessionRequestBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public CreateNativeSessionRequestBuilder() {
        super(Sessions$CreateNativeSessionRequest.DEFAULT_INSTANCE);
    }

    /**
     * Some setters return void and cannot be chained. The others return this.
     */
    public final void setCustomUserAge2(int i) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setCustomUserAge(i);
    }

    public final CreateNativeSessionRequestBuilder setAppBundleId2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setAppBundleId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setAppName2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setAppName(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setAppVersion2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setAppVersion(value);
        return this;
    }

    public final void setAppVersionCode2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setAppVersionCode(value);
    }

    public final CreateNativeSessionRequestBuilder setCustomUserId2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setCustomUserId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setDeviceAndroidId2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceAndroidId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setDeviceGoogleAdid2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceGoogleAdid(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setDeviceModelId2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceModelId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setDeviceModelName2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceModelName(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setDeviceOsVersion2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceOsVersion(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setInstallUuid2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setInstallUuid(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setPreviousSessionId2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setPreviousSessionId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setPublisherId3(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setPublisherId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setSdkVersion2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setSdkVersion(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setUserAgentNative2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setUserAgentNative(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setUserAgentWebview2(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setUserAgentWebview(value);
        return this;
    }

    public final void setCustomUserGender2(UserGender value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setCustomUserGender(value);
    }

    /**
     * Screen width and height are stored as given, with no range check here.
     */
    public final void setDeviceScreenHeight2(int i) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceScreenHeight(i);
    }

    /**
     * The platform is always Android. No setter chooses another platform.
     */
    public final void setDevicePlatformAndroid() {
        DevicePlatform value = DevicePlatform.DevicePlatformAndroid;
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDevicePlatform(value);
    }

    /**
     * The advertised VAST range is fixed at 2.0 to 4.2. The minimum and maximum are set
     * separately, so a caller may send only one of them.
     */
    public final void setVastVersionMax2() {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setVastVersionMax("4.2");
    }

    public final void setVastVersionMin2() {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setVastVersionMin("2.0");
    }

    /**
     * The VPAID flag can only be set to true through this builder.
     */
    public final void setVpaid2() {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setVpaid(true);
    }

    public final CreateNativeSessionRequestBuilder setDeviceFormat2(DeviceFormat value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceFormat(value);
        return this;
    }

    /**
     * Appends to a repeated field, so calling this twice lists the service twice.
     */
    public final void addOpenMeasurementVerificationService() {
        VerificationService value = VerificationService.VerificationServiceOpenMeasurement;
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).addVerificationServices(value);
    }

    public final void setDeviceScreenWidth2(int i) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceScreenWidth(i);
    }

    /**
     * Each call appends one language, and the call order is preserved.
     */
    public final CreateNativeSessionRequestBuilder addDeviceLanguage(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).addDeviceLanguages(value);
        return this;
    }

    public final void setDeviceLimitAdTracking2(boolean limitAdTracking) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceLimitAdTracking(limitAdTracking);
    }

    /**
     * Appends to the existing MIME types instead of replacing them.
     */
    public final void addAllMediaMimes2(Collection collection) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).addAllMediaMimes(collection);
    }

    /**
     * Appends the extension name. Repeated calls add duplicates.
     */
    public final void addVastExtensionAdVerifications() {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).addVastExtensions("AdVerifications");
    }
}
