package com.raltafen.rcs.core.task.define;

/**
 * 任务的定义接口
 */
public interface TaskDefine {

    /**
     * 检测是否为对接任务
     *
     * @return 是否为对接任务
     */
    boolean isDockingTask();

    /**
     * 检测任务是否需要旋转
     *
     * @return 是否需要旋转
     */
    boolean shouldRotate();

    /**
     * Exactness flag. The move definition always answers false here.
     */
    boolean isExact();
}
