/*
 * Serializes ad session contexts so that only one at a time is handed to a ReportingTask, in
 * arrival order. Producers call enqueue or either accept overload. isProcessing marks a task in
 * flight, and the wrapped completion callback clears it, runs the caller's callback and starts the
 * next queued item. Registered listeners are told of each context after it is queued.
 */
package com.zalnenor.android.min;

import androidx.core.util.Pair;

import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RequestQueue
    implements EventConsumer<AdSessionContext>,
        PairConsumer<AdSessionContext, EventConsumer<Boolean>> {

  public final ConcurrentLinkedQueue<Pair<AdSessionContext, EventConsumer<Boolean>>>
      q = new ConcurrentLinkedQueue<Pair<AdSessionContext, EventConsumer<Boolean>>>();
  public final AtomicBoolean isProcessing = new AtomicBoolean(false);

  public final Mapper sf;
  public final HashSet<EventConsumer<AdSessionContext>> listeners;
  public final AppInfo config;
  public final ValueCombiner tracker;
  public final Provider logger;

  public RequestQueue(
      SessionProvider sf,
      AppInfo config,
      ValueCombiner tracker,
      Provider logger) {
    this.sf = (Mapper) Utils.requireNonNull(sf);
    this.config = config;
    this.tracker = tracker;
    this.logger = logger;
    listeners = new HashSet<EventConsumer<AdSessionContext>>();
  }

  public final EventConsumer<Boolean> wrapCallback(EventConsumer<Boolean> callback) {
    return c -> {
      // The flag is cleared before anything else so the consumeNext at the end can start the next
      // item; if it stayed set, the queue would stall.
      isProcessing.set(false);
      if (callback != null) {
        callback.accept(c);
      }
      consumeNext();
    };
  }

  /** enqueues an ad session context, processes the queue and notifies the listeners */
  public final void enqueue(
      AdSessionContext source,
      EventConsumer<Boolean> callback) {
    q.add(new Pair<AdSessionContext, EventConsumer<Boolean>>(source, callback));
    // If a task is already running this returns at once, and the item waits for the current task's
    // completion callback.
    consumeNext();
    for (EventConsumer<AdSessionContext> listener : listeners) {
      listener.accept(source);
    }
  }

  @Override
  public final void accept(AdSessionContext source) {
    enqueue(source, null);
  }

  @Override
  public final void accept(AdSessionContext source, EventConsumer<Boolean> callback) {
    enqueue(source, callback);
  }

  /**
   * Synchronized so two threads cannot both see the flag clear and start two tasks; a task that
   * completes synchronously re-enters here from wrapCallback, which Java's reentrant intrinsic
   * locks allow.
   */
  public final synchronized void consumeNext() {
    if (isProcessing.get()) {
      return;
    }
    Pair<AdSessionContext, EventConsumer<Boolean>> ctx = q.poll();
    if (ctx != null) {
      isProcessing.set(true);
      new ReportingTask(
              sf,
              config,
              tracker,
              wrapCallback(ctx.second),
              this,
              logger)
          .accept(ctx.first);
    }
  }
}
