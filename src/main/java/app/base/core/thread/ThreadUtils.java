/*
 * Holds one lazily created cached thread pool behind a synchronized accessor. execute and every
 * alias lead to the same submit. shutdown drops the reference, so the next submit builds a fresh
 * pool.
 */
package app.base.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the main thread on one shared pool; results go back to the main thread through a
 * WeakHandler or Activity.runOnUiThread. After shutdown the next task starts a new pool.
 */
public class ThreadUtils {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static ExecutorService pool;

    private static synchronized ExecutorService pool() {
        if (pool == null || pool.isShutdown()) {
            // Daemon threads do not keep the process alive. COUNT is never reset, so thread names
            // keep rising across rebuilt pools: app-bg-1, app-bg-2 and so on.
            ThreadFactory factory = r -> {
                Thread t = new Thread(r, "app-bg-" + COUNT.incrementAndGet());
                t.setDaemon(true);
                return t;
            };
            // A cached pool reuses idle threads and creates new ones without limit, so tasks run
            // at once instead of queueing.
            pool = Executors.newCachedThreadPool(factory);
        }
        return pool;
    }

    public static void execute(Runnable task) {
        // A null task is ignored rather than handed to the executor.
        if (task != null) {
            pool().execute(task);
        }
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static void runOnBackground(Runnable task) {
        execute(task);
    }

    public static void runTask(Runnable task) {
        execute(task);
    }

    public static void runAsync(Runnable task) {
        execute(task);
    }

    public static void run(Runnable task) {
        execute(task);
    }

    /**
     * Lets running tasks finish but takes no new ones on this pool.
     */
    public static synchronized void shutdown() {
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
    }
}
