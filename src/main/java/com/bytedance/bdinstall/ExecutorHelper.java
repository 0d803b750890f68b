/*
 * Provides shared threads: an unbounded worker pool for runnables and callables, a second
 * unbounded cached pool, and one looper thread with its handler. Each is built lazily with
 * double-checked locking on the class, and the volatile fields let other threads see the finished
 * object. runOnLooper runs work inline when the caller is already on that looper and otherwise
 * posts it through the handler, so looper work never overlaps itself.
 */
package com.bytedance.bdinstall;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ms.bz.bd.util.LazySingleton;

public class ExecutorHelper {
    private static volatile ExecutorService workerPool;
    private static volatile Looper looper;
    private static volatile Executor cachedPool;
    // Handler bound to the shared install looper, created on first use.
    private final static LazySingleton<Handler> handlerHolder = new LazySingleton<Handler>() {
        @Override
        protected Handler create(final Object... objects) {
            return new Handler(getLooper());
        }
    };

    public static void executeOnWorker(final Runnable runnable) {
        getWorkerPool().execute(runnable);
    }

    public static void executeCached(Runnable command) {
        if (cachedPool == null) {
            synchronized (ExecutorHelper.class) {
                if (cachedPool == null) {
                    // A core size of zero with a SynchronousQueue means tasks never wait in a
                    // queue: each goes to an idle thread or a new one, and idle threads end after
                    // 10 seconds.
                    cachedPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                            10L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
                }
            }
        }
        cachedPool.execute(command);
    }

    public static Handler getHandler() {
        return handlerHolder.get();
    }

    public static Looper getLooper() {
        if (looper == null) {
            synchronized (ExecutorHelper.class) {
                if (looper == null) {
                    Looper result;
                    try {
                        HandlerThread thread = new HandlerThread("bd_install");
                        thread.start();
                        result = thread.getLooper();
                    } catch (Exception e) {
                        // If the thread can't be started, the main looper is used instead, so
                        // callers always get a looper back.
                        result = Looper.getMainLooper();
                    }
                    looper = result;
                }
            }
        }
        return looper;
    }

    public static <T> Future<T> submitToWorker(final Callable<T> callable) {
        return getWorkerPool().submit(callable);
    }

    public static void runOnLooper(final Runnable runnable) {
        // Comparing with the current thread's looper avoids posting to itself, which would only
        // delay work that can run now.
        if (Looper.myLooper() == getLooper()) {
            runnable.run();
        } else {
            handlerHolder.get().post(runnable);
        }
    }

    private static ExecutorService getWorkerPool() {
        if (workerPool == null) {
            synchronized (ExecutorHelper.class) {
                if (workerPool == null) {
                    // Uses the same queue-less design as the cached pool, but idle threads end
                    // after 5 seconds.
                    workerPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                            5, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
                }
            }
        }
        return workerPool;
    }
}
