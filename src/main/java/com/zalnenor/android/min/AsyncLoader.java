package com.zalnenor.android.min;

/**
 * Subclasses supply loadValue. loadAsync runs it on the worker task and hands over the callbacks.
 */
public abstract class AsyncLoader {
    public final AsyncCallbackTask worker = new AsyncCallbackTask(this::loadValue);

    public abstract Object loadValue();

    public final void loadAsync(EventConsumer... callbacks) {
        worker.execute(callbacks);
    }
}
