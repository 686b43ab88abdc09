/*
 * Assembles a CreateNativeSessionRequest from device and app details, user targeting values, the
 * previous session and the publisher token. It then adds fixed capabilities: media MIME types,
 * VAST version bounds, measurement verification and VPAID. getValue rebuilds the request on every
 * call, so each request reflects the targeting and session values current at that moment.
 */
package com.zalnenor.android.min;

import static com.zalnenor.android.min.Nulls.ifNonNull;
import static com.zalnenor.android.min.Nulls.requireNonNull;

import com.zalnenor.proto.Sessions$CreateNativeSessionRequest;

/**
 * Builds a createNativeSession request based on context.
 */
public final class NativeSessionRequestBuilder implements MacroSource {

    public final DeviceInfo requestInfo;
    public final MacroSource sessionSource;
    public final ClientTokenParser publisherProvider;
    public final UserProfile targetingProvider;

    public NativeSessionRequestBuilder(final MacroSource sessionSource,
                                       final DeviceInfo requestInfo,
                                       final ClientTokenParser publisherProvider, final UserProfile userTargetingProvider) {
        this.requestInfo = requireNonNull(requestInfo);
        this.sessionSource = requireNonNull(sessionSource);
        this.publisherProvider = requireNonNull(publisherProvider);
        this.targetingProvider = requireNonNull(userTargetingProvider);
    }

    @Override
    public final Object getValue() {
        return buildRequest();
    }

    /**
     * Optional string values go to ifNonNull together with their setter. Numeric and enum values
     * are guarded by explicit checks, and the remaining fields are set on every build.
     */
    public final Sessions$CreateNativeSessionRequest buildRequest() {
        final SessionRequestBuilder builder = Sessions$CreateNativeSessionRequest.newBuilder();

        ifNonNull(builder::setAppBundleId, requestInfo.getPackageName());
        ifNonNull(builder::setAppName, requestInfo.getAppName());
        ifNonNull(builder::setAppVersion, requestInfo.getAppVersionName());

        // A version code of 0 or below is left out; a code of 42 is sent as the string "42".
        final int versionCode = requestInfo.getAppVersionCode();
        if (versionCode > 0) {
            builder.setAppVersionCode(String.valueOf(versionCode));
        }

        // Age is sent only when positive, so an age of 0 or below sends no age field.
        final int age = this.targetingProvider.age.get();
        if (age > 0) {
            builder.setCustomUserAge(age);
        }

        final Gender gender = (Gender) this.targetingProvider.gender.get();
        if (gender != Gender.UserGenderUnknown) {
            builder.setCustomUserGender(gender);
        }

        ifNonNull(builder::setCustomUserId, (String) this.targetingProvider.userId.get());

        ifNonNull(builder::setDeviceAndroidId, requestInfo.getAndroidId());
        builder.setDevicePlatformAndroid();
        ifNonNull(builder::setDeviceFormat, requestInfo.getDeviceFormat());
        ifNonNull(builder::setDeviceGoogleAdid, requestInfo.getGoogleAdid());
        ifNonNull(builder::addDeviceLanguage, requestInfo.getDeviceLanguage());
        ifNonNull(builder::setDeviceModelId, requestInfo.getDeviceModelId());
        ifNonNull(builder::setDeviceModelName, requestInfo.getDeviceModelName());
        ifNonNull(builder::setDeviceOsVersion, requestInfo.getDeviceOsVersion());

        ifNonNull(builder::setInstallUuid, requestInfo.getInstallUuid());

        // The session source is read again on each build, and its previousId is sent as the
        // previous session id.
        final NativeSession session = (NativeSession) sessionSource.getValue();
        ifNonNull(builder::setPreviousSessionId, session.previousId);

        ifNonNull(builder::setPublisherId, publisherProvider.token.getPublisherId());
        ifNonNull(builder::setSdkVersion, requestInfo.getSdkVersion());
        ifNonNull(builder::setUserAgentNative, requestInfo.getUserAgentNative());
        ifNonNull(builder::setUserAgentWebview, requestInfo.getUserAgentWebview());

        // Screen size is set even when the width or height is zero.
        builder.setDeviceScreenWidth(requestInfo.getWidth());
        builder.setDeviceScreenHeight(requestInfo.getHeight());

        // All three MIME lists are appended, so the request advertises HTML, image and video types
        // together.
        builder.addAllMediaMimes(MimeTypes.HTML_TYPES);
        builder.addAllMediaMimes(MimeTypes.SUPPORTED_IMAGE_TYPES);
        builder.addAllMediaMimes(MimeTypes.SUPPORTED_VIDEO_TYPES);

        builder.setDeviceLimitAdTracking(requestInfo.isLimitAdTracking());

        // The VAST bounds and the VPAID flag take no arguments here; their values come from the
        // builder.
        builder.setVastVersionMin();
        builder.setVastVersionMax();

        builder.addOpenMeasurementVerificationService();

        builder.addVastExtensionAdVerifications();
        builder.setVpaid();

        return (Sessions$CreateNativeSessionRequest) builder.build();
    }
}
