/*
 * Renderer backed by Android's MediaPlayer that plays one ad asset. prepare registers listeners,
 * optionally emits a media-requested event, sets the data source with the tag's header overrides
 * and starts asynchronous preparation, with callbacks run through the generation guard. Errors
 * before preparation completes go to prepare's onError, with a rejected-media event when sampling
 * is on; errors after it go to the renderer's error sink. Once release succeeds, the released flag
 * turns setSurface into a no-op.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class VideoPlayer extends Renderer {
  public final EventConsumer eventSink;
  public final Runnable onStarted;
  public final MediaPlayer mediaPlayer;
  /**
   * Set only when MediaPlayer.release returns normally; setSurface checks it.
   */
  public boolean released = false;

  public VideoPlayer(Context context,
      AdRequestContext request,
      Marker asset,
      MacroSource requestIdSupplier,
      String errorContext,
      EventConsumer onStart,
      EventConsumer onComplete,
      EventConsumer errorSink,
      EventConsumer eventSink,
      Runnable onStarted) {
    super(
        context, 
        request, 
        asset, 
        requestIdSupplier, 
        errorContext, 
        onStart, 
        onComplete, 
        errorSink);
    this.eventSink = eventSink;
    this.onStarted = onStarted;
    this.mediaPlayer = new MediaPlayer();
  }

  /**
   * Maps error tracking keys to their ids; toUrlList and errorUrlsOf do the same for the other
   * error paths.
   */
  public static List urlsOf(@NonNull List list) {
    return ServiceSelector.from(list).map(k -> ((VastEventKey) k).getId()).items;
  }

  public static List toUrlList(@NonNull List list) {
    return ServiceSelector.from(list).map(k -> ((VastEventKey) k).getId()).items;
  }

  public static List errorUrlsOf(@NonNull List list) {
    return ServiceSelector.from(list).map(i -> ((VastEventKey) i).getId()).items;
  }

  @Override
  public final void prepare(GenerationGuard generationGuard, Runnable prepared, EventConsumer onError) {
    GenerationGuard guard = generationGuard;

    Platform.getInstance();

    // Once prepared, the error listener is replaced, so later playback errors reach errorSink
    // through notifyError instead of prepare's onError.
    mediaPlayer.setOnPreparedListener((player) -> guard.runIfActive(() -> {
      Platform.getInstance();
      mediaPlayer.setOnErrorListener((player1, what, extra) -> {
        guard.runIfActive(() -> notifyError(what, extra));
        return true;
      });
      prepared.run();
    }));

    // Returning true marks the error as handled, so MediaPlayer does not also invoke the
    // completion listener.
    mediaPlayer.setOnErrorListener((player, what, extra) -> {
      guard.runIfActive(() -> reportError(what, extra, onError));
      return true;
    });

    mediaPlayer.setOnCompletionListener((player) -> guard.runIfActive(() -> this.onComplete.accept(Boolean.FALSE)));
    // Rendering start signals onStart directly, outside the guard; other info codes return false
    // and stay unhandled.
    mediaPlayer.setOnInfoListener((player, what, extra) -> {
      if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
        this.onStart.accept(Boolean.FALSE);
        return true;
      }
      return false;
    });

    String url = ((ImmutableAsset) this.asset).uri.toString();
    try {
      // The tag's header overrides are both recorded in the requested event and sent with the
      // media request.
      Map<String, String> map = requestContext.getTagResponse().getTag().getConfig().getHeaderOverridesMap();
      if (requestContext.getTagResponse().getReportingShouldSample()) {
        EventConsumer sink = eventSink;
        MediaRequestedEvent requestedEvent =
            new MediaRequestedEvent((String) requestIdSupplier.get(), errorContext,
                requestContext.getTagResponse(), requestContext.provider, map,
                this.asset);
        sink.accept(requestedEvent);
      }
      setDataSourceWithHeaders(url, map);
      mediaPlayer.prepareAsync();
    } catch (IOException | SecurityException | IllegalStateException exc) {
      // On a synchronous setup failure the player is released before reporting; the error carries
      // the tag's error tracking URLs, or an empty list when none are configured.
      release();
      MediaUriException uriException =
          new MediaUriException(
              exc,
              url,
              (String) requestIdSupplier.get(),
              errorContext,
              requestContext.getTagResponse(),
              (Collection) Utils.mapOr(
                      (List) requestContext.tagConfig.getTrackingEvents().get(AdMedia.error),
                      list -> urlsOf((List) list),
                      Collections.EMPTY_LIST));
      onError.accept(uriException);
    }
  }

  /**
   * Stops and resets, then releases; if the release throws an IllegalStateException, it is
   * swallowed and released stays false.
   */
  @Override
  public final void release() {
    try {
      stopAndReset();
    } catch (IllegalStateException ignored) {
    }
    try {
      mediaPlayer.release();
      released = true;
    } catch (IllegalStateException ignored) {
    }
  }

  @Override
  public final void play() {
    mediaPlayer.start();
  }

  @Override
  public final void stopAndReset() {
    try {
      mediaPlayer.stop();
      mediaPlayer.reset();
    } catch (Exception ignored) {
    }
  }

  /**
   * Returns 0 when the player cannot report a duration.
   */
  @Override
  public final int getDuration() {
    try {
      return mediaPlayer.getDuration();
    } catch (Exception ignored) {
      return 0;
    }
  }

  @Override
  public final void pause() {
    mediaPlayer.pause();
  }

  /**
   * Handles a playback error after preparation by passing it to the renderer's errorSink.
   */
  public final void notifyError(int what, int extra) {
    MediaPlaybackException playbackException =
        new MediaPlaybackException(
            what, 
            extra, 
            (String) requestIdSupplier.get(), 
            errorContext,
            requestContext.getTagResponse(), 
            (Collection) Utils.mapOr(
                (List) requestContext.tagConfig.getTrackingEvents().get(AdMedia.error), 
                list -> toUrlList((List) list), 
                Collections.EMPTY_LIST));
    errorSink.accept(playbackException);
  }

  /**
   * Handles an error during preparation: when sampling is on a rejected-media event is sent first,
   * then the exception goes to onError.
   */
  public final void reportError(int what, int extra, EventConsumer onError) {
    MediaPlaybackException playbackException =
        new MediaPlaybackException(
            what,
            extra,
            (String) requestIdSupplier.get(),
            errorContext,
            requestContext.getTagResponse(),
            (Collection) Utils.mapOr(
                (List) requestContext.tagConfig.getTrackingEvents().get(AdMedia.error),
                list -> errorUrlsOf((List) list),
                Collections.EMPTY_LIST));
    if (requestContext.getTagResponse().getReportingShouldSample()) {
      eventSink.accept(
          new RejectedMediaEvent(
              (String) requestIdSupplier.get(),
              errorContext,
              requestContext.getTagResponse(),
              requestContext.provider,
              asset,
              playbackException,
              ErrorReason.ErrorReasonMediaPlaybackFailed));
    }
    onError.accept(playbackException);
  }

  /**
   * Tries setDataSource(String, Map) by reflection; any failure there, whether the method is
   * absent or invoke throws, falls back to setDataSource(Context, Uri, Map), whose IOException
   * propagates to prepare.
   */
  public final void setDataSourceWithHeaders(String url, Map map) throws IOException {
    Objects.toString(map);

    try {
      mediaPlayer.getClass()
          .getMethod("setDataSource", new Class[] {String.class, Map.class})
          .invoke(this.mediaPlayer, new Object[] {url, map});
    } catch (Exception ignored) {
      mediaPlayer.setDataSource(this.context, Uri.parse(url), map);
    }
  }

  @Override
  public final void setSurface(SurfaceInfo info) {
    if (this.released) return;

    // A null info detaches the current output surface.
    if (info == null) {
      this.mediaPlayer.setSurface(null);
    } else {
      Surface surface = new Surface(info.surface);
      this.mediaPlayer.setSurface(surface);
      surface.release();
    }
  }

  @Override
  public final void setVolume(AudioState audioState) {
    // Volume is binary: audible gives full gain on both channels, otherwise both are muted.
    float volume = 0.0f;
    if (audioState.isAudible()) {
      volume = 1.0f;
    }
    try {
      this.mediaPlayer.setVolume(volume, volume);
    } catch (IllegalStateException ignored) {
    }
  }

  /**
   * Every poll that returns a position above zero runs onStarted, so that callback is invoked
   * repeatedly while playback advances.
   */
  @Override
  public final int getCurrentPosition() {
    int currentPosition = 0;
    try {
      currentPosition = this.mediaPlayer.getCurrentPosition();
    } catch (Exception ignored) {
    }
    if (currentPosition > 0) this.onStarted.run();
    return currentPosition;
  }

  @Override
  public final void attachView(AdViewLayout adViewLayout) {
    adViewLayout.getTextureView().bringToFront();
    adViewLayout.setForceHideVolumeControl(false);
  }
}
