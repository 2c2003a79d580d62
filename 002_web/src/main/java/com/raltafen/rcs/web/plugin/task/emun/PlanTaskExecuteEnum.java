/*
 * Lists the two execution statuses with their stored integers: 0 waiting, 1 finished.
 */
package com.raltafen.rcs.web.plugin.task.emun;

/**
 * 计划任务执行状态
 */
public enum PlanTaskExecuteEnum {

    /** 待执行 */
    WAIT_RUNNING(0),

    /** 执行结束 */
    RUNNING_NED(1),
    ;

    private int status;

    PlanTaskExecuteEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
