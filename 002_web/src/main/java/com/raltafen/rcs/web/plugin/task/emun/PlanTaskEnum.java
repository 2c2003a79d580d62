package com.raltafen.rcs.web.plugin.task.emun;

/**
 * 计划任务状态; a new plan keeps the column default 0 (未开始) until its first execution is made.
 */
public enum PlanTaskEnum {

    /** 运行中 */
    RUNNING(1),

    /** 已结束 */
    NED(2),
    ;

    private int status;

    PlanTaskEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
