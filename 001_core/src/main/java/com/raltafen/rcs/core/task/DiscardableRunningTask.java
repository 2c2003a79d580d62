/*
 * Running task that can end early once its AMR holds a task chain or the discard flag is set.
 * While it is being discarded, it stops asking for traffic resources on the task report it is
 * waiting out. Cancel and skip never spread to following tasks or the whole chain.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.router.RouteCalculator;

/**
 * 可安全抛弃的任务：当AMR已有任务链或被设置为应抛弃时，任务可提前完成，并限制交通资源的申请。
 */
public class DiscardableRunningTask extends RunningTask {

    /**
     * 是否应当被抛弃执行
     */
    private boolean shouldDiscard = false;

    public DiscardableRunningTask(Task task, AbstractAmr amr, RouteCalculator routeCalculator) throws RouteCalculateException {
        super(task, amr, routeCalculator);
    }

    @Override
    public boolean isDiscardable() {
        return true;
    }

    @Override
    public void cancel(boolean cancelFollow, boolean noticeAmr, boolean stopInPoint) {
        // 不取消后续任务
        super.cancel(false, noticeAmr, stopInPoint);
    }

    @Override
    public void skipTask() {
        super.skipTask();
    }

    @Override
    public void skipTaskChain() {
        // 只跳过当前任务，不跳过整个任务链
        super.skipTask();
    }

    @Override
    public boolean needAdvanceFinish(String lastTaskId, int taskState) {
        // Example: discarding, stored lastTaskId "A", report "A" with a nonzero state gives true.
        // A report of "B" gives false, because the AMR has moved on to another task.
        return shouldDiscard() && (this.lastTaskId == null || this.lastTaskId.equals(lastTaskId)) && taskState != 0;
    }

    /**
     * Either condition is enough: the AMR already has a task chain, or setShouldDiscard(true) was
     * called.
     */
    private boolean shouldDiscard() {
        return this.getAmr().getTaskChain() != null || this.shouldDiscard;
    }

    /**
     * 如果任务应该被放弃执行，则只有上报的任务与当前任务不同且状态不为0时才申请
     * 如果任务没有被设置为抛弃则让父逻辑处理
     * @return  任务是否应该申请交通资源
     */
    private boolean shouldApplyResources(String lastTaskId, int taskState) {
        // Outside discard mode this defers to the parent. In discard mode it is the mirror of
        // needAdvanceFinish: it needs a stored id that differs from the report, with a nonzero
        // state.
        return !shouldDiscard() || (shouldDiscard() && this.lastTaskId != null && !this.lastTaskId.equals(lastTaskId) && taskState != 0);
    }

    @Override
    public boolean allowedToApplyResources(String lastTaskId, int taskState) {
        // Both this class's rule and the parent's rule must allow the request.
        return shouldApplyResources(lastTaskId, taskState) && super.allowedToApplyResources(lastTaskId, taskState);
    }

    public void setShouldDiscard(boolean shouldDiscard) {
        this.shouldDiscard = shouldDiscard;
    }
}
