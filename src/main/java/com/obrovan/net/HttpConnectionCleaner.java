/*
 * Runs a cleanup that clears the shared HTTP connection pool through NetConfigUtils and then
 * requests garbage collection. The cleanup runs either on demand or on a background schedule.
 * startPeriodicCleanup and stopPeriodicCleanup share the static cleanupExecutor. Starting always
 * stops the previous executor first, so a second start replaces the earlier schedule instead of
 * adding another.
 */
package com.obrovan.net;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class HttpConnectionCleaner {
    private static final String TAG = "HttpConnectionCleaner";
    private static ScheduledExecutorService cleanupExecutor;
    
    public static final HttpConnectionCleaner INSTANCE = new HttpConnectionCleaner();

    // Task run by the executor on each scheduled tick.
    public static final void runScheduledCleanup() {
        // Catching here matters: with scheduleWithFixedDelay, an exception escaping the task would
        // cancel all later runs.
        try {
            INSTANCE.performCleanup();
        } catch (Exception e) {
            Log.e(TAG, "Cleanup failed", e);
        }
    }

    // Creates the low-priority daemon thread used by the cleanup executor.
    public static final Thread newCleanupThread(Runnable runnable) {
        Thread thread = new Thread(runnable, TAG);
        // As a daemon, this thread never keeps the process from exiting, and minimum priority
        // makes it yield to other work.
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }

    
    private final void performCleanup() {
        try {
            NetConfigUtils.INSTANCE.clearConnectionPool();

            // System.gc() only asks the runtime to collect, and the runtime may do nothing.
            System.gc();

        } catch (Exception e) {
            Log.e(TAG, "Failed to perform cleanup", e);
        }
    }

    
    public final void startPeriodicCleanup() {
        stopPeriodicCleanup();
        
        cleanupExecutor = Executors.newSingleThreadScheduledExecutor(HttpConnectionCleaner::newCleanupThread);

        // The first run comes 30 s after start, and each later run 30 s after the previous one
        // finishes, so a slow cleanup never overlaps the next.
        cleanupExecutor.scheduleWithFixedDelay(HttpConnectionCleaner::runScheduledCleanup, 30L, 30L, TimeUnit.SECONDS);

    }

    
    public final void stopPeriodicCleanup() {
        ScheduledExecutorService scheduledExecutorService = cleanupExecutor;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            try {
                // Waits up to one second for a running cleanup, then interrupts it with
                // shutdownNow.
                if (!scheduledExecutorService.awaitTermination(1L, TimeUnit.SECONDS)) {
                    scheduledExecutorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduledExecutorService.shutdownNow();
                // Catching InterruptedException clears the interrupt flag, so this restores it for
                // the caller to see.
                Thread.currentThread().interrupt();
            }
        }
        // Reset to null even when nothing was running, so a later start always builds a fresh
        // executor.
        cleanupExecutor = null;
    }

    private HttpConnectionCleaner() {
    }
    
    /**
     * Runs on the caller's thread, apart from any schedule, and logs instead of throwing.
     */
    public final void cleanupNow() {
        try {
            performCleanup();
        } catch (Exception e) {
            Log.e(TAG, "Immediate cleanup failed", e);
        }
    }
    

}
