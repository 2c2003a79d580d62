/*
 * Holds one proposed pairing of an AMR with a task chain, with the estimated distance of the
 * dispatch and flags marking it as a candidate or a replacement.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.TaskChain;

public class DispatchInfo {
    private AbstractAmr amr;
    private TaskChain taskChain;
    /**
     * 派单预计距离
     */
    private Double dispatchDistance;
    /**
     * 此次分派为候选任务
     */
    private boolean candidate;
    /**
     * 此次分派为替换任务
     */
    private boolean replace;

    public DispatchInfo() {
    }

    /**
     * Both flags start as false; candidate and replace are set only through their setters.
     */
    public DispatchInfo(AbstractAmr amr, TaskChain taskChain, Double dispatchDistance) {
        this.amr = amr;
        this.taskChain = taskChain;
        this.dispatchDistance = dispatchDistance;
    }

    /**
     * Reads the id through the chain's persisted record, so taskChain must be set before this is
     * called.
     */
    public Long getTaskChainId() {
        return taskChain.getTaskChainPo().getId();
    }

    /**
     * Requires amr to be set, like getTaskChainId.
     */
    public String getAmrId() {
        return amr.getId();
    }

    public AbstractAmr getAmr() {
        return amr;
    }

    public void setAmr(AbstractAmr amr) {
        this.amr = amr;
    }

    public TaskChain getTaskChain() {
        return taskChain;
    }

    public void setTaskChain(TaskChain taskChain) {
        this.taskChain = taskChain;
    }

    public Double getDispatchDistance() {
        return dispatchDistance;
    }

    public void setDispatchDistance(Double dispatchDistance) {
        this.dispatchDistance = dispatchDistance;
    }

    public boolean isCandidate() {
        return candidate;
    }

    public void setCandidate(boolean candidate) {
        this.candidate = candidate;
    }

    public boolean isReplace() {
        return replace;
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    @Override
    public String toString() {
        // Prints only the AMR and chain ids and guards each against null, so it is safe on a
        // partly filled instance.
        return "DispatchInfo{" +
                "amr=" + (null != amr?amr.getId():null) +
                ", taskChain=" + (null != taskChain?taskChain.getTaskChainPo().getId():null) +
                ", dispatchDistance=" + (null != dispatchDistance?dispatchDistance:null) +
                ", candidate=" + candidate +
                ", replace=" + replace +
                '}';
    }
}
