/*
 * Hands out executors round-robin from a fixed array of nums slots and creates each one lazily on
 * first pick; choose is synchronized so idx and slot creation stay consistent across threads.
 */
package com.raltafen.rcs.core.brain.executor;

public class AmrDispatchExecutorGroup {

    private final AmrDispatchExecutor[] executors;

    private int idx;

    public AmrDispatchExecutorGroup(int nums) {
        executors = new AmrDispatchExecutor[nums];
        idx = 0;
    }

    public synchronized AmrDispatchExecutor choose() {
        AmrDispatchExecutor ret = executors[idx];
        if (ret == null) {
            ret = executors[idx] = new AmrDispatchExecutor();
        }
        if (++idx >= executors.length) {
            idx = 0;
        }
        return ret;
    }
}
