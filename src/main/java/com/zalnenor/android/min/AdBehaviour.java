/*
 * Holds the state of one ad slot and turns integer behaviour flags into calls on the player, the
 * audio controller, the shared playback state and the viewability tracker. The current ad and view
 * are read from their providers on each call rather than stored. startPlayback marks the state
 * PLAYING, replaces the viewability tracker and starts the player with a clickout callback.
 * applyDisplayConfiguration builds the view's display settings and wires the "more" button and
 * icon listeners. Those listeners open click URLs and queue click, icon and visibility events on
 * the shared dispatcher. Subclasses supply dispatchClickout, which every clickout path calls.
 */
package com.zalnenor.android.min;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalnenor.proto.Models$TagConfig;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Drives the playback and UI lifecycle of a loaded ad and applies behaviour flags to it.
 */
public abstract class AdBehaviour {
    /**
     * Ids of icons whose view event has already been queued, so trackIconView reports each icon id
     * once; nothing here clears it.
     */
    public final HashSet reportedIcons = new HashSet<>();
    public final String placementId;
    public final AdTagSource sessionInfo;
    public final AudioModeController audioState;
    /**
     * Holds a TagLoadResult, which is rewritten by startPlayback, by flag 64 and by
     * onViewabilityChanged, each time keeping the parts it does not change.
     */
    public final ObservableValue playbackStateRef;
    public final MacroSource currentAdProvider;
    public final MacroSource viewProvider;
    public final AdPlayer player;
    public final ErrorMessageFunction responseMapper;
    public final MacroSource visibleAreaProvider;
    public final RequestQueue eventDispatcher;
    public final ObservableValue sizeProvider;
    public final MacroSource placementIdProvider;
    /**
     * Stays null until the first startPlayback, so startViewability and stopViewability do nothing
     * before then; updateViewability replaces it on each playback.
     */
    public ViewabilityTracker viewability;

    public AdBehaviour(MacroSource placementIdProvider, ObservableValue playbackStateRef, AudioModeController audioState, ObservableValue sizeProvider,
            MacroSource currentAdProvider, RequestQueue dispatcher, MacroSource viewProvider, AdPlayer player,
            ErrorMessageFunction responseMapper, String placementId, AdTagSource sessionInfo) {
        this.placementIdProvider = placementIdProvider;
        this.audioState = audioState;
        this.playbackStateRef = playbackStateRef;
        this.sizeProvider = sizeProvider;
        this.currentAdProvider = currentAdProvider;
        this.eventDispatcher = dispatcher;
        this.viewProvider = viewProvider;
        // Reports 0 when no view is attached, so the tracker treats a missing view as fully
        // hidden.
        this.visibleAreaProvider = () -> {
            Object o = viewProvider.get();
            return o == null ? 0F : ((AdViewLayout) o).getVisibleAreaPercentage();
        };
        this.player = player;
        this.responseMapper = responseMapper;
        this.placementId = placementId;
        this.sessionInfo = sessionInfo;
    }

    /**
     * Finishes the current tracker but keeps the reference, so a later flag 128 resets that same
     * tracker.
     */
    public final void stopViewability() {
        ViewabilityTracker current = viewability;
        Utils.ifNonNull(t -> { ((ViewabilityTracker) t).finish(); }, current);
    }

    public void pause() {
        player.setPaused(true);
    }

    /**
     * Nothing happens without a current ad. The audio mode and the PLAYING state (with the old
     * fromCache kept, or false if no state) are set before the player starts, and the tracker is
     * rebuilt first so it is ready for the first visibility callback.
     */
    public final void startPlayback() {
        AdRequestContext context = (AdRequestContext) currentAdProvider.get();
        if (context != null) {
            audioState.applyTagAudioMode(context);
            TagLoadResult r = (TagLoadResult) playbackStateRef.value.get();
            playbackStateRef.setValue(new TagLoadResult(PlaybackStatus.PLAYING, r != null && r.fromCache));
            updateViewability(context);
            player.start(placementIdProvider, context, placementId, () -> onClickout(context));
        }
    }

