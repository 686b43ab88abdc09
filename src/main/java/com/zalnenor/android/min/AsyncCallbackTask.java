/*
 * Runs a ValueProvider on an AsyncTask background thread, wraps either its value or any Throwable
 * it throws in a Result, and hands that Result to each EventConsumer passed to execute, in order,
 * on the main thread.
 */
package com.zalnenor.android.min;

import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

public final class AsyncCallbackTask extends AsyncTask {

    public final ValueProvider work;

    public AsyncCallbackTask(final ValueProvider work) {
        this.work = work;
    }

    @Override
    public final Object doInBackground(final Object[] params) {
        // The callbacks travel as the execute params so the background outcome can be paired with
        // them in onPostExecute.
        final List callbacks = Arrays.asList((EventConsumer[]) params);

        try {
            return new CallbackResult(new Result(work.getValue()), callbacks);
        } catch (final Throwable t) {
            return new CallbackResult(new Result(t), callbacks);
        }
    }

    @Override
    public final void onPostExecute(final Object o) {
        final CallbackResult result = (CallbackResult) o;
        for (final Object callback : result.callbacks) {
            ((EventConsumer) callback).accept(result.result);
        }
    }
}
