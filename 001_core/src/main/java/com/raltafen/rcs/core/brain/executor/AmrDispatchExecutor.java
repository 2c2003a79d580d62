/*
 * A single-thread pool whose queue holds one waiting job. While the thread is busy,
 * DiscardOldestPolicy drops the queued job for a newer one, so only the latest pending job
 * survives. inEventLoop reports whether the caller runs on the thread the factory created last.
 */
package com.raltafen.rcs.core.brain.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AmrDispatchExecutor extends ThreadPoolExecutor {
    /**
     * Shared by all instances, so thread names stay unique across pools.
     */
    private final static AtomicInteger ID = new AtomicInteger(0);
    private final OnlyOneThreadThreadFactory threadFactory = new OnlyOneThreadThreadFactory();

    public AmrDispatchExecutor() {
        super(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(1), new DiscardOldestPolicy());
        setThreadFactory(threadFactory);
    }

    public boolean inEventLoop() {
        return Thread.currentThread() == threadFactory.thread;
    }


    static class OnlyOneThreadThreadFactory implements ThreadFactory {

        protected Thread thread;

        @Override
        public Thread newThread(Runnable r) {
            thread = new Thread(r);
            thread.setName("AmrDispatch-" + ID.addAndGet(1));
            return thread;
        }
    }

}