    /**
     * Needs both an attached view and a current ad; otherwise the view keeps its previous
     * configuration.
     */
    public final void applyDisplayConfiguration() {
        AdViewLayout view = (AdViewLayout) viewProvider.get();
        AdRequestContext adRequestContext = (AdRequestContext) currentAdProvider.get();

        if (view != null && adRequestContext != null) {
            // This local is the view's placement id and hides the field: the listeners below pass
            // it as the tag id, while the events they queue still carry the field.
            String placementId = view.getPlacementId();
            AdData tagConfig = adRequestContext.tagConfig;
            Tags$GetNativeTagResponse response = adRequestContext.getTagResponse();
            UrlMacroResolver resolver = (UrlMacroResolver) responseMapper.apply(response);
            Models$TagConfig config = adRequestContext.getTagResponse().getTag().getConfig();

            // Formats are looked up by locale key, falling back to the part before the first underscore.
            Map<String, String> clickoutFormats = config.getClickoutFormatsMap();
            String clickoutLocale = LocaleUtils.localeKey(Locale.getDefault());
            String clickoutFormat = clickoutFormats.get(clickoutLocale);
            if (clickoutFormat == null) {
                // When the key has no underscore, split returns the whole key, so this second
                // lookup repeats the first.
                clickoutFormat = clickoutFormats.get(clickoutLocale.split("_")[0]);
            }
            Map<String, String> countdownFormats = config.getCountdownFormatsMap();
            String countdownLocale = LocaleUtils.localeKey(Locale.getDefault());
            String countdownFormat = countdownFormats.get(countdownLocale);
            if (countdownFormat == null) {
                countdownFormat = countdownFormats.get(countdownLocale.split("_")[0]);
            }
            // Only interstitial and standalone ads with a duration other than -1 get a skippable
            // countdown.
            boolean skippable = tagConfig.getDuration() != -1L && EnumUtils.containsEnum(adRequestContext.getTagResponse().getTag().getAdType(),
                    new AdType[]{AdType.AdTypeInterstitial, AdType.AdTypeStandalone});
            String skippableCountdownFormat;
            if (skippable) {
                Map<String, String> skippableFormats = config.getSkippableCountdownFormatsMap();
                String skippableLocale = LocaleUtils.localeKey(Locale.getDefault());
                skippableCountdownFormat = skippableFormats.get(skippableLocale);
                if (skippableCountdownFormat == null) {
                    skippableCountdownFormat = skippableFormats.get(skippableLocale.split("_")[0]);
                }
            } else {
                // This is non-null, so the default skippable format below is not substituted for
                // ads that cannot skip.
                skippableCountdownFormat = "";
            }
            boolean clickoutVisible = config.getClickoutVisible();

            // A clickout needs both the config switch and a click URL on the creative.
            boolean hasClickout = config.getClickout() && tagConfig.getClickUrl() != null;
            ClickAction primaryClickAction = config.getPrimaryClickAction();

            boolean showSound = config.getMuteable();
            // A format missing for both locale keys falls back to the matching
            // DisplayConfiguration default.
            DisplayConfiguration configuration = new DisplayConfiguration(
                    config.getCountdown(),
                    clickoutVisible,
                    showSound,
                    skippable,
                    clickoutFormat == null ? DisplayConfiguration.getDefaults().clickoutFormat : clickoutFormat,
                    countdownFormat == null ? DisplayConfiguration.getDefaults().countdownFormat : countdownFormat,
                    skippableCountdownFormat == null ? DisplayConfiguration.getDefaults().skippableCountdownFormat : skippableCountdownFormat,
                    tagConfig.getDuration(),
                    hasClickout,
                    primaryClickAction);

            view.setDisplayConfiguration(configuration);

            // The button is wired only when a clickout exists and is either the primary action or
            // shown. Otherwise the listener is cleared, so a handler from an earlier configuration
            // does not stay on the view.
            if (configuration.hasClickout && (configuration.primaryClickAction == ClickAction.PrimaryClickActionClickThrough || configuration.clickoutVisible)) {
                view.getBtnMore().setOnClickListener(v -> openClickUrl(placementId, tagConfig, response, resolver, v));
            } else {
                view.getBtnMore().setOnClickListener(null);
            }

            view.getAdIconContainer().setIcons(tagConfig.getIconIds(),
                    iconMarker -> trackIconView(placementId, response, (Marker2) iconMarker));

            view.getAdIconContainer().setOnIconClickListener(iconMarker -> openIconClick(view, resolver,
                    placementId, response, (Marker2) iconMarker));
        }
    }

