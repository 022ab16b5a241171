package com.jalvedex.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A Handler on the main looper that runs work there: inline when the caller already is on that
 * thread, else posted.
 */
public final class UiThreadPoster extends Handler {
    public UiThreadPoster() {
        super(Looper.getMainLooper());
    }

    private boolean onHandlerThread() {
        // The handler is always on the main looper, so this is true only on the main thread.
        return Looper.myLooper() == getLooper();
    }

    public void runInHandlerThread(Runnable runnable) {
        if (onHandlerThread()) {
            // Runs before this method returns, and any exception goes straight to the caller;
            // posted runnables run later on the main looper instead.
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /** Posts the callable; its result or failure is read from the returned Future. */
    public Future postCallable(Callable callable) {
        FutureTask task = new FutureTask(callable);
        post(task);
        return task;
    }

    /**
     * Runs the callable on the handler thread and waits for its result; defaultValue when it
     * throws or the wait fails.
     */
    public Object callInHandlerThread(Callable callable, Object defaultValue) {
        try {
            if (onHandlerThread()) {
                // Called from the main thread itself, the callable runs directly. Posting it and
                // then blocking in get() would wait forever, because the thread that must run the
                // task is the one waiting.
                return callable.call();
            }
            // Blocks the calling thread, with no timeout, until the main thread has run the task.
            // An exception from the callable arrives here wrapped and gives defaultValue.
            return postCallable(callable).get();
        } catch (Exception e) {
            ButtonDialog.Builder.dw(e, "Failed to call in handler thread");
            return defaultValue;
        }
    }
}
