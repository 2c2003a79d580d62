/*
 * Ends a roller robot's task at a fake vertex offset from the real target along the target's
 * theta. The signed offset comes from the AMR's roller count and roller length and the root task's
 * roller direction. A zero offset passes the task through unchanged; otherwise one subtask
 * replaces it, with the original action and a docking_offset field added. How the route reaches
 * the fake vertex depends on whether start and target share a create code, and on whether the fake
 * vertex passes the ray test with the target and the vertex before it while the last edge matches
 * the target heading. The root task's full route after the split is set to this one new route.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.base.exceptions.TaskSplitException;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.AmrTypeAttachment;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.model.AmrTypeAttachmentPo;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.Splittable;
import com.raltafen.rcs.core.task.utils.SplitUtils;
import com.raltafen.rcs.core.utils.FakeUtils;
import com.raltafen.rcs.core.utils.FlatUtils;
import com.raltafen.rcs.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 链条车拆分器：按链条长度在终点附近生成假想点，并以该点作为任务终点
 */
public class RollerSplitter extends NestedTaskSplitter {
    private static final Logger logger = LoggerFactory.getLogger(RollerSplitter.class);

    public RollerSplitter(TaskSplitter nestedSplitter) {
        super(nestedSplitter);
    }

    /**
     * At most one subtask is produced, so this splitter reshapes the route rather than cutting it
     * into legs.
     */
    @Override
    protected List<Splittable> doSplit(Splittable splittable) throws TaskSplitException {
        // 1、获取amr
        AbstractAmr amr = getAmr(splittable);
        // 2、获取拆分的任务数组
        List<Splittable> ret = new ArrayList<>();
        // 3、获取当前拆分任务的父节点
        Splittable ancestor = getAncestor(splittable);
        // 4、获取链条方向
        Integer rollerDir = SplitUtils.getRollerDir(ancestor);
        // 5、获取拆分距离
        double rollerSplitDistance = 0;
        // 有链条方向时计算拆分距离
        if (null != rollerDir) {
            // A null roller direction leaves the distance at 0, so the task is not split.
            rollerSplitDistance = getSplitDistance(amr, rollerDir);
        }

        // 拆分距离为0则不拆分
        if (rollerSplitDistance != 0) {
            // 获取任务的路径
            Route route = splittable.getRoute();
            // 获取任务路径的各个点的列表
            List<Vertex> allVertexes = route.getAllVertexes();
            // 获取任务路径的边的列表
            List<Edge> allEdges = route.getAllEdges();
            // 实际终点
            Vertex actualTarget = route.getActualTarget();
            // This step needs at least two vertices and one edge; a single-vertex route would
            // index -1 here.
            Vertex vertexBeforeTarget = allVertexes.get(allVertexes.size() - 2);
            // 终点前一条边
            Edge lastEdge= allEdges.get(allEdges.size() - 1);
            // 获取假想的座标点
            Vertex fakeRollerVertex = generateFakeVertex(actualTarget, rollerSplitDistance);

            Route route1 ;

            // 原始点和终点实际位置相同
            if (route.getActualStart().getCreateCode().equals(actualTarget.getCreateCode())){
                // 同一个地点：从路线起点直接连到假想点，并选择最优导航模式
                route1 = Route.build(route.getSource());
                Edge fakeEdge = generateFakeEdge(route.getSource(), fakeRollerVertex, lastEdge);
                // Keeps whichever of the edge's mode or its reverse needs the smaller turn from
                // the robot's current heading.
                int optimalNavMode = getOptimalNavMode(amr, fakeEdge);
                fakeEdge.getEdgePo().setNavigationMode(optimalNavMode);
                route1.addLast(fakeRollerVertex, fakeEdge);

            }else {
                // 不是同一个地点。判断虚拟顶点和目标边顶点的关系
                boolean onTheRay = FlatUtils.onTheRay(actualTarget, vertexBeforeTarget, fakeRollerVertex);
                // 最后一条边的导航角与终点朝向相差不超过十度
                boolean sameDir = FlatUtils.getAngle(lastEdge.getNavigationAngle(), actualTarget.getVertexPo().getTheta()) < 0.17453292519943295;

                // 假想点在终点与前一个点的射线上，且方向一致
                if (onTheRay && sameDir) {
                    // 找到距离假想点足够远的路径点作为裁剪点
                    int splitIndex = getSplitIndex(route, rollerSplitDistance, actualTarget);
                    // 没有找到合适的裁剪点
                    if (splitIndex == -1) {
                        // 根据路径的第一个点获取子路径
                        route1 = route.subRoute(0, 1);
                        // 从路线起点到假想点的虚拟边
                        Edge fakeEdge = generateFakeEdge(route.getSource(), fakeRollerVertex, lastEdge);
                        route1.addLast(fakeRollerVertex, fakeEdge);
                    } else {
                        // 在第splitIndex个点处分割新建路径
                        route1 = route.subRoute(0, splitIndex + 1);
                        // 从第splitIndex个点到假想点的虚拟边
                        Edge fakeEdge = generateFakeEdge(allVertexes.get(splitIndex), fakeRollerVertex, lastEdge);
                        route1.addLast(fakeRollerVertex, fakeEdge);
                    }
                } else {
                    // 否则创建一个假边,从路线的终点到达假的顶点
                    Edge fakeEdge = generateFakeEdge(route.getTarget(), fakeRollerVertex, lastEdge);
                    // 检查虚拟边方向与终点朝向是否一致
                    fakeEdgeCheck(fakeEdge, actualTarget);
                    route1 = route.subRoute(0, route.size());
                    // 将fakeEdge边加到新的路径中
                    route1.addLast(fakeRollerVertex, fakeEdge);
                }
            }
            // 分割后的路径生成
            route1.setActualStart(route.getActualStart());
            route1.setActualTarget(route.getActualTarget());

            // 最后构建为分割任务
            String rollerTaskParam = JsonUtils.addField(splittable.getActionParam(), "docking_offset", String.valueOf(rollerSplitDistance));
            SplitTask splitTask = new SplitTask(ancestor, route1, splittable.getAction(), rollerTaskParam);

            ret.add(splitTask);
            // The root task's full route is the same Route object that the subtask carries.
            ancestor.setFullRouteAfterSplit(route1);
            logger.info("amr[" + amr.getId() + "] : [roller splitter] task split route = " + route1.getAllVertexes().stream().map(e -> e.getVertexPo().getCode()).collect(Collectors.toList()));
        } else {
            ret.add(splittable);
        }
        return ret;

    }


