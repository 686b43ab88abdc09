/*
 * Stands in as a StandaloneAd until the controller reports an AdFormat, then builds the real ad
 * through the given factory under a fresh GenerationGuard. Once that ad exists, cancel is passed
 * on to it.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.StandaloneAd;

public final class DeferredStandaloneAd implements StandaloneAd {
    public StandaloneAd ad;
    public final GenerationGuard requestToken;

    public DeferredStandaloneAd(final ErrorMessageFunction gen) {
        final SequenceCounter counter = new SequenceCounter();
        final GenerationGuard token;
        synchronized (counter) {
            token = new GenerationGuard(counter, counter.sequence.incrementAndGet());
        }
        this.requestToken = token;

        FeedAdController.getInstance().awaitAdFormat(format ->
                this.requestToken.runIfCurrent(() -> createAd(gen, (AdFormat) format)));
    }

    public final void createAd(final ErrorMessageFunction gen, final AdFormat format) {
        ad = (StandaloneAd) gen.createSession(format);
    }

    @Override
    public final void cancel() {
        // Before the format arrives there is no ad to cancel, so only the guard's active flag is
        // cleared.
        if (ad == null) {
            this.requestToken.active.set(false);
        } else {
            ad.cancel();
        }
    }
}
