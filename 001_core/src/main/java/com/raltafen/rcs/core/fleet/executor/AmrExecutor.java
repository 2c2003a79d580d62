/*
 * Single-thread scheduled executor whose thread factory remembers the thread it creates, so
 * inEventLoop can tell whether the caller is already running on this executor's worker.
 */
package com.raltafen.rcs.core.fleet.executor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AmrExecutor extends ScheduledThreadPoolExecutor {

    /**
     * Static, so names are numbered in one sequence across all executors (AmrExecutor-1,
     * AmrExecutor-2, ...), not per executor.
     */
    private static AtomicInteger id = new AtomicInteger(0);
    private OnlyOneThreadThreadFactory threadFactory = new OnlyOneThreadThreadFactory();

    public AmrExecutor() {
        super(1);
        setThreadFactory(threadFactory);
    }

    public boolean inEventLoop(){
        return Thread.currentThread()==threadFactory.thread;
    }

    //唯一一条工作线程
    static class OnlyOneThreadThreadFactory implements ThreadFactory {

        protected Thread thread;

        @Override
        public Thread newThread(Runnable r) {
            // Only the most recently created thread is kept, so if the pool replaces its worker,
            // inEventLoop compares against the new one.
            thread = new Thread(r);
            thread.setName("AmrExecutor-"+id.addAndGet(1));
            return thread;
        }
    }

}
