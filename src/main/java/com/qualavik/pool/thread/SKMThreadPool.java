/*
 * Runs SDK tasks on a fixed pool of four daemon threads named skm-pool-1, skm-pool-2 and so on.
 * execute wraps each task so that an exception is logged instead of ending the worker thread.
 */
package com.qualavik.pool.thread;

import com.qualavik.util.debug.SKMDebug;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work for the SDK layer on a small pool of daemon threads; a failing task is logged.
 */
public final class SKMThreadPool {
    private static final SKMThreadPool instance = new SKMThreadPool();
    private final AtomicInteger threadCount = new AtomicInteger();
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "skm-pool-" + threadCount.incrementAndGet());
        // Daemon threads do not keep the process alive once only they remain.
        t.setDaemon(true);
        return t;
    });

    private SKMThreadPool() {
    }

    public static SKMThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        this.executor.execute(() -> {
            // Only Exception is caught, so an Error still propagates out of the task.
            try {
                task.run();
            } catch (Exception e) {
                SKMDebug.LogE("skm_common", e);
            }
        });
    }

    /**
     * Runs task in the background; name labels it in the log.
     */
    public static void Submit(String name, Runnable task) {
        SKMDebug.LogD("skm_common", "submit task: ", name);
        instance.execute(task);
    }
}
