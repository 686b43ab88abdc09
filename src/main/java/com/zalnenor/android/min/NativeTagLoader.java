/*
 * Loads a native ad tag from the server for one placement. getValue builds a GetNativeTagRequest
 * from session, device, consent and request options, sends it through a ProtoTransport on the
 * native tags endpoint, then rewrites each config mode the client does not recognise to a fixed
 * default. When the response asks for sampling, the raw request and response go to the event
 * consumer before the normalized response is returned. Fields are set once in the constructor and
 * only read afterwards.
 */
package com.zalnenor.android.min;

import android.location.Location;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.android.PlacementContext;
import com.zalnenor.android.RequestOptions;
import com.zalnenor.proto.Models$Tag;
import com.zalnenor.proto.Models$TagConfig;
import com.zalnenor.proto.Tags$GetNativeTagRequest;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Map;

public final class NativeTagLoader implements ValueProvider {

    public final String placementId;
    public final String sessionId;
    public final ResponseTransformer2 appInfoSource;
    public final String publisherId;
    public final DeviceInfo deviceInfo;
    public final AdType requestMode;
    public final MacroSource extrasProvider;
    public final MacroSource optionsProvider;
    public final boolean autoplayEnabled;
    public final TagInfo geoOverride;
    public final EventConsumer eventConsumer;
    public final AdTagSource tagInfo;
    public final FeedAdSdkOptions sdkOptions;

    /**
     * Only placementId, appInfoSource, token and extrasProvider are null-checked here;
     * buildRequest also dereferences deviceInfo, sdkOptions, optionsProvider and tagInfo, while a
     * null geoSettingsListener just leaves the override fields unset.
     */
    public NativeTagLoader(
            String placementId,
            String sessionId,
            ResponseTransformer2 appInfoSource,
            boolean autoplayEnabled,
            DeviceInfo deviceInfo,
            ClientTokenParser token,
            AdType requestMode,
            MacroSource extrasProvider,
            MacroSource optionsProvider,
            AdTagSource tagInfo,
            EventConsumer eventConsumer, FeedAdSdkOptions sdkOptions, TagInfo geoSettingsListener) {

        this.placementId = Utils.requireNonNull(placementId);
        this.sessionId = sessionId;
        this.appInfoSource = Utils.requireNonNull(appInfoSource);
        // Only the publisher id is kept from the token.
        this.publisherId = Utils.requireNonNull(token).token.getPublisherId();
        this.deviceInfo = deviceInfo;
        this.requestMode = requestMode;
        this.extrasProvider = Utils.requireNonNull(extrasProvider);
        this.optionsProvider = optionsProvider;
        this.autoplayEnabled = autoplayEnabled;
        this.geoOverride = geoSettingsListener;
        this.eventConsumer = eventConsumer;
        this.tagInfo = tagInfo;
        this.sdkOptions = sdkOptions;
    }

    /**
     * load tag content
     *
     * @return {@link Tags$GetNativeTagResponse} will be returned
     */
    @Override
    public final Object getValue() {
        final Tags$GetNativeTagRequest request = buildRequest();
        final ProtoTransport transport = createTransport();
        // The result holds both the parsed response and the raw HTTP exchange, and the raw
        // exchange is used only for sampling.
        final TransportResult pair = transport.execute(request);

        // The cast relies on the parser that createTransport installs producing a
        // GetNativeTagResponse.
        Tags$GetNativeTagResponse response = (Tags$GetNativeTagResponse) pair.value;
        final Models$Tag oldTag = response.getTag();
        // The original config is copied into the rebuilt message, so every other field is kept and
        // only the six mode enums may change; for example, an audio mode this client does not know
        // becomes muted.
        final Models$TagConfig config = oldTag.getConfig();
        // replace unrecognized config modes with their defaults
        response = (Tags$GetNativeTagResponse) Tags$GetNativeTagResponse.newBuilder(response)
            .setTag(Models$Tag.newBuilder(oldTag)
                .setConfig(Models$TagConfig.newBuilder(config)
                    .setAudibilityTrackingMode(config.getAudibilityTrackingMode() == AudibilityTrackingMode.UNRECOGNIZED ?
                        AudibilityTrackingMode.AudibilityTrackingModeOff : config.getAudibilityTrackingMode())
                    .setAudioMode(config.getAudioMode() == AudioMode.UNRECOGNIZED ?
                        AudioMode.AudioModeMuted : config.getAudioMode())
                    .setAudioResetMode(config.getAudioResetMode() == AudioResetMode.UNRECOGNIZED ?
                        AudioResetMode.AudioResetModeRetain : config.getAudioResetMode())
                    .setBackgroundMode(config.getBackgroundMode() == BackgroundMode.UNRECOGNIZED ?
                        BackgroundMode.BackgroundModePause : config.getBackgroundMode())
                    .setPrimaryClickAction(config.getPrimaryClickAction() == ClickAction.UNRECOGNIZED ?
                        ClickAction.PrimaryClickActionClickThrough : config.getPrimaryClickAction())
                    .setSkippableMode(config.getSkippableMode() == SkippableMode.UNRECOGNIZED ?
                        SkippableMode.SkippableModeAutomatic : config.getSkippableMode())
                )
            )
            .build();
        // Sampling is decided by the server; the request event carries the serialized request
        // bytes and the response event the raw body, and they are passed on request first.
        if (response.getReportingShouldSample()) {
            final RequestSampleEvent event = new RequestSampleEvent(placementId, sessionId, response, tagInfo, pair.httpResponse.requestHeaders, pair.httpResponse.requestUri,
                request.toByteArray());
            final ResponseSampleEvent capability = new ResponseSampleEvent(placementId, sessionId, response, tagInfo, pair.httpResponse.responseHeaders, pair.httpResponse.uri, pair.httpResponse.body);
            eventConsumer.accept(event);
            eventConsumer.accept(capability);
        }

        // The caller gets the normalized copy, not the message the transport parsed.
        return response;
    }