    /**
     * Reports a clickout. It is called both from the player's callback and from openClickUrl,
     * before any URL is opened.
     */
    public abstract void dispatchClickout(String tagId, AdData tagConfig, Tags$GetNativeTagResponse response);

    public final void onClickout(AdRequestContext currentPlayback) {
        dispatchClickout((String) placementIdProvider.get(), currentPlayback.tagConfig, currentPlayback.getTagResponse());
    }

    /**
     * Bits: 8 audible, 4 muted, 2 reset, 1 release, 16 start playback, 32 deactivate, 64 waiting,
     * 128 reset viewability, 256 apply display configuration, 512 pause, 1024 activate. They run
     * in this fixed order, so when 8 and 4 are both set, muted wins. Example: 266 (256|8|2) makes
     * the ad audible, resets the player, then reapplies the display configuration.
     */
    public final void applyBehaviourFlags(int flags) {
        if (hasFlag(flags, 8))
            audioState.setAudioState(AudioState.AUDIBLE);

        if (hasFlag(flags, 4))
            audioState.setAudioState(AudioState.MUTED);
        if (hasFlag(flags, 2))
            player.reset();
        if (hasFlag(flags, 1))
            player.release();
        if (hasFlag(flags, 16))
            startPlayback();
        if (hasFlag(flags, 32))
            player.setActive(false);

        if (hasFlag(flags, 64)) {
            TagLoadResult r = (TagLoadResult) playbackStateRef.value.get();
            boolean fromCache = r != null && r.fromCache;
            playbackStateRef.setValue(new TagLoadResult(PlaybackStatus.WAITING, fromCache));
        }
        if (hasFlag(flags, 128))
            startViewability();
        if (hasFlag(flags, 256))
            applyDisplayConfiguration();
        if (hasFlag(flags, 512))
            pause();
        if (hasFlag(flags, 1024))
            player.setActive(true);
    }

    public final void startViewability() {
        ViewabilityTracker current = viewability;
        Utils.ifNonNull(t -> { ((ViewabilityTracker) t).reset(); }, current);
    }

    /**
     * True only if every bit of flag is set in flags; for example hasFlag(264, 8) is true and
     * hasFlag(264, 4) is false.
     */
    public static boolean hasFlag(int flags, int flag) {
        return ((flags & flag) == flag);
    }

