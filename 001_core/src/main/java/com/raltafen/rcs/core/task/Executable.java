package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.define.TaskDefine;

/**
 * Can be definite by TaskDefine
 */
public interface Executable {
    /**
     * get task define
     */
    public TaskDefine getTaskDefine();

    Route getRoute();
}
