package com.zalnenor.android.min;

/**
 * Subclasses supply loadValue. loadAsync runs it on the worker task and hands over the callbacks.
 */
public abstract class AsyncLoader {
    public AsyncCallbackTask worker;

    public abstract Object loadValue();

    public final void loadAsync(EventConsumer... callbacks) {
        // A task runs only once, so each call gets a fresh one.
        worker = new AsyncCallbackTask(this::loadValue);
        worker.execute(callbacks);
    }
}
