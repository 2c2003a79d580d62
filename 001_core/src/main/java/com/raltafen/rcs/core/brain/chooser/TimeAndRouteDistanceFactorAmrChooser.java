/*
 * Chooses one AMR for a task chain. chooseAmrForTaskChain first prunes the given list in place to
 * the AMRs DispatchUtil.effective accepts, then keeps those TaskMatcher matches.
 * doChooseAmrForTaskChain then measures each AMR's route from its coordinate to the end point of
 * the chain's first task, adding the unpassed length of any undiscardable running task. An AMR is
 * eligible only when that distance fits a limit that grows with the chain's age, or when the
 * chain's priority reaches the high-priority threshold. The returned DispatchInfo holds the
 * winner, or null, with its replace and candidate flags.
 */
package com.raltafen.rcs.core.brain.chooser;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.brain.DispatchInfo;
import com.raltafen.rcs.core.brain.DispatchUtil;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.TaskMatcher;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.utils.TaskUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TimeAndRouteDistanceFactorAmrChooser extends AbstractChooser implements AmrChooser {


	@Resource
	private Graph graph;

	@Resource
	private TaskMatcher taskMatcher;

	@Resource
	RouteCalculator routeCalculator;

	private final static Logger logger = LoggerFactory.getLogger(TimeAndRouteDistanceFactorAmrChooser.class);

	@Override
	public DispatchInfo chooseAmrForTaskChain(TaskChain taskChain, List<AbstractAmr> idleAmrList) {
		// The list passed in is shrunk by removeIf, while the reassigned local refers to a new,
		// matcher-filtered list; the caller sees the first change but not the second.
		idleAmrList = chooseSuitableAmr(taskChain, idleAmrList);
		List<String> amrMatchTask = idleAmrList.stream().map(AbstractAmr::getId).collect(Collectors.toList());
		logger.info("amr ids match task chain [{}] ==>> [{}}", taskChain.getTaskChainPo().getId(), amrMatchTask);
		DispatchInfo dispatchInfo = doChooseAmrForTaskChain(taskChain, idleAmrList);
		if (dispatchInfo.getAmr() == null) {
			logger.debug("taskChain [" + taskChain.getTaskChainPo().getId() + "] no suitable amr in range！");
		}
		return dispatchInfo;
	}

	private List<AbstractAmr> chooseSuitableAmr(TaskChain taskChain, List<AbstractAmr> idleAmrList) {
		idleAmrList.removeIf(amr -> !DispatchUtil.effective(amr));
		return getMatchAmr(taskChain, idleAmrList);
	}

	/**
	 * Seconds since the chain was created, times TASK_DISPATCH_TIME_FACTOR, so the allowed
	 * distance starts at 0 and grows while the chain waits; with a factor of 2, a chain that is 30
	 * s old accepts routes up to 60.
	 */
	private double distanceThreshold(TaskChainPo po) {
		return ((System.currentTimeMillis() - po.getCreateTime().getTime()) / 1000.0) * ProgramConstant.TASK_DISPATCH_TIME_FACTOR;
	}

	private List<AbstractAmr> getMatchAmr(TaskChain taskChain, List<AbstractAmr> idleAmrList) {
		return idleAmrList.stream().filter(e -> taskMatcher.match(taskChain, e)).collect(Collectors.toList());
	}

	private DispatchInfo doChooseAmrForTaskChain(TaskChain taskChain, List<AbstractAmr> amrList) {
		TaskPo taskPo = taskChain.getFirstTaskPo();
		VertexPo endPoint = graph.getTopologyMap(taskPo.getMapId()).getVertex(taskPo.getEndPointCode()).getVertexPo();
		DispatchInfo dispatchInfo = new DispatchInfo();
		AbstractAmr useToAmr = null;
		int currentPriority = taskChain.getTaskChainPo().getPriority();
		if (endPoint != null) {
			// -1 marks that no AMR has been chosen yet.
			double min = -1;
			for (AbstractAmr amr : amrList) {
				boolean candidate = candidateAble(amr);
				boolean emptyAble = !LoadStatusEnum.FULL.equals(amr.getLoadStatus());
				// An AMR without a chain gets priority -1, so any non-negative chain priority
				// counts as higher than its current one.
				int prePriority = amr.getTaskChain() != null ? amr.getTaskChain().getTaskChainPo().getPriority() : -1;
				Coordinate coordinate = getCoordinate(amr);
				double totalDis;
				if (coordinate != null) {
					double unPassedLength = 0;
					try {
						// For an AMR still busy with an undiscardable task, a candidate's load
						// state is taken from its running task, and that task's remaining length
						// is added to the route distance.
						if (DispatchUtil.withUndiscardableTask(amr)) {
							logger.info("amr [{}] is with undiscardable task", amr.getId());
							emptyAble = candidate ? emptyCheck(amr, emptyAble) : emptyAble;
							unPassedLength = getUnPassedLength(amr);
						}
						// A loaded AMR cannot take a chain whose first task loads.
						if (!emptyAble && TaskUtil.isLoadFirstTaskChain(taskChain)) {
							logger.info("amr [{}] is full load status, can't dispatch load task.", amr.getId());
							continue;
						}
						// The waiting check is skipped when the AMR already stands at the first
						// task's end point.
						if (!Objects.equals(coordinate.getLocation(), taskChain.getFirstTaskPo().getEndPointCode())
								&& DispatchUtil.needWaiting(amr, coordinate.calculateDistance(endPoint))) {
							logger.info("amr [{}] is in waiting time, can't dispatch task.", amr.getId());
							continue;
						}
						totalDis = routeCalculator.route(amr.getId(), amr.getAreaId(), amr.getMapId(), coordinate,
								endPoint.getMapId(), endPoint.getCode(), emptyAble).getTotalLength();
					} catch (Exception e) {
						logger.warn("amr [{}] may dispatch failed caused by [{}] this time", amr.getId(), e.getMessage());
						continue;
					}
					totalDis += unPassedLength;
					boolean replaceable = replaceable(amr, totalDis, currentPriority);
					if (withTaskChainAndNotReplaceOrCandidate(amr, replaceable, candidate)) {
						logger.warn("amr [{}] can't dispatch task chain [{}]!", amr.getId(), taskChain.getTaskChainPo().getId());
						continue;
					}
					if ((totalDis <= distanceThreshold(taskChain.getTaskChainPo())) || withHighPriority(taskChain)) {
						// A later AMR wins when it is the first in range, or when it is closer
						// and its current chain has equal or lower priority.
						boolean suitable = min == -1 || totalDis < min && (currentPriority == prePriority || currentPriority > prePriority);
						// A replaceable AMR wins even when it is farther than the current best,
						// and it resets min to its own distance; the flags always come from the
						// latest winner.
						if (replaceable || suitable) {
							min = totalDis;
							useToAmr = amr;
							dispatchInfo.setReplace(replaceable);
							dispatchInfo.setCandidate(candidate);
						} else {
							continue;
						}
						logger.info("amr [{}] runningTask [{}], taskChain [{}]", amr.getId(), amr.getRunningTask() == null ? null : amr.getRunningTask().getId(),
								amr.getTaskChain() == null ? null : amr.getTaskChain().getTaskChainPo().getId());
						logger.info("amr [{}] maybe dispatch taskChain [{}], currentPriority [{}], totalDis [{}]", amr.getId(), taskChain.getTaskChainPo().getId(), currentPriority, totalDis);
						logger.info("amr [{}] , replaceable [{}] , candidate [{}]", amr.getId(), replaceable, candidate);
					}
				} else {
					logger.warn("amr [" + amr.getId() + "] coordinate is null!");
				}
			}
		} else {
			logger.info("task source vertex not exist！");
		}
		// Stays null when no AMR passed every check or when the end point was missing.
		dispatchInfo.setAmr(useToAmr);
		return dispatchInfo;
	}

	/**
	 * Chains at or above the priority threshold bypass the age-based distance limit.
	 */
	private boolean withHighPriority(TaskChain taskChain) {
		return taskChain.getTaskChainPo().getPriority() >= ProgramConstant.TASK_DISPATCH_PRIORITY_THRESHOLD;
	}

	/**
	 * An unload task allows the AMR to take a load chain and a load task forbids it; any other
	 * task keeps the caller's value, and a task that passes both checks ends false.
	 */
	private boolean emptyCheck(AbstractAmr amr, boolean emptyAble) {
		if (TaskUtil.isUnloadTask(amr.getRunningTask().getTask())) {
			emptyAble = true;
		}
		if (TaskUtil.isLoadTask(amr.getRunningTask().getTask())) {
			emptyAble = false;
		}
		return emptyAble;
	}

	/**
	 * Only candidate-able AMRs add a remaining length, and a docking task adds a fixed 20 on top
	 * of it.
	 */
	private double getUnPassedLength(AbstractAmr amr) throws RouteCalculateException {
		double unPassedLength = 0.0;
		RunningTask runningTask = amr.getRunningTask();
		if (candidateAble(amr)) {
			unPassedLength = runningTask.getUnPassedLength();
			if (runningTask.getTaskDefine().isDockingTask()) {
				unPassedLength = unPassedLength + 20;
			}
		}
		return unPassedLength;
	}
}
