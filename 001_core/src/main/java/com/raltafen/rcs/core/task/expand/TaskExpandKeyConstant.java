/*
 * Shared string keys for task expand data. FINISH_PAUSE_KEY has the same text as the key
 * FinishPauseTaskExpand registers under, so the two refer to the same entry.
 */
package com.raltafen.rcs.core.task.expand;

public class TaskExpandKeyConstant {
    /**
     * 任务完成前暂停，等待放行
     */
    public static final String FINISH_PAUSE_KEY = "finish-pause";


    /**
     * 任务组
     */
    public static final String EXTEND_GROUP = "extendGroup";

    public static final String EXTEND_PRIORITY = "extendPriority";


    /**
     * 期望相邻任务点位
     */
    public static final String EXPECT_NEXT_TASK_POINT = "expectNextTaskPoint";

    /**
     * 设备内部释放
     */
    public static final String EQUIPMENT_INSIDE_RELEASE = "equipmentInsideRelease";

    /**
     * 设备释放后置触发执行器
     */
    public static final String EQUIPMENT_RELEASE_POST_PROCESSOR = "equipmentReleasePostProcessor";
}