    /**
     * 检查设置生成的虚拟边（主要检查其角度是否正确）
     * @param fakeEdge  要检查的虚拟边
     * @param actualTarget 终点
     * @throws TaskSplitException 虚拟边方向无法与终点朝向一致时抛出
     */
    private void fakeEdgeCheck(Edge fakeEdge, Vertex actualTarget) throws TaskSplitException {
        // 获取虚拟边的前进角度(就是车头方向)
        double navigationAngle = fakeEdge.getNavigationAngle();
        // 虚拟边导航角与终点朝向相差超过十度
        if (FlatUtils.getAngle(navigationAngle, actualTarget.getVertexPo().getTheta()) > 0.17453292519943295) {
            // 对虚拟边的导航模式取反
            fakeEdge.getEdgePo().setNavigationMode(SplitUtils.getReversedNavigationMode(fakeEdge.getEdgePo().getNavigationMode()));
        }
        // 重新计算下虚拟边的车头方向,如果还是不行,表示不支持
        navigationAngle = fakeEdge.getNavigationAngle();
        // The reversal above has already changed the edge's mode, so this second test checks the
        // reversed direction, and nothing else is tried after it.
        if (FlatUtils.getAngle(navigationAngle, actualTarget.getVertexPo().getTheta()) > 0.17453292519943295) {
            throw new TaskSplitException("The path to target theta is not same direction with the target");
        }
    }


    /**
     * 获取链条车第一段分区的移动距离
     * @param amr AMR实例
     * @param rollerDir 该链条车的链条方向
     * @return 移动距离
     */
    private double getSplitDistance(AbstractAmr amr, int rollerDir) {
        // Stores the looked-up attachment on the AMR as a side effect before reading it. A null
        // attachment record gives 0, which means no split.
        double rollerLength = 0;
        AmrTypeAttachment amrTypeAttachment = AmrTypeAttachment.findByAmrId(amr.getId());
        amr.setAmrTypeAttachment(amrTypeAttachment);
        AmrTypeAttachmentPo amrTypeAttachmentPo = amrTypeAttachment.getAmrTypeAttachmentPo();
        if (null != amrTypeAttachmentPo) {
            rollerLength = getSignedSplitDistance(amrTypeAttachmentPo, rollerDir);
        }
        return rollerLength;
    }

