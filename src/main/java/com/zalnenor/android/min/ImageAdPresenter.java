/*
 * Renders an image ad. load fetches the bitmap in the background, and its results are applied only
 * while the given GenerationGuard is active. On success the bitmap is stored, onReady goes to the
 * weak view holder, and a PlaybackTimer is created whose expiry reports false to onTimerExpired.
 * On failure a MediaUriException goes to the caller's error consumer. The lifecycle callbacks then
 * drive that timer through its stopped flag, and they show or unregister the image.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ImageAdPresenter
  extends Renderer
{
  public final WeakObservable view;
  public final EventConsumer eventSink;
  public final Runnable onFinish;
  /**
   * Null until onBitmapLoaded runs; showImage checks for this, but applyBitmap relies on its
   * caller's check.
   */
  public Bitmap bitmap;
  public long startTime;
  /**
   * Created in onBitmapLoaded, so onResume, onStop, onDestroy, getDuration and getCloseDelay need
   * a successful load first.
   */
  public PlaybackTimer session;
  public EventConsumer onReady;
  
  public ImageAdPresenter(Context paramContext, AdRequestContext paramAdRequestContext, Marker paramMarker, MacroSource paramMacroSource, String paramString, EventConsumer paramEventConsumer1, EventConsumer paramEventConsumer2, EventConsumer paramEventConsumer3, WeakObservable paramWeakObservable, EventConsumer paramEventConsumer4, Runnable paramRunnable)
  {
    super(paramContext, paramAdRequestContext, paramMarker, paramMacroSource, paramString, paramEventConsumer1, paramEventConsumer2, paramEventConsumer3);
    this.view = paramWeakObservable;
    this.eventSink = paramEventConsumer4;
    this.onFinish = paramRunnable;
  }
  
  public final void onResume()
  {
    // The bitmap is applied only when both the current view and the stored bitmap are non-null.
    Utils.ifNonNull(new EventConsumer()
    {
      public final void accept(final Object paramAnonymousObject)
      {
        Utils.ifNonNull(new EventConsumer()
        {
          public final void accept(Object paramAnonymous2Object)
          {
            ImageAdPresenter.this.applyBitmap((AdViewLayout)paramAnonymousObject, (Bitmap)paramAnonymous2Object);
          }
        }, ImageAdPresenter.this.bitmap);
      }
    }, (AdViewLayout)this.view.get());
    // Clearing stopped undoes onStop, and onFinish runs on every resume, even when no view or
    // bitmap was available.
    this.session.stopped = false;
    this.onFinish.run();
  }
  
  public final void onPause()
  {
    // This must be the same onReady instance that onBitmapLoaded passed to view.mapped.
    this.view.remove(this.onReady);
  }
  
  public final void onDestroy()
  {
    PlaybackTimer localPlaybackTimer = this.session;
    localPlaybackTimer.stopped = true;
    // Besides stopping, this shuts down the timer's executor, and an executor cannot be restarted
    // after that.
    localPlaybackTimer.executor.shutdownNow();
  }
  
  public final void onStop()
  {
    this.session.stopped = true;
  }
  
  public final int getDuration()
  {
    return this.session.getTimings().duration;
  }
  
  public final int getCloseDelay()
  {
    return this.session.getTimings().closeDelay;
  }
  
  public final void prepareView(AdViewLayout paramAdViewLayout)
  {
    // Puts the image view above its siblings and forces the volume control hidden for this
    // presenter.
    paramAdViewLayout.getImageView().bringToFront();
    paramAdViewLayout.setForceHideVolumeControl(true);
  }
  
  public final void load(final GenerationGuard paramGenerationGuard, final Runnable paramRunnable, final EventConsumer paramEventConsumer)
  {
    final URI localURI = ((ImmutableAsset)this.asset).uri;
    // Header overrides from the tag configuration are sent with the image request.
    Map localMap = this.requestContext.getTagResponse().getTag().getConfig().getHeaderOverridesMap();
    // A media event is emitted only when the response asks for sampled reporting.
    if (this.requestContext.getTagResponse().getReportingShouldSample()) {
      this.eventSink.accept(new MediaEvent((String)this.placementIdSource.getValue(), this.eventRecipient, this.requestContext.getTagResponse(), this.requestContext.provider, localMap, this.asset));
    }
    Platform.get();
    // The loader runs on AsyncTask.THREAD_POOL_EXECUTOR rather than the serial default, and its
    // only URI is localURI.
    new BitmapLoader(new EventConsumer()
    {
      public final void accept(final Object paramAnonymousObject)
      {
        // Both callbacks check the guard again, so a load that finishes after cancellation or
        // after a newer generation is dropped.
        paramGenerationGuard.runIfActive(new Runnable()
        {
          public final void run()
          {
            ImageAdPresenter.this.onBitmapLoaded((Bitmap)paramAnonymousObject, paramRunnable);
          }
        });
      }
    }, new EventConsumer()
    {
      public final void accept(final Object paramAnonymousObject)
      {
        paramGenerationGuard.runIfActive(new Runnable()
        {
          public final void run()
          {
            ImageAdPresenter.this.onLoadError((Exception)paramAnonymousObject, localURI, paramEventConsumer);
          }
        });
      }
    }, localMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URI[] { localURI });
  }
  
  public final void onBitmapLoaded(Bitmap paramBitmap, Runnable paramRunnable)
  {
    this.bitmap = paramBitmap;
    // The tag delay is narrowed to int when it is passed to the timer as its start value.
    this.startTime = this.requestContext.tagConfig.getDelay();
    this.onReady = new EventConsumer()
    {
      public final void accept(Object paramAnonymousObject)
      {
        ImageAdPresenter.this.showImage((AdViewLayout)paramAnonymousObject);
      }
    };
    this.view.mapped(this.onReady);
    this.session = new PlaybackTimer((int)this.startTime, 77, new Runnable()
    {
      public final void run()
      {
        ImageAdPresenter.this.onTimerExpired.accept(Boolean.FALSE);
      }
    }, null);
    Platform.get();
    // The caller's continuation runs only after bitmap, onReady and session are all set.
    paramRunnable.run();
  }
  
  public final void onLoadError(Exception paramException, URI paramURI, EventConsumer paramEventConsumer)
  {
    Platform.get();
    // The error URL list comes from the clickout formats stored under AdMedia.error, mapped
    // through extractUrls, with an empty list as mapOr's alternative.
    MediaUriException localMediaUriException = new MediaUriException(paramException, paramURI.toString(), (String)this.placementIdSource.getValue(), this.eventRecipient, this.requestContext.getTagResponse(), (Collection)Utils.mapOr((List)this.requestContext.tagConfig.getClickoutFormats().get(AdMedia.error), paramAnonymousList -> ImageAdPresenter.extractUrls((List)paramAnonymousList), Collections.emptyList()));
    if (this.requestContext.getTagResponse().getReportingShouldSample()) {
      this.eventSink.accept(new RejectedMediaEvent((String)this.placementIdSource.getValue(), this.eventRecipient, this.requestContext.getTagResponse(), this.requestContext.provider, this.asset, localMediaUriException, ErrorReason.ErrorReasonMediaPlaybackFailed));
    }
    // The consumer receives the exception whether or not the rejection event was sampled.
    paramEventConsumer.accept(localMediaUriException);
  }
  
  // Maps the VAST event keys to their ids.
  public static List extractUrls(List paramList)
  {
    return ListStream.of(paramList).map(new ErrorMessageFunction()
    {
      public final Object apply(Object paramAnonymousObject)
      {
        return ((VastEventKey)paramAnonymousObject).getId();
      }
    }).items;
  }
  
  public final void showImage(AdViewLayout paramAdViewLayout)
  {
    if (paramAdViewLayout != null)
    {
      Bitmap localBitmap = this.bitmap;
      if (localBitmap != null)
      {
        // Both show paths clear the busy indicator before setting the drawable.
        this.onBusy.accept(Boolean.FALSE);
        paramAdViewLayout.getImageView().setImageDrawable(new BitmapDrawable(paramAdViewLayout.getResources(), localBitmap));
      }
    }
  }
  
  public final void applyBitmap(AdViewLayout paramAdViewLayout, Bitmap paramBitmap)
  {
    this.onBusy.accept(Boolean.FALSE);
    paramAdViewLayout.getImageView().setImageDrawable(new BitmapDrawable(paramAdViewLayout.getResources(), paramBitmap));
  }
  
  /**
   * Surface and audio updates are ignored by this presenter.
   */
  public final void onState(SurfaceInfo paramSurfaceInfo) {}
  
  public final void onEvent(AudioState paramAudioState) {}
}
