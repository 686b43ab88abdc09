/*
 * Gates actions behind an atomic flag and an optional parent GenerationGuard, so callbacks that
 * arrive after cancellation or a generation change are dropped.
 */
package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActionGuard
{
  public final GenerationGuard guard;
  public final AtomicBoolean active;
  
  public ActionGuard(GenerationGuard guard)
  {
    this.guard = guard;
    this.active = new AtomicBoolean(true);
  }
  
  public boolean isActive()
  {
    GenerationGuard parent = this.guard;
    // A null parent counts as active, so only the own flag decides.
    return ((parent == null) || (parent.isActive())) && (this.active.get());
  }
  
  public final void runIfActive(Runnable action)
  {
    if (isActive()) {
      action.run();
    }
  }
}
