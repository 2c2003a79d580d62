package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.task.Splittable;

import java.util.List;

/**
 * Implementations return the tasks that replace the given one.
 */
public interface TaskSplitter {
    /**
     * 拆分任务
     * @param splittable 要拆分的父任务
     * @return 拆分后的任务
     * @throws TaskSplitException 任务拆分异常
     */
    List<Splittable> split(Splittable splittable) throws TaskSplitException;
}
