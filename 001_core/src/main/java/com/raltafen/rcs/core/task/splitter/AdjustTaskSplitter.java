/*
 * Splits a route into posture-adjust segments at sharp turns while the AMR carries material, then
 * ends with one segment that keeps the original action. doSplit slides a three-vertex window along
 * the route. At each turn of at least ADJUST_ANGLE it emits an ADJUST SplitTask from the last cut
 * up to the window's far vertex, then moves the cut to the turn vertex. Every segment keeps the
 * route's actual target. Without load the whole route becomes a single task.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Materials;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 调姿任务分割器，对AGV当前路线中角度不小于30°的拐点，插入姿态调整任务节点
 */
public class AdjustTaskSplitter extends NestedTaskSplitter {
	private static final Logger logger = LoggerFactory.getLogger(AdjustTaskSplitter.class);

    /** 将角度不小于30度的拐点视为需要调姿的角点 */
	private static final double ADJUST_ANGLE = Math.PI / 6;

	public AdjustTaskSplitter() {
		this(null);
	}

	public AdjustTaskSplitter(TaskSplitter nestedSplitter) {
		super(nestedSplitter);
	}

	protected List<Splittable> doSplit(Splittable splittable) {
		List<Splittable> ret = new ArrayList<>();
		Route route = splittable.getRoute();
		Vertex actualStart = route.getActualStart();
		Vertex actualTarget = route.getActualTarget();

		List<Vertex> allVertexes = route.getAllVertexes();

		// Every produced task is attached to the running-task ancestor, not to the splittable
		// itself, so nesting does not deepen with each splitter.
		Splittable parent = getAncestor(splittable);

		int index = 0;

		// 只有在有货情况下执行调姿分割
		if (checkLoad(splittable)) {
			// The bound size - 2 keeps i + 2 in range. A route with fewer than three vertices runs
			// no iterations and goes straight to the final segment.
			for (int i = 0; i < allVertexes.size() - 2; i++) {
				Vertex vertex1 = allVertexes.get(i);
				Vertex vertex2 = allVertexes.get(i + 1);
				Vertex vertex3 = allVertexes.get(i + 2);
				double angle = FlatUtils.getAngle(vertex1, vertex2, vertex3);
				// Example: for vertices A, B, C, D with a sharp turn at B (i = 0), the ADJUST
				// segment is subRoute(0, 2). index becomes 1, so the next segment starts at B, the
				// turn vertex.
				if (angle >= ADJUST_ANGLE) {
					Properties properties = new Properties();
					properties.put("angle", angle);

					Route route1 = splittable.getRoute().subRoute(index, i + 2);
					// Only the first segment keeps the route's own actual start. Later segments
					// start from the vertex at the previous cut.
					if (ret.size() == 0) {
						route1.setActualStart(actualStart);
					} else {
						Vertex vertex = allVertexes.get(index);
						route1.setActualStart(vertex);
					}
					route1.setActualTarget(actualTarget);

					logger.info("amr[" + getAmr(splittable).getId() + "] : [adjust splitter] task split route = "
							+ route1.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
					ret.add(new SplitTask(parent, route1, TaskTypeEnum.ADJUST.getStatus(), "{}", properties));
					index = i + 1;
				}
			}
		}

		// This is the remainder after the last cut. If no turn was found, index is still 0 and
		// this covers the whole route.
		Route route1 = splittable.getRoute().subRoute(index);

		if (ret.size() == 0) {
			route1.setActualStart(actualStart);
		} else {
			Vertex vertex = allVertexes.get(index);
			route1.setActualStart(vertex);
		}
		route1.setActualTarget(actualTarget);

		// The final segment carries the original action and its parameters, so any dock or load
		// step comes only after all adjustments.
		ret.add(new SplitTask(parent, route1, splittable.getAction(), splittable.getActionParam()));

		logger.info("amr[" + getAmr(splittable).getId() + "] : [adjust splitter] task split route = "
				+ route1.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));

		return ret;
	}

	/**
	 * Counts as loaded only when the AMR is known and reports a present, non-empty material list.
	 * A null AMR counts as empty.
	 */
	private boolean checkLoad(Splittable splittable) {
		AbstractAmr amr = getAmr(splittable);
		if (amr != null) {
			Materials materials = amr.getMaterials();
			return materials != null && materials.isPresent()
					&& materials.getMaterials().size() > 0;
		}
		return false;
	}
}
