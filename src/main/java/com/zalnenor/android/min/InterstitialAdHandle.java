/*
 * Defers creating the real InterstitialAd until the tag source registry is ready, then builds it
 * with delegateFactory. Cancelling before then clears the guard flag, so the deferred creation is
 * skipped.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.InterstitialAd;

public final class InterstitialAdHandle
  implements InterstitialAd
{
  public final GenerationGuard session;
  public InterstitialAd delegate;
  
  public InterstitialAdHandle(final ErrorMessageFunction delegateFactory)
  {
    // Each handle owns a fresh counter that starts at 0, so the guard captures generation 1.
    SequenceCounter counter = new SequenceCounter();
    GenerationGuard guard;
    synchronized (counter)
    {
      guard = new GenerationGuard(counter, counter.value.incrementAndGet());
    }
    this.session = guard;
    TagSourceRegistry.getInstance().whenReady(new EventConsumer()
    {
      public final void accept(final Object tagSource)
      {
        InterstitialAdHandle.this.session.runIfActive(new Runnable()
        {
          public final void run()
          {
            InterstitialAdHandle.this.bindDelegate(delegateFactory, (AdTagSource)tagSource);
          }
        });
      }
    });
  }
  
  public final void bindDelegate(ErrorMessageFunction delegateFactory, AdTagSource tagSource)
  {
    this.delegate = ((InterstitialAd)delegateFactory.apply(tagSource));
  }
  
  public final void cancel()
  {
    // Without a delegate, cancellation only clears the guard's flag, so a later registry callback
    // does nothing.
    if (this.delegate == null)
    {
      this.session.active.set(false);
      return;
    }
    // Once a delegate is bound, cancellation is forwarded to it and the guard is left unchanged.
    this.delegate.cancel();
  }
}
