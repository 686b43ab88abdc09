/*
 * ActionGuard tied to a shared SequenceCounter: it stays active only while the counter still
 * equals the generation captured at construction and its own flag is set.
 */
package com.zalnenor.android.min;

public final class GenerationGuard
  extends ActionGuard
{
  public final SequenceCounter counter;
  public final int generation;
  
  public GenerationGuard(SequenceCounter counter, int generation)
  {
    super(null);
    this.counter = counter;
    this.generation = generation;
  }
  
  public final boolean isActive()
  {
    return (this.generation == this.counter.value.get()) && (super.isActive());
  }
}