    /**
     * 获取带方向的链条车长度
     * @param amrTypeAttachmentPo 链条车参数
     * @param rollerDir 链条车方向
     * @return 获取链条长度
     */
    private double getSignedSplitDistance(AmrTypeAttachmentPo amrTypeAttachmentPo, int rollerDir) {
        // 获取链条数量
        Integer rollerNumber = amrTypeAttachmentPo.getRollerNumber();
        // 长度
        double rollerLength = amrTypeAttachmentPo.getRollerLength() == null ? 0 : amrTypeAttachmentPo.getRollerLength();

        // A null count, or a null length (read as 0), yields 0. Only counts 2 and 3 change the
        // value; any other count returns the full configured length.
        if (rollerNumber == null)
            rollerLength = 0;
        else {
            // 两段链条
            if (rollerNumber == 2) {
                // 长度对半分，方向0取负
                if (rollerDir == 0) {
                    // For example, length 1.2 with two rollers gives -0.6 for direction 0 and 0.6
                    // for any other direction.
                    rollerLength = -rollerLength / 2;
                } else {
                    rollerLength /= 2;
                }
            }
            // 三段链条
            if (rollerNumber == 3) {
                // 方向0取负长度，方向1不偏移
                if (rollerDir == 0) {
                    // With three rollers, direction 0 gives the negative length, direction 1 gives
                    // 0 (so no split), and any other direction keeps the positive length.
                    rollerLength = -rollerLength;
                }
                if (rollerDir == 1) {
                    rollerLength = 0;
                }
            }
        }
        return rollerLength;
    }

    /**
     * 获取链条车移动的最优导航模式
     * @param amr amr实例
     * @param fakeEdge 虚拟边
     * @return 最优导航模式
     */
    private int getOptimalNavMode(AbstractAmr amr, Edge fakeEdge) {
        // Both turn angles are normalized to be non-negative. For example, 3.0 for the current
        // mode against 0.14 for the reversed one picks the reversed mode, and a tie keeps the
        // current mode.
        Coordinate amrCoordinate = amr.getCoordinate();

        Integer navigationMode = fakeEdge.getEdgePo().getNavigationMode();
        int reversedNavigationMode = SplitUtils.getReversedNavigationMode(navigationMode);

        // 导航角度与车辆角度之差，归为正角
        double theta1 = FlatUtils.positiveAngleNormalize(fakeEdge.getNavigationAngle() - amrCoordinate.getTheta());
        // 反向导航模式下的角度差
        double theta2 = FlatUtils.positiveAngleNormalize(FlatUtils.getNavigationAngle(reversedNavigationMode, fakeEdge.getAngle()) - amrCoordinate.getTheta());

        return theta2 < theta1 ? reversedNavigationMode : navigationMode;
    }

    /**
     * 从路线末尾向前查找第一个与fakeTarget距离大于链条长度的点
     * @param route 任务
     * @param rollerLength 链条长度
     * @param fakeTarget 目标顶点
     * @return 该点的序号, 没有则返回 -1
     */
    private int getSplitIndex(Route route, double rollerLength, Vertex fakeTarget) {
        // 获取车辆实际路线
        List<Vertex> allVertexes = route.getAllVertexes();

        int splitIndex = -1;
        // Only the magnitude counts here, so a negative offset from direction 0 searches the same
        // way as a positive one.
        rollerLength = Math.abs(rollerLength);
        // 从后向前遍历各个点
        for (int i = allVertexes.size() - 1; i >= 0; i--) {
            // Scanning from the last vertex backward, the first vertex farther than the distance
            // wins, so every vertex after it lies within reach of the target.
            if (calDistance(fakeTarget, allVertexes.get(i)) > rollerLength) {
                splitIndex = i;
                break;
            }
        }

        return splitIndex;
    }

    /**
     * 获取虚拟顶点
     * @param actualTarget 路线终点
     * @param rollerLength 链条长度
     * @return 目标路线的虚拟顶点
     */
    private Vertex generateFakeVertex(Vertex actualTarget, double rollerLength) {
        VertexPo vertexPo = actualTarget.getVertexPo();
        // The offset (rollerLength, 0) is combined with the target's theta through FlatUtils.spin
        // and added to the target's coordinates. The fake vertex keeps the target's theta.
        FlatUtils.Vector spin = FlatUtils.spin(new FlatUtils.Vector(rollerLength, 0), vertexPo.getTheta());
        // A random UUID suffix keeps each fake vertex code distinct across splits.
        String code = "ROLLER_FAKE" + UUID.randomUUID();
        double x = spin.getX() + vertexPo.getX();
        double y = spin.getY() + vertexPo.getY();
        // 获取假想座标点
        return FakeUtils.createFakeVertex(code, x, y, vertexPo.getTheta(), actualTarget);
    }

    private Edge generateFakeEdge(Vertex source, Vertex target, Edge referenceEdge) {
        Edge fakeEdge = buildEdge(source, target, referenceEdge);
        // The copy is forced to EXACT point mode whatever mode the reference edge uses.
        fakeEdge.getEdgePo().setPointMode(PointModeEnum.EXACT.getStatus());
        return fakeEdge;
    }
}
