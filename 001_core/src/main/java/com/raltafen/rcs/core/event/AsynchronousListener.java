/*
 * Base for listeners that run their work on their own thread pool. listener() queues one run of
 * doListener() and returns at once. The pool makes its threads through newThread(), which names
 * each one from getName() and a running count.
 */
package com.raltafen.rcs.core.event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步监听者
 *
 */
public abstract class AsynchronousListener<T> implements Listener<T>, ThreadFactory {

    public static final String THREAD_NAME_STRING = "Listener-[%s]-[%s]";

    private final AtomicInteger threadNumber = new AtomicInteger(0);

    private final ExecutorService executorService;

    public AsynchronousListener(int threadNum) {
        // The queue has no bound, so execute never refuses a run for lack of space; runs wait
        // until a pool thread is free.
        executorService = new ThreadPoolExecutor(threadNum, threadNum,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                this);
    }

    public AsynchronousListener(int corePoolSize, int maximumPoolSize) {
        executorService = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                this);
    }

    @Override
    public void listener(RCSEvent<T> rcsEvent) {
        // doListener() takes no argument, so the queued run gets no data from rcsEvent. Each call
        // queues exactly one run.
        executorService.execute(this::doListener);
    }

    protected abstract String getName();

    /**
     * 实际执行的方法
     */
    protected abstract void doListener();


    @Override
    public Thread newThread(Runnable runnable) {
        // The counter starts at 0 and addAndGet increments before it returns, so the first thread
        // of a listener named "x" is "Listener-[x]-[1]".
        String format = String.format(THREAD_NAME_STRING, getName(), threadNumber.addAndGet(1));
        return new Thread(runnable, format);
    }
}