    /**
     * A new transport is made per call; its parser turns the raw body bytes into a
     * GetNativeTagResponse, and tagInfo goes along with it.
     */
    public final ProtoTransport createTransport() {
        return new ProtoTransport(ApiUrls.toApiUri("1/native/tags"), tagInfo, value -> Tags$GetNativeTagResponse.parseFrom((byte[]) value));
    }

    /**
     * Builds the native tag request.
     * @return {@link Tags$GetNativeTagRequest}
     */
    public final Tags$GetNativeTagRequest buildRequest() {
        Diagnostics.getInstance().getClass();

        // The session comes from resolving tagInfo through appInfoSource, and its app id and
        // session id are written into the request.
        final NativeSession session = (NativeSession) appInfoSource.resolve(tagInfo);

        Diagnostics.getInstance().getClass();

        final NativeTagRequestBuilder builder = Tags$GetNativeTagRequest.newBuilder();
        builder.setRequestMode(requestMode);
        builder.setAppId(session.appId);
        builder.setAutoplay(autoplayEnabled);
        builder.setDevice(deviceInfo.getDevice());

        // Location is attached only when the SDK options allow it and the device has a fix;
        // otherwise the three location fields stay unset.
        if (sdkOptions.allowLocationDataUsage) {
            Location l = deviceInfo.getLocation();
            if (l != null) {
                builder.setLocationAccuracy(l.getAccuracy());
                builder.setLatitude(l.getLatitude());
                builder.setLongitude(l.getLongitude());
            }
        }

        builder.setPlacementId(placementId);

        // Tag id, autoplay and skippable overrides are sent only when a geo override was given.
        if (geoOverride != null) {
            builder.setTagIdOverride(geoOverride.id);
            builder.setAutoPlayOverride(geoOverride.autoPlay);
            builder.setSkippableOverride(geoOverride.skippable);
        }

        builder.setPublisherId(publisherId);
        builder.setSessionId(session.id);
        builder.setExtras((Map) extrasProvider.get());
        // The constructor's sessionId goes into the client request cycle id, while the request's
        // session id comes from the resolved session.
        builder.setClientRequestCycleId(sessionId);
        builder.setDeviceContext(deviceInfo.getDeviceContext());

        // Maps the public placement context onto the proto enum, so MID_ROLL becomes
        // PlacementContextMidRoll, and a null or unmatched value becomes PlacementContextUnknown.
        final PlacementContext placementContext = ((RequestOptions) optionsProvider.get()).getPlacementContext();
        PlacementContext2 context;
        if (placementContext != null) {
            switch (placementContext) {
                case PRE_ROLL:
                    context = PlacementContext2.PlacementContextPreRoll;
                    break;
                case MID_ROLL:
                    context = PlacementContext2.PlacementContextMidRoll;
                    break;
                case POST_ROLL:
                    context = PlacementContext2.PlacementContextPostRoll;
                    break;
                case STANDALONE:
                    context = PlacementContext2.PlacementContextStandalone;
                    break;
                default:
                    context = PlacementContext2.PlacementContextUnknown;
                    break;
            }
        } else {
            context = PlacementContext2.PlacementContextUnknown;
        }
        builder.setPlacementContext(context);

        Utils.ifNonNull(value -> builder.setAppName((String) value), tagInfo.getTcfConsent());
        Utils.ifNonNull(value -> builder.setAppBundleId((String) value), tagInfo.getGppConsent());

        // Language is optional and left unset when the device reports none.
        final String deviceLanguage = deviceInfo.getLanguage();
        if (deviceLanguage != null) {
            builder.setLanguage(deviceLanguage);
        }

        // optionsProvider.get() is called again for each read, so a provider that returns
        // different options between calls would mix them in one request.
        if (((RequestOptions) optionsProvider.get()).getWebContentURL() != null) {
            builder.setWebContentUrl(((RequestOptions) optionsProvider.get()).getWebContentURL());
        }

        return (Tags$GetNativeTagRequest) builder.build();
    }
}