    /**
     * The clickout is reported before the URL is checked, so it is counted even when nothing
     * opens. FLAG_ACTIVITY_NEW_TASK is added because Android needs it to start an activity from a
     * non-Activity context. A malformed URL is reported only when the response asks for sampling.
     */
    public final void openClickUrl(String tagId, AdData tagConfig, Tags$GetNativeTagResponse response, UrlMacroResolver resolver, View v) {
        dispatchClickout(tagId, tagConfig, response);
        String clickUrl = tagConfig.getClickUrl();
        if (clickUrl != null) {
            try {
                Uri uri = Uri.parse(resolver.buildUri(clickUrl, MacroUtils.toMacroFlags(response.getTag().getConfig().getUnknownMacros())).toString());
                Context context = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    return;
                }
            } catch (URISyntaxException e) {
                if (response.getReportingShouldSample())
                    eventDispatcher.enqueue(new ReportEvent(tagId, placementId, response, sessionInfo, e, clickUrl), null);
            }
        }
    }

    /**
     * Queues one view event per icon id; the size falls back to 0x0 when no size is known yet.
     */
    public final void trackIconView(String tagId, Tags$GetNativeTagResponse response, Marker2 iconMarker) {
        IconMarker icon = (IconMarker) iconMarker;
        if (!reportedIcons.contains(icon.id)) {
            Size size = (Size) sizeProvider.getOrDefault(new Size(0, 0));
            eventDispatcher.enqueue(new IconViewEvent(size.width, size.height,
                    player.playerMarker, sessionInfo, iconMarker, response, tagId, placementId), null);
            reportedIcons.add(icon.id);
        }
    }

    /**
     * Icon URLs are always resolved with macro flags 4, unlike the config-derived flags used for
     * clickouts. If the URL fails to parse or no activity handles it, an ad dialog is shown
     * instead. The click event is queued in every case, even when the icon has no URL.
     */
    public final void openIconClick(AdViewLayout view, UrlMacroResolver resolver, String tagId,
            Tags$GetNativeTagResponse response, Marker2 iconMarker) {
        Context context = view.getContext();
        String clickUrl = ((IconMarker) iconMarker).clickUrl;
        if (clickUrl != null) {
            try {
                Uri uri = Uri.parse(resolver.buildUri(clickUrl, 4)
                        .toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            } catch (URISyntaxException | ActivityNotFoundException ignored) {
                NativeAdHelper.showAdDialog(context, iconMarker, resolver);
            }
        }
        Size size = (Size) sizeProvider.getOrDefault(new Size(0, 0));
        eventDispatcher.enqueue(new IconClickEvent(
                size.width, size.height, player.playerMarker, sessionInfo, iconMarker, response, tagId, placementId), null);
    }

    /**
     * Builds a fresh tracker from the config's area percentage, duration and cumulative setting.
     * Its visibility callback feeds onViewabilityChanged.
     */
    public final void updateViewability(AdRequestContext context) {
        Models$TagConfig config = context.getTagResponse().getTag().getConfig();
        // Viewability may have been started already!
        ViewabilityTracker current = viewability;
        Utils.ifNonNull(t -> { ((ViewabilityTracker) t).finish(); }, current);
        this.viewability = new ViewabilityTracker(
                config.getViewabilityTrackingAreaPercentage(),
                config.getViewabilityDuration(),
                config.getViewabilityTrackingCumulative(), visibleAreaProvider,
                visible -> onViewabilityChanged((Boolean) visible),
                sizeProvider);
    }

    /**
     * The playback state is updated even without a current ad; the visible-impression event is
     * queued only when an ad is present.
     */
    public final void onViewabilityChanged(Boolean isVisible) {
        AdRequestContext context = (AdRequestContext) currentAdProvider.get();
        final TagLoadResult result = (TagLoadResult) playbackStateRef.value.get();
        // Keeps the status, or IDLE if none, and sets fromCache to the visibility; backgroundFlags
        // reads this flag for BackgroundModeContinueIfViewable.
        playbackStateRef.setValue(new TagLoadResult(result != null ? result.status : PlaybackStatus.IDLE, isVisible));

        if (context != null) {
            Marker playerMarker = player.playerMarker;
            Size size = (Size) sizeProvider.getOrDefault(new Size(0, 0));
            eventDispatcher.enqueue(new VisibleImpression(
                    isVisible,
                    placementId,
                    (String) placementIdProvider.get(),
                    context.getTagResponse(),
                    sessionInfo,
                    context.tagConfig,
                    playerMarker,
                    size.width,
                    size.height), null);
        }
    }
}
