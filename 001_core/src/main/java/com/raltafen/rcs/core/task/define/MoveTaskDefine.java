/*
 * Move tasks give constant answers: they report as docking tasks, never rotate, and are not exact.
 */
package com.raltafen.rcs.core.task.define;

/**
 * 移动任务定义
 */
public class MoveTaskDefine implements TaskDefine{


    /**
     * 检测是否为对接任务
     *
     * @return 是否为对接任务
     */
    @Override
    public boolean isDockingTask() {
        return true;
    }

    /**
     * 检测任务是否需要旋转
     *
     * @return 是否需要旋转
     */
    @Override
    public boolean shouldRotate() {
        return false;
    }

    @Override
    public boolean isExact() {
        return false;
    }
}
