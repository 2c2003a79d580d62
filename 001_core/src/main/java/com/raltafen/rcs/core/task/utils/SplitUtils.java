/*
 * Static helpers that the split logic uses to classify tasks and edges. Action codes are grouped
 * into docking, load, unload, charge, rotate and move checks, and edges are tested for arcs, short
 * distances and general point mode. JSON action parameters are read for force theta, roller
 * direction and shelf adjustment, and candidate shelf headings are derived from a shelf posture.
 * Several helpers climb from a split piece to its ancestor RunningTask through getAncestor, which
 * the TaskDefine from searchTaskDefine, isLastVertex and isSingleEdgeTask rely on.
 */
package com.raltafen.rcs.core.task.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.enums.EdgeTurnModeEnum;
import com.raltafen.rcs.core.base.enums.NavigationModeEnum;
import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.base.enums.ShelfPostureEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.Nestable;
import com.raltafen.rcs.core.task.ReassignTask;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.Splittable;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.define.TaskDefine;
import com.raltafen.rcs.core.utils.FakeUtils;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplitUtils {

    private static final Logger logger = LoggerFactory.getLogger(SplitUtils.class);

    public static TaskDefine searchTaskDefine(Splittable splittable) {
        // The action is read once here, so isDockingTask answers for the action at creation time.
        // isExact re-reads the ancestor on every call.
        final int action = splittable.getAction();
        return new TaskDefine() {
            @Override
            public boolean isDockingTask() {
                return isDockTask(action);
            }

            @Override
            public boolean shouldRotate() {
                return false;
            }
            
            @Override
			public boolean isExact() {
            	// A piece whose ancestor RunningTask holds a ReassignTask is reported as not
            	// exact. Any other ancestor, including none, counts as exact.
            	Splittable ancestor = getAncestor(splittable);
				if (ancestor instanceof RunningTask) {
					Task task = ((RunningTask) ancestor).getTask();
					if (task instanceof ReassignTask) {
						return false;
					}
				}
            	return true;
			}
        };
    }

    /**
     * Walks up parent links. A Nestable recurses into its parent, a RunningTask is its own
     * ancestor, and anything else, or a null at any level, yields null. Nestable is tested first,
     * so an object that is both keeps climbing.
     */
    protected static Splittable getAncestor(Splittable splittable) {
        if (splittable == null) {
            return null;
        }

        Splittable ancestor= null;
        if (splittable instanceof Nestable) {
            Nestable nestable = (Nestable) splittable;
            // The parent must be a Splittable or null, or this cast throws ClassCastException.
            Splittable parent = (Splittable) nestable.getParent();
            ancestor = getAncestor(parent);
        } else if (splittable instanceof RunningTask) {
        	ancestor = splittable;
        }
        return ancestor;
    }

    /**
     * Docking actions are charge, dock and the plain and high load/unload. Direct load/unload are
     * not in this set, though isLoadTask and isUnloadTask include them.
     */
    public static boolean isDockTask(int action) {
        return action == TaskTypeEnum.CHARGE.getStatus()
                || action == TaskTypeEnum.DOCK.getStatus()
                || action == TaskTypeEnum.LOAD.getStatus()
                || action == TaskTypeEnum.UNLOAD.getStatus()
                || action == TaskTypeEnum.HIGH_LOAD.getStatus()
                || action == TaskTypeEnum.HIGH_UNLOAD.getStatus();
    }

    public static boolean isLoadTask(int action) {
        return action == TaskTypeEnum.LOAD.getStatus()
                || action == TaskTypeEnum.HIGH_LOAD.getStatus()
                || action == TaskTypeEnum.DIRECT_LOAD.getStatus();
    }

    public static boolean isChargeTask(int action) {
        return action == TaskTypeEnum.CHARGE.getStatus();
    }

    public static boolean isUnloadTask(int action){
        return action == TaskTypeEnum.UNLOAD.getStatus()
                || action == TaskTypeEnum.HIGH_UNLOAD.getStatus()
                || action == TaskTypeEnum.DIRECT_UNLOAD.getStatus();
    }

    /**
     * 反转
     * @param navigationMode
     * @return
     */
    public static Integer getReversedNavigationMode(Integer navigationMode){
    	// Swaps forward with backward and left shift with right shift; any other mode is returned
    	// unchanged. A null argument throws NullPointerException at the first equals.
    	if (navigationMode.equals(NavigationModeEnum.FORWARD.getStatus())) {
    		return NavigationModeEnum.BACKWARD.getStatus();
		}
    	else if (navigationMode.equals(NavigationModeEnum.BACKWARD.getStatus())) {
			return NavigationModeEnum.FORWARD.getStatus();
		} 
    	else if (navigationMode.equals(NavigationModeEnum.RIGHT_SHIFT.getStatus())) {
			return NavigationModeEnum.LEFT_SHIFT.getStatus();
		} 
    	else if (navigationMode.equals(NavigationModeEnum.LEFT_SHIFT.getStatus())) {
			return NavigationModeEnum.RIGHT_SHIFT.getStatus();
		} else {
			return navigationMode;
		}
    }


    /**
     * 存在需要忽略的距离
     * @param edge
     * @return
     */
    public static boolean existIgnoreDistance(Edge edge){
        // Edges shorter than 0.1 in the edge's distance unit count as ignorable. A null distance
        // throws on unboxing.
        return  edge.getEdgePo().getDistance() < 0.1;
    }

    public static boolean nonExistDistance(Edge edge){
        // Double.equals needs an exact 0.0, so -0.0 or a tiny nonzero distance does not match.
        // existIgnoreDistance covers near-zero lengths.
        return edge.getEdgePo().getDistance().equals(0.0);
    }

    /**
     * 存在无故障弧线的判断逻辑
     * 单独判断可通过性 . 相邻边中如果有一边是可通过的圆弧则返回true
     * @param currentEdge
     * @param nextEdge
     * @param amrId
     * @return
     */
    public static boolean existedEffectiveArc(Edge currentEdge, Edge nextEdge, String amrId) {
        Integer modeOfCurrent = currentEdge.getEdgePo().getTurningMode();
        Integer modeOfNext = nextEdge.getEdgePo().getTurningMode();
        // True when either edge is an ARC marked arc-accessible for this AMR. Both turning modes
        // must be non-null here, since equals is called on them directly.
        return (modeOfCurrent.equals(EdgeTurnModeEnum.ARC.getStatus())
                && currentEdge.getAmrEdgeInfo(amrId).isArcAccessible())
                || (modeOfNext.equals(EdgeTurnModeEnum.ARC.getStatus())
                && nextEdge.getAmrEdgeInfo(amrId).isArcAccessible());
    }

    public static boolean isEffectiveArc(Edge edge, String amrId) {
        Integer turnMode = edge.getEdgePo().getTurningMode();
        // Objects.equals lets a null turning mode count as not an arc. The per-AMR edge info is
        // only read when the mode is ARC.
        return Objects.equals(EdgeTurnModeEnum.ARC.getStatus(), turnMode)
                && edge.getAmrEdgeInfo(amrId).isArcAccessible();
    }

    public static boolean existedArc(Edge currentEdge, Edge nextEdge) {
        // Only turning modes are checked here, not per-AMR arc accessibility.
        return existedArc(currentEdge) || existedArc(nextEdge);
    }

    public static boolean existedArc(Edge edge){
        Integer turningMode = edge.getEdgePo().getTurningMode();
        return Objects.equals(EdgeTurnModeEnum.ARC.getStatus(), turningMode);
    }
    /**
     * 根据amr的底层估算位置重新生成一个点
     *
     * @param amrCoordinate  amr下发的估算坐标
     * @param referenceVertex  参照的点(将类型和anchor等其他属性继承给反馈的点，减少信息丢失)
     * @return
     */
    public static Vertex generateFakeVertexByAmrCoordinate(Coordinate amrCoordinate, Vertex referenceVertex) {
        // The FAKE prefix plus a random UUID gives each generated vertex a distinct code. Position
        // and heading come from the AMR's estimate, and the reference VertexPo is passed to
        // FakeUtils.
        return FakeUtils.createFakeVertex("FAKE" + UUID.randomUUID(), amrCoordinate.getX(), amrCoordinate.getY(),
                amrCoordinate.getTheta(), referenceVertex.getVertexPo());
    }

    /**
     * 获取强制转向角度
     * @param splittable
     * @return
     */
    public static Double getForceTheta(Splittable splittable) {
        // force_theta is given in degrees and returned in radians; for example, 90 becomes about
        // 1.5708. A missing key yields null, and any exception while reading is logged and also
        // yields null.
        try {
            String actionParam = splittable.getActionParam();
            JSONObject object = JSON.parseObject(actionParam);
            Double degreeForceTheta = object.getDouble("force_theta");
            return null == degreeForceTheta? null : Math.toRadians(degreeForceTheta);
        } catch (Exception e) {
            logger.error("get force theta happen error : ", e);
        }
        return null;
    }

    /**
     * 获取滚筒转动方向
     * @param splittable
     * @return
     */
    public static Integer getRollerDir(Splittable splittable) {
        try {
            String actionParam = splittable.getActionParam();
            JSONObject object = JSON.parseObject(actionParam);
            // Returns the rollerDir integer, or null when the key is absent. Any exception is
            // logged and gives null.
            return object.getInteger("rollerDir");
        } catch (Exception e) {
            logger.error("get roller dir happen error : ", e);
        }
        return null;
    }

    public static Double getShelfAdjustTheta(Splittable splittable) {
        String actionParam = null;
        try {
            actionParam = splittable.getActionParam();
            JSONObject object = JSON.parseObject(actionParam);
            Double shelfAdjustTheta = object.getDouble("shelf_adjust_theta");
            // Unlike getForceTheta, a missing shelf_adjust_theta is not checked first. Unboxing it
            // for toRadians throws, which is caught, logged as an error, and returns null.
            return Math.toRadians(shelfAdjustTheta);
        } catch (Exception e) {
            logger.error("get shelf adjust theta happen error : ", e);
            return null;
        }
    }

    public static boolean isRotateTask(Splittable splittable) {
        return splittable.getAction() == TaskTypeEnum.ROTATE.getStatus();
    }

    /*
    * 获取该 theta 下对应的货架朝向状态
    * 保持车头方向不变，通过计算调整rz值得到的货架方向
    * */
    public static List<Double> getCandidateShelfTheta(int shelfMode, double theta) {
        // Headings are in radians, and every shifted value goes through FlatUtils.angleNormalize.
        // For example, LEFT with a theta of 0 gives π/2, PARALLEL gives theta and theta+π, and
        // VERTICAL gives both side headings. An unrecognized shelfMode returns an empty list.
        List<Double> shelfThetaList = new ArrayList<>();
        if (ShelfPostureEnum.FRONT.getStatus() == shelfMode) {
            shelfThetaList.add(theta);
        }
        else if (ShelfPostureEnum.BACK.getStatus() == shelfMode) {
            shelfThetaList.add(FlatUtils.angleNormalize(theta + Math.PI));
        }
        else if (ShelfPostureEnum.LEFT.getStatus() == shelfMode) {
            shelfThetaList.add(FlatUtils.angleNormalize(theta + Math.PI / 2));
        }
        else if (ShelfPostureEnum.RIGHT.getStatus() == shelfMode) {
            shelfThetaList.add(FlatUtils.angleNormalize(theta - Math.PI / 2));
        }
        else if (ShelfPostureEnum.PARALLEL.getStatus() == shelfMode) {
            shelfThetaList.add(theta);
            shelfThetaList.add(FlatUtils.angleNormalize(theta + Math.PI));
        }
        else if (ShelfPostureEnum.VERTICAL.getStatus() == shelfMode) {
            shelfThetaList.add(FlatUtils.angleNormalize(theta + Math.PI / 2));
            shelfThetaList.add(FlatUtils.angleNormalize(theta - Math.PI / 2));
        }
        return shelfThetaList;
    }

    /**
     * 判断是否是普通点
     *
     * @param edge
     * @return
     */
    public static boolean isGeneralPointMode(Edge edge) {
        // A null edge, EdgePo or point mode counts as not general rather than throwing. Both
        // GENERAL and NO_DIR_GENERAL count as general.
        if (null == edge || null == edge.getEdgePo() || null == edge.getEdgePo().getPointMode()) {
            return false;
        }

        EdgePo edgePo = edge.getEdgePo();

        return edgePo.getPointMode().equals(PointModeEnum.GENERAL.getStatus())
                || edgePo.getPointMode().equals(PointModeEnum.NO_DIR_GENERAL.getStatus());
    }

    /**
     * 判断给定的点，在当前split任务所在的ancestor是否其最后点
     * @param vertex 任意位点
     * @param splittable 可拆分的AMR任务
     * @return 给定的点在其ancestor中是不是最后一个点
     */
    public static boolean isLastVertex(Vertex vertex, Splittable splittable) {
        // Compares against the ancestor's actual target, not this piece's own route, and requires
        // both code and id to match. The ancestor must exist here, since getAncestor can return
        // null.
        Splittable ancestor = SplitUtils.getAncestor(splittable);
        Vertex actualTarget = ancestor.getRoute().getActualTarget();
        return vertex.getVertexPo().getCode().equals(actualTarget.getVertexPo().getCode())
                && vertex.getVertexPo().getId().equals(actualTarget.getVertexPo().getId());
    }

    public static boolean isDockingVertex(Vertex vertex) {
        // A vertex counts only when it is fake and its code starts with DOCK_FAKE, so vertices
        // from generateFakeVertexByAmrCoordinate, whose codes start with FAKE, do not match.
        return vertex.isFake() && vertex.getVertexPo().getCode().startsWith("DOCK_FAKE");
    }

    /**
     * True only for a MOVE piece that also passes isSingleEdgeTask.
     */
    public static boolean isSingleEdgeMoveTask(Splittable splittable){
        boolean singleEdgeTask = SplitUtils.isSingleEdgeTask(splittable);
        int action = splittable.getAction();
        boolean moveTask = isMoveTask(action);
        return singleEdgeTask && moveTask;
    }

    public static boolean isSingleEdgeTask(Splittable splittable) {
        Splittable ancestor = getAncestor(splittable);
        Route ancestorRoute = ancestor.getRoute();
        Route route = splittable.getRoute();
        List<Edge> ancestorAllEdges = ancestorRoute.getAllEdges();
        List<Edge> allEdges = route.getAllEdges();
        // Both the ancestor route and this piece must have exactly one edge, and their targets
        // must share a vertex id. For example, a one-edge piece cut from a three-edge ancestor
        // fails the size test.
        boolean singleEdge = ancestorAllEdges.size() == allEdges.size() && allEdges.size() == 1;
        boolean sameTarget = ancestorRoute.getTarget().getVertexPo().getId().equals(route.getTarget().getVertexPo().getId());
        return  singleEdge && sameTarget;
    }

    private static boolean isMoveTask(int action) {
        return  action == TaskTypeEnum.MOVE.getStatus();
    }

}
