/*
 * Lazily creates one shared fixed pool of four threads and returns that same instance to every
 * caller.
 */
package com.pribedex.superline.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池
 *
 */

public class ExecutorHolder {
    private static ExecutorService executor;

    /**
     * Class-level synchronization stops concurrent first calls from creating two pools.
     */
    synchronized public static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(4);
            AppLog.info("ExecutorService getInstance");
        }

        return executor;
    }
}
