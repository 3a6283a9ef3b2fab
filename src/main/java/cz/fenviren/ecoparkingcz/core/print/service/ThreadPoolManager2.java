/*
 * Process-wide holder of one fixed-size executor; work is submitted through executeTask on
 * whichever instance is current.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager2 {

    private static ThreadPoolManager2 manager = new ThreadPoolManager2();
    private ExecutorService service;

    private ThreadPoolManager2() {
        // The pool holds 20 threads per available processor, for example 80 on a four-core device.
        service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 20);
    }

    public static ThreadPoolManager2 getInstance() {
        return manager;
    }

    /**
     * The flag is not read, so any call shuts the current executor down and installs a new
     * instance. Queued tasks still finish, but code holding the old instance gets
     * RejectedExecutionException from executeTask.
     */
    public static ThreadPoolManager2 getInstance(boolean recreate) {
        manager.service.shutdown();
        manager = new ThreadPoolManager2();
        return manager;
    }

    public void executeTask(Runnable task) {
        service.execute(task);
    }
}
