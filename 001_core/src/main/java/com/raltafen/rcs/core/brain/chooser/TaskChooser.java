package com.raltafen.rcs.core.brain.chooser;

import com.raltafen.rcs.core.brain.DispatchInfo;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.TaskChain;

import java.util.List;

/**
 * Picks at most one task chain for a given amr from the supplied list.
 */
public interface TaskChooser {

    /**
     * 选择策略
     *
     * @param amr 小车
     * @param taskChains 任务链集合
     * @return {@code DispatchInfo}
     */
    DispatchInfo chooseTaskForAmr(AbstractAmr amr, List<TaskChain> taskChains);

}
