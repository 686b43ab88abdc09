/*
 * Reports ad and media lifecycle events to Open Measurement through one AdEvents and one
 * MediaEvents instance. Impression, loaded, start, the quartiles, complete and skip each pass
 * through their own CountedRunner. Pause, resume, user interaction and volume change call
 * MediaEvents directly every time. The arguments for start and loaded are captured in the Runnable
 * and are used only if the runner lets it run.
 */
package com.zalnenor.android.min;

import com.iab.omid.library.feedad.adsession.AdEvents;
import com.iab.omid.library.feedad.adsession.media.InteractionType;
import com.iab.omid.library.feedad.adsession.media.MediaEvents;
import com.iab.omid.library.feedad.adsession.media.VastProperties;

public class OmidTracker
{
  public final AdEvents adEvents;
  public final MediaEvents mediaEvents;
  /**
   * Each gated event has its own runner, so gating one event never affects another.
   */
  public final CountedRunner impression;
  public final CountedRunner start;
  public final CountedRunner loaded;
  public final CountedRunner midpoint;
  public final CountedRunner firstQuartile;
  public final CountedRunner thirdQuartile;
  public final CountedRunner complete;
  public final CountedRunner skip;
  
  public OmidTracker(AdEvents adEvents, MediaEvents mediaEvents)
  {
    this.adEvents = adEvents;
    this.mediaEvents = mediaEvents;
    this.impression = new CountedRunner();
    this.start = new CountedRunner();
    this.loaded = new CountedRunner();
    this.midpoint = new CountedRunner();
    this.firstQuartile = new CountedRunner();
    this.thirdQuartile = new CountedRunner();
    this.complete = new CountedRunner();
    this.skip = new CountedRunner();
  }
  
  public void trackComplete()
  {
    // Completion is reported only when the complete runner lets the Runnable through.
    this.complete.runIfActive(new Runnable()
    {
      public final void run()
      {
        OmidTracker.this.mediaEvents.complete();
      }
    });
  }
  
  public void trackFirstQuartile()
  {
    this.firstQuartile.runIfActive(new Runnable()
    {
      public final void run()
      {
        OmidTracker.this.mediaEvents.firstQuartile();
      }
    });
  }
  
  /**
   * The impression goes to AdEvents, not MediaEvents, under its own runner.
   */
  public void trackImpression()
  {
    this.impression.runIfActive(new Runnable()
    {
      public final void run()
      {
        OmidTracker.this.adEvents.impressionOccurred();
      }
    });
  }
  
  public void trackMidpoint()
  {
    this.midpoint.runIfActive(new Runnable()
    {
      public final void run()
      {
        OmidTracker.this.mediaEvents.midpoint();
      }
    });
  }
  
  public void trackPause()
  {
    // Pause and resume are not gated and are forwarded on every call.
    this.mediaEvents.pause();
  }
  
  public void trackResume()
  {
    this.mediaEvents.resume();
  }
  
  public void trackSkip()
  {
    this.skip.runIfActive(new Runnable()
    {
      public final void run()
      {
        OmidTracker.this.mediaEvents.skipped();
      }
    });
  }
  
  public void trackThirdQuartile()
  {
    this.thirdQuartile.runIfActive(new Runnable()
    {
      public final void run()
      {
        OmidTracker.this.mediaEvents.thirdQuartile();
      }
    });
  }
  
  public void trackStart(final float videoDuration, final float volume)
  {
    this.start.runIfActive(new Runnable()
    {
      public final void run()
      {
        // The Open Measurement start call takes the media duration and the player volume captured
        // when trackStart was called.
        OmidTracker.this.mediaEvents.start(videoDuration, volume);
      }
    });
  }
  
  public void trackLoaded(final VastProperties vastProperties)
  {
    this.loaded.runIfActive(new Runnable()
    {
      public final void run()
      {
        // The VAST properties captured at call time reach AdEvents.loaded only if the loaded
        // runner runs.
        OmidTracker.this.adEvents.loaded(vastProperties);
      }
    });
  }
  
  public void trackUserInteraction(InteractionType interactionType)
  {
    // Every interaction is forwarded unconditionally.
    this.mediaEvents.adUserInteraction(interactionType);
  }
  
  public void trackVolumeChange(boolean newSoundState, float volume)
  {
    // Only the volume reaches volumeChange; newSoundState is not passed on.
    this.mediaEvents.volumeChange(volume);
  }
}
