package com.pritatra.wueryun.global;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Minimal AsyncTask: onPreExecute runs on the calling thread, doInBackground on a worker thread,
 * and onPostExecute on the main looper unless the task was cancelled. An exception thrown in
 * doInBackground is rethrown on the main looper.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private volatile boolean mCancelled;

    private Future<?> mFuture;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        mFuture = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final Result result;
                try {
                    result = doInBackground(params);
                } catch (final RuntimeException e) {
                    // Rethrown on the main thread; inside the executor it would be lost.
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            throw e;
                        }
                    });
                    return;
                }
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }
}
