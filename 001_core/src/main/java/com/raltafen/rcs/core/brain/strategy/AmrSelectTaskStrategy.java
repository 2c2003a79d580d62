/*
 * AMR-side dispatch. Each effective AMR asks TaskChooser for a chain, and the proposals are
 * grouped by chain; each chain goes to the proposer with the smallest dispatch distance. An
 * assignment takes effect only when TaskMatcher accepts it and TaskChain.adoptedByAmr succeeds.
 * The AMR and the chain are then removed from the caller's lists, which this strategy changes in
 * place. When the assignment replaces a running chain, that chain is reset and the AMR is told to
 * cancel.
 */
package com.raltafen.rcs.core.brain.strategy;

import com.raltafen.rcs.core.base.enums.TaskDispatchStrategyEnum;
import com.raltafen.rcs.core.brain.DispatchInfo;
import com.raltafen.rcs.core.brain.DispatchUtil;
import com.raltafen.rcs.core.brain.chooser.TaskChooser;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.TaskManager;
import com.raltafen.rcs.core.task.TaskMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AmrSelectTaskStrategy implements TaskDispatchStrategy {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Resource
	TaskChooser taskChooser;

	@Resource
	private TaskMatcher taskMatcher;
	@Resource
	private TaskManager taskManager;

	@Override
	public TaskDispatchStrategyEnum dispatchType() {
		return TaskDispatchStrategyEnum.AMR_SELECT_TASK;
	}

	@Override
	public void doDispatch(List<AbstractAmr> amrList, List<TaskChain> taskChainList) {

		// loopNum is 1, so the body runs at most once.
		int loopNum = 1;
		for (int i = 0; i < loopNum; i++) {
			if (!checkDispatch(amrList, taskChainList)) {
				break;
			}
			List<DispatchInfo> dispatchInfoList = chooseTaskForAmr(amrList, taskChainList);
			if (!dispatchInfoList.isEmpty()) {
				List<String> dispatchAmrIds = dispatchInfoList.stream()
						.map(DispatchInfo::getAmrId).collect(Collectors.toList());
				// Every AMR that proposed a chain leaves amrList here, before assignment, so an
				// AMR that loses its chain to a closer one is not offered again in this call.
				amrList.removeIf(amr -> dispatchAmrIds.contains(amr.getId()));
				Map<Long, List<DispatchInfo>> infoGroupByTaskChainId = dispatchInfoList.stream()
						.collect(Collectors.groupingBy(DispatchInfo::getTaskChainId));
				infoGroupByTaskChainId.forEach((taskChainId, dispatchInfos) -> {
					List<String> infoStr = dispatchInfos.stream().map(DispatchInfo::toString).collect(Collectors.toList());
					logger.info("dispatchInfos group by taskChainId [{}] ", infoStr);
					DispatchInfo result = null;
					// Among AMRs proposing the same chain, the smallest dispatch distance wins and
					// ties keep the earlier proposal; distances 12, 8, 8 pick the second one.
					if (dispatchInfos.size() > 1) {
						double distance = -1;
						for (DispatchInfo dispatchInfo : dispatchInfos) {
							boolean closerDis = dispatchInfo.getDispatchDistance() < distance;
							if (distance == -1 || closerDis) {
								distance = dispatchInfo.getDispatchDistance();
								result = dispatchInfo;
							}
						}
					} else {
						result = dispatchInfos.get(0);
					}

					doDispatch(result, amrList, taskChainList);
				});
			}
		}
	}

	private List<DispatchInfo> chooseTaskForAmr(List<AbstractAmr> amrList, List<TaskChain> taskChainList) {
		List<DispatchInfo> dispatchInfos = new ArrayList<>();
		ArrayList<AbstractAmr> unEffectiveList = new ArrayList<>();
		for (AbstractAmr amr : amrList) {
			if (taskChainList.isEmpty()) {
				break;
			}
			if (DispatchUtil.effective(amr)) {
				DispatchInfo dispatchInfo = taskChooser.chooseTaskForAmr(amr, taskChainList);
				dispatchInfo.setAmr(amr);
				// Proposals without a chain are dropped.
				if (null != dispatchInfo.getTaskChain()) {
					dispatchInfos.add(dispatchInfo);
				}
			} else {
				logger.info("amr [{}] is not effective",amr.getId());
				unEffectiveList.add(amr);
			}
		}
		// Ineffective AMRs are also removed from the caller's list.
		amrList.removeAll(unEffectiveList);
		return dispatchInfos;
	}

	private void doDispatch(DispatchInfo dispatchInfo, List<AbstractAmr> amrList, List<TaskChain> taskChainList) {
		AbstractAmr amr = dispatchInfo.getAmr();
		TaskChain taskChain = dispatchInfo.getTaskChain();
		boolean candidate = dispatchInfo.isCandidate();
		boolean replace = dispatchInfo.isReplace();
		// If matching or adoption fails, nothing changes here, though the AMR has already left
		// amrList.
		if (doDispatch(taskChain, amr, candidate)) {
			// Only a plain assignment sets the AMR's chain here; candidate and replace assignments
			// leave it unchanged.
			if (!candidate && !replace) {
				amr.setTaskChain(taskChain);
			}
			// A replace does not overwrite the AMR's chain, so getTaskChain still returns the
			// chain being replaced, and that chain is reset before the AMR is flagged and told to
			// cancel.
			if (replace) {
				// 释放当前amr正在执行的任务链通知AT取消等操作
				taskManager.resetTaskChain(amr.getTaskChain().getTaskChainPo().getId());
				amr.setFlTaskReplacing();
				amr.cancelOn(true);
			}
			amrList.remove(amr);
			taskChainList.remove(taskChain);
			logger.info("area [{}] : success dispatch taskChain [{}] for amr [{}], candidate [{}], replace [{}]", amr.getAreaId(), taskChain.getTaskChainPo().getId(), amr.getAmrLogInfo(), candidate, replace);
		}
	}

	private boolean doDispatch(TaskChain taskChain, AbstractAmr amr, boolean candidate) {
		if (taskChain != null && amr != null) {
			// adoptedByAmr is called only after the matcher accepts the pair.
			return taskMatcher.match(taskChain, amr) && taskChain.adoptedByAmr(amr, candidate, false);
		}
		return false;
	}

	private boolean checkDispatch(List<AbstractAmr> amrList, List<TaskChain> taskChainList) {
		return !amrList.isEmpty() && !taskChainList.isEmpty();
	}

	private TaskChain getTaskChainById(List<TaskChain> taskChainList, Long taskChainId) {
		for (TaskChain taskChain : taskChainList) {
			if (taskChainId.equals(taskChain.getTaskChainPo().getId())) {
				return taskChain;
			}
		}
		return null;
	}
}
