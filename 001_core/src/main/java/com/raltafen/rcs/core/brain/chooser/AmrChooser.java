package com.raltafen.rcs.core.brain.chooser;

import com.raltafen.rcs.core.brain.DispatchInfo;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.TaskChain;

import java.util.List;

/**
 * Picks one amr for a given task chain from the supplied candidates.
 */
public interface AmrChooser {
    /**
     * 选择最适合执行该任务链的车
     * @param taskChain 任务链
     * @param idleAmrList 待选车集合
     * @return {@code DispatchInfo}
     */
    DispatchInfo chooseAmrForTaskChain(TaskChain taskChain, List<AbstractAmr> idleAmrList);

}
