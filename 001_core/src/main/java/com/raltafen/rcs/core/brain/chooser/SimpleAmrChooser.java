/*
 * Implements AmrChooser without choosing anything: every call returns null whatever the chain or
 * list, and the injected route calculator is not read.
 */
package com.raltafen.rcs.core.brain.chooser;

import com.raltafen.rcs.core.brain.DispatchInfo;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.task.TaskChain;

import java.util.List;

import javax.annotation.Resource;

public class SimpleAmrChooser implements AmrChooser{


    @Resource
    RouteCalculator routeCalculator;

    /**
     * 当前未选择任何车，始终返回 null
     *
     * @param taskChain   任务链
     * @param idleAmrList 待选车集合
     * @return {@code DispatchInfo}
     */
    @Override
    public DispatchInfo chooseAmrForTaskChain(TaskChain taskChain, List<AbstractAmr> idleAmrList) {
        // Callers receive null, not an empty DispatchInfo.
        return null;
    }
}
