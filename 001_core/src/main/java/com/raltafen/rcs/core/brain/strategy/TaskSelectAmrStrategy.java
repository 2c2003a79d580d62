/*
 * Chain-side dispatch. Chains are taken in list order, and each effective chain asks AmrChooser
 * for the best AMR from the remaining list. A chosen AMR is confirmed with TaskMatcher and
 * adoptedByAmr, then removed from the list, so earlier chains get first pick.
 */
package com.raltafen.rcs.core.brain.strategy;

import com.raltafen.rcs.core.base.enums.TaskDispatchStrategyEnum;
import com.raltafen.rcs.core.brain.DispatchInfo;
import com.raltafen.rcs.core.brain.chooser.AmrChooser;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.TaskManager;
import com.raltafen.rcs.core.task.TaskMatcher;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TaskSelectAmrStrategy implements TaskDispatchStrategy {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Resource
	private AmrChooser amrChooser;

	@Resource
	private TaskMatcher taskMatcher;
	@Resource
	private TaskManager taskManager;

	@Override
	public TaskDispatchStrategyEnum dispatchType() {
		return TaskDispatchStrategyEnum.TASK_SELECT_AMR;
	}

	@Override
	public void doDispatch(List<AbstractAmr> amrList, List<TaskChain> taskChainList) {
		for (TaskChain taskChain : taskChainList) {
			if (amrList.isEmpty()) {
				break;
			}
			if (taskChain.effective()) {
				// TimeAndRouteDistanceFactorAmrChooser also removes ineffective AMRs from amrList
				// in place.
				DispatchInfo dispatchInfo = amrChooser.chooseAmrForTaskChain(taskChain, amrList);
				AbstractAmr amr = dispatchInfo.getAmr();
				if (amr != null) {
					boolean candidate = dispatchInfo.isCandidate();
					boolean replace = dispatchInfo.isReplace();
					if (doDispatch(taskChain, amr, candidate)) {
						if (!candidate&&!replace) {
							amr.setTaskChain(taskChain);
						}
						// Replace handling matches the AMR-side strategy: the old chain is still
						// on the AMR and is reset before the cancel.
						if (replace) {
							// 释放当前amr正在执行的任务链通知AT取消等操作
							taskManager.resetTaskChain(amr.getTaskChain().getTaskChainPo().getId());
							amr.setFlTaskReplacing();
							amr.cancelOn(true);
						}
						// Removing the AMR keeps later chains in this loop from choosing it.
						amrList.remove(amr);
						logger.info("area [{}] : success dispatch amr [{}] for taskChain [{}], candidate [{}], replace [{}]", amr.getAreaId(), amr.getAmrLogInfo(), taskChain.getTaskChainPo().getId(), candidate, replace);
					}
				}
			}
		}
	}

	private boolean doDispatch(TaskChain taskChain, AbstractAmr amr, boolean candidate) {
		// effective is checked again, so a chain that lost effect during choosing is not adopted.
		if (taskChain != null && taskChain.effective() && amr != null) {
			return taskMatcher.match(taskChain, amr) && taskChain.adoptedByAmr(amr, candidate, false);
		}
		return false;
	}
}
