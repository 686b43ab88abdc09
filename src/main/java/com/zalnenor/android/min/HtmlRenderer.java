/*
 * Renders a web-based ad asset. render builds a VPAID or plain ad web view for the source asset,
 * wires its error, load, click-out and VAST event callbacks, sizes it from the asset and places it
 * in the layout from layoutHolder. The load callback delivers the player that backs position,
 * volume, pause, resume and stop; before that, these fall back to defaults or do nothing. Errors
 * release the view and player, are turned into an AdException, are reported to eventSink when
 * sampling is on, and are passed to the caller. Load and error callbacks run only through the
 * guard passed to render.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HtmlRenderer extends Renderer {
  public final WeakObservable layoutHolder;
  public final EventConsumer eventSink;
  public final Runnable onClickOut;
  public final Runnable readyCallback;
  public final AudioModeController audioMode;
  public final EventConsumer onFinish;

  /**
   * Null until the web view reports loaded, and set back to null by release; every playback method
   * checks it first.
   */
  public PlayerInstance player;
  /**
   * Set by render; release detaches and releases this view but leaves the reference in place.
   */
  public BaseAdWebView webView;

  public HtmlRenderer(
          Context context,
          AdRequestContext spec,
          Marker ad,
          MacroSource macroOps,
          String placement,
          EventConsumer errorConsumer,
          EventConsumer startConsumer,
          EventConsumer resultConsumer,
          WeakObservable layoutHolder,
          EventConsumer eventSink,
          Runnable onClickOut,
          Runnable readyCallback,
          AudioModeController audioMode,
          EventConsumer onFinish) {
    super(context, spec, ad, macroOps, placement, errorConsumer, startConsumer, resultConsumer);
    this.layoutHolder = layoutHolder;
    this.eventSink = eventSink;
    this.onClickOut = onClickOut;
    this.readyCallback = readyCallback;
    this.audioMode = audioMode;
    this.onFinish = onFinish;
  }

  @Override
  public void render(final GenerationGuard generationGuard, final Runnable onLoaded, final EventConsumer onError) {
    final ActionGuard guard = generationGuard;
    Tracer.getInstance().getClass();
    final String uri = ((ImmutableAsset) source).uri.toString();
    // A VPAID apiFramework selects the VPAID web view, which also receives the macros, placement,
    // audio controller and finish callback; any other framework gets the plain ad web view.
    if ("VPAID".equals(((ImmutableAsset) source).apiFramework)) {
      webView = new VpaidWebView(context, requestContext, startConsumer, macros, placementId,
          readyCallback, audioMode, onFinish);
    } else {
      webView = new AdWebView(context, requestContext, startConsumer,
          readyCallback);
    }
    // The asset URI captured above goes into the error report built by reportError, which releases
    // this renderer first.
    webView.setOnErrorListener(error -> guard.runIfActive(() -> reportError((Exception) error, uri, onError)));
    webView.setOnLoadedListener(loaded -> guard.runIfActive(() -> {
      // player is set before onLoaded runs, so playback calls made from onLoaded already reach it.
      player = (PlayerInstance) loaded;
      resultConsumer.accept(false);
      Tracer.getInstance().getClass();
      onLoaded.run();
    }));
    webView.setOnClickOutListener(onClickOut);
    // VAST events are reported without going through the generation guard.
    webView.setOnVastEventListener(event -> trackVastEvent((AdMedia) event));

    final Map<String, String> headerOverrides = requestContext.getTagResponse().getTag().getConfig().getHeaderOverridesMap();
    // The media request event, including the tag's header overrides, goes to eventSink only when
    // the tag response asks for sampled reporting.
    if (requestContext.getTagResponse().getReportingShouldSample()) {
      eventSink.accept(new MediaRequestEvent(
          (String) macros.get(), placementId, requestContext.getTagResponse(), requestContext.provider,
          headerOverrides, source));

    }
    webView.ad = source;
    final ImmutableAsset asset = (ImmutableAsset) source;
    // Asset width and height are converted with DisplayUnits and paired with the full screen size
    // from system resources, not with the container size.
    webView.dimensions = new MediaDimensions(
        DisplayUnits.convert(asset.width),
        DisplayUnits.convert(asset.height),
        asset.scalable,
        asset.maintainAspectRatio,
        Resources.getSystem().getDisplayMetrics().widthPixels,
        Resources.getSystem().getDisplayMetrics().heightPixels);
    webView.setAd(source);
    AdViewLayout layout = (AdViewLayout) layoutHolder.get();
    // With no layout available the view is built but stays unattached until attachToLayout is
    // called.
    if (layout != null) {
      ViewGroup container = layout.getRendererContainer();
      // detachFromParent returns false only when removal from an old parent failed and the view
      // still has a parent; adding it then would throw, so the view is left where it is.
      if (webView != null && detachFromParent(webView)) {
        container.addView(webView);
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        // Centering applies only when the container supplied FrameLayout parameters.
        if (params instanceof FrameLayout.LayoutParams) {
          FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
          layoutParams.gravity = Gravity.CENTER;
          webView.setLayoutParams(layoutParams);
        }

        webView.bringToFront();
      }
    }
  }

  @Override
  public int getPosition() {
    if (player != null) {
      return player.getPosition();
    }
    // Before load, the position falls back to the tag config's duration, truncated to int.
    return (int) requestContext.tagConfig.getDuration();
  }

  @Override
  public int getVolume() {
    // Volume is reported as 0 until a player exists.
    return player != null ? player.getVolume() : 0;
  }

  @Override
  public void setAudioState(final AudioState audioState) {
    if (player != null) {
      player.setAudioState(audioState);
    }
  }

  @Override
  public void pause() {
    Utils.ifNonNull((p) -> ((PlayerInstance) p).pause(), (player));
  }

  @Override
  public void stop() {
    Utils.ifNonNull((p) -> ((PlayerInstance) p).stop(), (player));
  }

  @Override
  public void resume() {
    Utils.ifNonNull((p) -> ((PlayerInstance) p).resume(), (player));
  }

  @Override
  public void release() {
    // The web view is detached before its own release. Clearing player afterwards turns later
    // playback calls into no-ops.
    Utils.ifNonNull((w) -> {
      detachFromParent((BaseAdWebView) w);
      ((BaseAdWebView) w).release();
    }, webView);
    Utils.ifNonNull((p) -> ((PlayerInstance) p).release(), player);
    player = null;
  }

  @Override
  public void onSurfaceChanged(SurfaceInfo surfaceInfo) {
    // NO IMPLEMENTATION
  }

  @Override
  public void attachToLayout(AdViewLayout layout) {
    // Volume control is forced hidden for this renderer; the attach steps then match the ones in
    // render.
    layout.setForceHideVolumeControl(true);
    ViewGroup container = layout.getRendererContainer();
    if (webView != null && detachFromParent(webView)) {
      container.addView(webView);
      ViewGroup.LayoutParams params = webView.getLayoutParams();
      if (params instanceof FrameLayout.LayoutParams) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
        layoutParams.gravity = Gravity.CENTER;
        webView.setLayoutParams(layoutParams);
      }

      webView.bringToFront();
    }
  }

  public boolean detachFromParent(BaseAdWebView view) {
    final ViewParent parent = view.getParent();
    // A view with no parent, or whose parent is not a ViewGroup, counts as already detached.
    if (parent instanceof ViewGroup) {
      try {
        ((ViewGroup) parent).removeView(view);
      } catch (Throwable e) {
        // Try to recover; verification is performed below
        if (view.getParent() != null) {
          errorSink.accept(new SdkInternalError("could not detach webview from parent", e, (String) macros.get(), placementId));
          return false;
        }
      }
    }

    // Also reached when removeView threw but the view still ended up with no parent.
    return true;
  }

  public void reportError(
      final Exception exception,
      final String uri,
      final EventConsumer onError
  ) {
    Tracer.getInstance().getClass();

    // Releasing first means the view and player are gone before onError is called.
    release();

    // An AdException is passed on as it is. Any other exception is wrapped in a MediaUriException
    // carrying the asset URI, the tag's error-tracking event IDs (an empty list when there are
    // none) and the code 405.
    final AdException err = (exception instanceof AdException)
        ? (AdException) exception
        : new MediaUriException(
        exception,
        uri,
        (String) macros.get(),
        placementId,
        requestContext.getTagResponse(),
        (Collection) Utils.mapOr(
            (List) requestContext.tagConfig.getTrackingEvents().get(AdMedia.error),
            events -> toEventIds((List) events),
            Collections.emptyList()
        ),
        405
    );
    // The rejection event depends on sampling, but onError is always called.
    if (requestContext.getTagResponse().getReportingShouldSample()) {
      eventSink.accept(new RejectedMediaEvent(
          (String) macros.get(),
          placementId,
          requestContext.getTagResponse(),
          requestContext.provider,
          source,
          err,
          err.getErrorReason()));
    }
    onError.accept(err);
  }

  public void trackVastEvent(final AdMedia event) {
    final AdRequestContext requestContext = this.requestContext;
    // Each event carries the current volume and position, so before load it reports volume 0 and
    // the configured duration.
    eventSink.accept(new AdResult(
        (String) macros.get(),
        placementId,
        requestContext.getTagResponse(),
        event,
        requestContext.tagConfig,
        requestContext.provider,
        source,
        getVolume(),
        getPosition(),
        false));
  }

  public static List toEventIds(List events) {
    // Maps each VastEventKey to its ID and keeps the input order.
    return ListStream.of(events).map(event -> ((VastEventKey) event).getId()).items;
  }
}
