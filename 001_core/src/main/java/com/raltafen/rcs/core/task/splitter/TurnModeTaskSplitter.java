/*
 * Cuts a task's route into consecutive sub-tasks by the turning mode of its edges. A leading run
 * of blind edges becomes its own MOVE piece, as do runs of oblique edges whose headings change
 * less than the rotate threshold and the edges before such a run. Whatever is left becomes a final
 * piece that keeps the original action and parameters. Each cut piece comes from the private
 * overload as a subRoute of the same route, with the ancestor and the route's actual start and
 * target.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.EdgeTurnModeEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该装饰器为通过边的转弯方式进行任务切割
 * 如果边上没有指定转弯信息则不切割
 */
public class TurnModeTaskSplitter extends NestedTaskSplitter {

	private static final Logger LOGGER = LoggerFactory.getLogger(TurnModeTaskSplitter.class);

	public TurnModeTaskSplitter(TaskSplitter nestedSplitter) {
		super(nestedSplitter);
	}

	@Override
	protected List<Splittable> doSplit(final Splittable splittable) throws TaskSplitException {
		final List<Splittable> ret = new ArrayList<>();
		final Splittable ancestor = getAncestor(splittable);
		final Route route = splittable.getRoute();
		final List<Edge> allEdges = route.getAllEdges();
		final Vertex actualStart = route.getActualStart();
		final Vertex actualTarget = route.getActualTarget();
		
		final Integer blindMode = EdgeTurnModeEnum.BLIND.getStatus();
		final Integer obliqueMode = EdgeTurnModeEnum.OBLIQUE.getStatus();
		
		final String amrId = getAmr(splittable).getId();

		// Index where the final remainder piece will begin; it moves forward each time a piece is
		// cut.
		int startIndex = 0;
		
		// 处理车头方向转向边的逻辑：车头方向需要转向
		if (allEdges.size() > 1) {
			// 获取边的转弯信息:如果未设置方式为直行
			Integer mode = allEdges.get(0).getEdgePo().getTurningMode() == null
					? EdgeTurnModeEnum.STRAIGHT.getStatus()
					: allEdges.get(0).getEdgePo().getTurningMode().intValue();
			// A route that opens with a blind edge cuts the blind run plus the first non-blind
			// edge (a null mode counts as non-blind) as one MOVE piece. If every edge is blind,
			// nothing is cut and startIndex stays 0.
			if (blindMode.equals(mode)) {
				for (Edge edge : allEdges) {
					if (!blindMode.equals(edge.getEdgePo().getTurningMode())) {
						doSplit(splittable, ancestor, startIndex, allEdges.indexOf(edge) + 1, ret);
						startIndex = allEdges.indexOf(edge);
						break;
					}
				}
			} else {
				// Otherwise later blind marks are rewritten to STRAIGHT in the EdgePo objects
				// themselves, so the oblique scan below and any later reader of these edges no
				// longer see them as blind.
				for (Edge edge : allEdges) {
					if (blindMode.equals(edge.getEdgePo().getTurningMode())) {
						edge.getEdgePo().setTurningMode(EdgeTurnModeEnum.STRAIGHT.getStatus());
					}
				}
			}
		
			// 处理斜线边
			for (int i = startIndex; i < allEdges.size(); i++) {
				Edge edge = allEdges.get(i);
				if (obliqueMode.equals(edge.getEdgePo().getTurningMode())) {
					// Cut the edges before this oblique run, ending with the oblique edge, unless
					// it is the first edge or follows an oblique or blind edge.
					if (i != 0 && !obliqueMode.equals(allEdges.get(i - 1).getEdgePo().getTurningMode()) 
							&& !blindMode.equals(allEdges.get(i - 1).getEdgePo().getTurningMode())) { // 当前斜向边不作为第一条被切割
						doSplit(splittable, ancestor, startIndex, i + 1, ret); // 通过当前的斜向边作为切割的最后一条边
					}
					int j;
					for (j = i + 1; j < allEdges.size(); j++) { // 逐条边遍历，如果都是斜向边，并且角度差小于预期角度，则连续为同一次切割
						double theta = allEdges.get(j).getNavigationAngle(amrId) - allEdges.get(j - 1).getNavigationAngle(amrId);
						// atan2(sin, cos) wraps the heading change into [-π, π]. For example,
						// headings of 350° and 10° give a theta of −340°, which wraps to 20°.
						double angle = Math.abs(Math.atan2(Math.sin(theta), Math.cos(theta)));
						boolean isContinue = obliqueMode.equals(allEdges.get(j).getEdgePo().getTurningMode())
								&& angle < Math.toRadians(ProgramConstant.ROTATE_ANGLE_THRESHOLD);
							
						if (!isContinue) {
							break;
						}
					}
					
					// When the run reaches route.size() - 1, the scan stops without cutting it, so
					// these edges stay in the final remainder piece.
					if (j == route.size() - 1) { // 当全部路径都是斜向边，不进行切割
						break;
					}
					doSplit(splittable, ancestor, i, j + 1, ret); // 斜向边单独作为一次切割
					
					startIndex = j;
					// Setting i = j - 1 and then applying the loop's i++ resumes the scan at j,
					// the edge that ended the run.
					i = j - 1; // 跳过遍历过的边
				}
				
			}
		}
		
		// 直线边，转向异常边等等
		Route splitRoute = route.subRoute(startIndex);
		splitRoute.setActualStart(actualStart);
		splitRoute.setActualTarget(actualTarget);
		LOGGER.info("amr[" + getAmr(splittable).getId() + "] : [TurnMode splitter] task split route = "
				+ splitRoute.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
		// The remainder keeps the original action and parameters, unlike the MOVE pieces cut
		// earlier.
		ret.add(new SplitTask(ancestor, splitRoute, splittable.getAction(), splittable.getActionParam()));
		return ret;
	}

	/**
	 * Cuts subRoute(i, j) of the original route into a MOVE piece with empty JSON parameters and
	 * the route's actual start and target, then appends it to ret, so pieces stay in the order
	 * they are cut.
	 */
	private void doSplit(final Splittable splittable, final Splittable ancestor, int i, int j, List<Splittable> ret) {
		Route route = splittable.getRoute();
		Route splitRoute1 = route.subRoute(i, j);
		splitRoute1.setActualStart(route.getActualStart());
		splitRoute1.setActualTarget(route.getActualTarget());
		LOGGER.info("amr[" + getAmr(splittable).getId() + "] : [TurnMode splitter] task split route = "
				+ splitRoute1.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
		ret.add(new SplitTask(ancestor, splitRoute1, TaskTypeEnum.MOVE.getStatus(), "{}"));
	}

}
