/*
 * Shared atomic counter, starting at 0, that GenerationGuard compares its generation with.
 */
package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicInteger;

public final class SequenceCounter
{
  public final AtomicInteger value = new AtomicInteger(0);
}
