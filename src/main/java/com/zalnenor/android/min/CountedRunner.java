/*
 * Lets only the first runIfActive call run its runnable: the counter drops from 1 to 0, and later
 * calls take it negative.
 */
package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicInteger;

public final class CountedRunner {
    public final AtomicInteger counter = new AtomicInteger(1);

    public final void runIfActive(Runnable runnable) {
        if (counter.decrementAndGet() >= 0)
            runnable.run();
    }
}
