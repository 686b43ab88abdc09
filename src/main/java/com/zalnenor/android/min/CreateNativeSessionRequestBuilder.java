/*
 * Builds a native-session creation request by writing each field straight into the protobuf
 * message held by the lite builder. Every setter first calls copyOnWrite and then forwards one
 * value to the matching setter or adder on the message, so fields can be set in any order and each
 * call touches only its own field. Setters that return the builder can be chained; the others
 * return nothing and must be called as separate statements. Several methods take no argument and
 * write a fixed value, such as the platform, a VAST version string, the VPAID flag, a verification
 * service or an extension name.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Sessions$CreateNativeSessionRequest;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Collection;

public final class CreateNativeSessionRequestBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    /**
     * Starts every field at the message's default value; only the fields set afterwards differ
     * from it.
     */
    public CreateNativeSessionRequestBuilder() {
        super(Sessions$CreateNativeSessionRequest.DEFAULT_INSTANCE);
    }

    /**
     * Unlike most setters here, this one returns nothing, so it cannot sit inside a call chain.
     */
    public final void setCustomUserAge(int i) {
        // copyOnWrite makes the builder's message writable, copying it first if build() already
        // handed it out, so a message built earlier is not changed by later setter calls.
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setCustomUserAge(i);
    }

    public final CreateNativeSessionRequestBuilder setAppBundleId(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setAppBundleId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setAppName(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setAppName(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setAppVersion(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setAppVersion(value);
        return this;
    }

    /**
     * The version code is passed and stored as a String, not as a number.
     */
    public final void setAppVersionCode(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setAppVersionCode(value);
    }

    public final CreateNativeSessionRequestBuilder setCustomUserId(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setCustomUserId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setDeviceAndroidId(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceAndroidId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setDeviceGoogleAdid(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceGoogleAdid(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setDeviceModelId(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceModelId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setDeviceModelName(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceModelName(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setDeviceOsVersion(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceOsVersion(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setInstallUuid(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setInstallUuid(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setPreviousSessionId(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setPreviousSessionId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setPublisherId(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setPublisherId(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setSdkVersion(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setSdkVersion(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setUserAgentNative(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setUserAgentNative(value);
        return this;
    }

    public final CreateNativeSessionRequestBuilder setUserAgentWebview(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setUserAgentWebview(value);
        return this;
    }

    public final void setCustomUserGender(UserGender value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setCustomUserGender(value);
    }

    /**
     * Height and width are set by separate void calls, and the int is forwarded as given, with no
     * range check here.
     */
    public final void setDeviceScreenHeight(int i) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceScreenHeight(i);
    }

    /**
     * Always writes the Android platform value; this builder offers no way to choose another
     * platform.
     */
    public final void setDevicePlatformAndroid() {
        DevicePlatform value = DevicePlatform.DevicePlatformAndroid;
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDevicePlatform(value);
    }

    /**
     * Writes the fixed upper version string "4.2"; together with setVastVersionMin it sets both
     * ends of the VAST version range carried in the request.
     */
    public final void setVastVersionMax() {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setVastVersionMax("4.2");
    }

    /**
     * Writes the fixed lower version string "2.0"; calling it again writes the same value.
     */
    public final void setVastVersionMin() {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setVastVersionMin("2.0");
    }

    /**
     * Only ever sets the VPAID flag to true; nothing in this builder clears it.
     */
    public final void setVpaid() {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setVpaid(true);
    }

    public final CreateNativeSessionRequestBuilder setDeviceFormat(DeviceFormat value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceFormat(value);
        return this;
    }

    /**
     * Adds the open-measurement entry to the repeated verification-services field instead of
     * replacing that field.
     */
    public final void addOpenMeasurementVerificationService() {
        VerificationService value = VerificationService.VerificationServiceOpenMeasurement;
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).addVerificationServices(value);
    }

    public final void setDeviceScreenWidth(int i) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceScreenWidth(i);
    }

    /**
     * Adds one language per call, so it is called once for each language the request should carry.
     */
    public final CreateNativeSessionRequestBuilder addDeviceLanguage(String value) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).addDeviceLanguages(value);
        return this;
    }

    public final void setDeviceLimitAdTracking(boolean limitAdTracking) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).setDeviceLimitAdTracking(limitAdTracking);
    }

    /**
     * Hands the whole collection to the message in one step instead of one element per call.
     */
    public final void addAllMediaMimes(Collection collection) {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).addAllMediaMimes(collection);
    }

    /**
     * Adds the fixed extension name "AdVerifications" to the request's VAST extensions.
     */
    public final void addVastExtensionAdVerifications() {
        copyOnWrite();
        ((Sessions$CreateNativeSessionRequest) this.instance).addVastExtensions("AdVerifications");
    }
}
