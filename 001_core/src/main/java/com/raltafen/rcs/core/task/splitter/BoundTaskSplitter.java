/*
 * Base for splitters that put virtual vertices near a route's start or end, giving them shared
 * geometry and decision helpers but no splitting of its own. The two index searches find where a
 * route first moves farther from its start or end than a given fake vertex. The generators place a
 * fake vertex at a vector offset and angle offset from a real vertex. getReferenceEdge chooses,
 * among edges whose ray passes through a fake vertex, the one whose perpendicular foot lies
 * closest to it. needInSituDocking and isSupportInSitu decide whether an amr can dock in place,
 * and they change the route edge and the amr as they do so.
 */
package com.raltafen.rcs.core.task.splitter;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.PointModeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.AmrTypeAttachment;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.model.AmrTypeAttachmentPo;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.Splittable;
import com.raltafen.rcs.core.utils.FakeUtils;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BoundTaskSplitter extends NestedTaskSplitter {

    private static final Logger logger = LoggerFactory.getLogger(BoundTaskSplitter.class);

    public BoundTaskSplitter(TaskSplitter nestedSplitter) {
        super(nestedSplitter);
    }

    /**
     * 获取当前point相对于last point来说的入向分割点
     *
     * @param route
     * @param fakeVertex
     * @return
     */
    protected int getInBoundSplitIndex(Route route, Vertex fakeVertex) {
        // Scans from the last vertex backwards and returns the highest index whose vertex is
        // farther from the target than the fake vertex is, or -1 if none is. Example: with the
        // fake 0.5 from the target and vertex distances [3, 1.2, 0.4, 0], indexes 3 and 2 fail and
        // index 1 (1.2) is returned.
        Vertex splitVertex = route.getTarget();

        int splitIndex = -1;
        List<Vertex> vertexes = route.getAllVertexes();
        double splitDistance = calDistance(splitVertex, fakeVertex);
        for (int i = vertexes.size() - 1;i >= 0;i--) {
            if (calDistance(splitVertex, vertexes.get(i)) > splitDistance) {
                splitIndex = i;
                break;
            }
        }

        return splitIndex;
    }

    /**
     * 获取当前point相对于last point来说的出向分割点
     *
     * @param route
     * @param fakeVertex
     * @return
     */
    protected int getOutBoundSplitIndex(Route route, Vertex fakeVertex) {
        // Scans forward from the actual start and returns the first index whose vertex lies
        // farther from the actual start than the fake vertex does, or -1 if none does. Example:
        // distances [0, 0.3, 0.8] with the fake at 0.5 give index 2.
        Vertex splitVertex = route.getActualStart();

        int splitIndex = -1;
        List<Vertex> vertexes = route.getAllVertexes();
        int realStartIndex = vertexes.indexOf(splitVertex);
        // If the actual start is not in the vertex list, the scan starts at index 0.
        realStartIndex = realStartIndex == -1 ? 0 : realStartIndex;

        double splitDistance = calDistance(splitVertex, fakeVertex);
        for (int i = realStartIndex;i < vertexes.size();i++) {
            if (calDistance(splitVertex, vertexes.get(i)) > splitDistance) {
                splitIndex = i;
                break;
            }
        }

        return splitIndex;
    }

    /**
     * 基于src生成虚拟点
     *
     * @param spin 生成点相对src的坐标偏移
     * @param theta 生成点站向角相对src站向角的偏移
     * @param src
     * @return
     */
    protected Vertex generateFakeVertex(FlatUtils.Vector spin, double theta, Vertex src) {
        VertexPo vertexPo = src.getVertexPo();

        // The random UUID suffix keeps each fake code distinct across calls.
        String code = "DOCK_FAKE" + UUID.randomUUID();

        // 真实坐标
        double x = spin.getX() + vertexPo.getX();
        double y = spin.getY() + vertexPo.getY();

        // 虚拟点的站向角
        double newTheta = FlatUtils.angleNormalize(theta + vertexPo.getTheta());
        return FakeUtils.createFakeVertex(code, x, y, newTheta, src);
    }

    /**
     * 生成虚拟点和实际点就方向上相同的虚拟点
     *
     * @param spin
     * @param theta
     * @param vertex
     * @return
     */
    protected Vertex generateOutBoundFakeVertex(FlatUtils.Vector spin, double theta, Vertex vertex) {
        // Computes the same position and heading as generateFakeVertex; only the code prefix
        // differs.
        VertexPo vertexPo = vertex.getVertexPo();

        String code = "DOCK_FAKE_OUTBOUND" + UUID.randomUUID();

        // 真实坐标
        double x = spin.getX() + vertexPo.getX();
        double y = spin.getY() + vertexPo.getY();

        // 虚拟点的站向角
        double newTheta = FlatUtils.angleNormalize(theta + vertexPo.getTheta());
        return FakeUtils.createFakeVertex(code, x, y, newTheta, vertex);
    }

    /**
     * 获取参考边
     *
     * @param route
     * @param fake
     * @param map
     * @param edgeList
     * @param revert
     * @return
     */
    protected Edge getReferenceEdge(Route route, Vertex fake, TopologyMap map, List<Edge> edgeList, boolean revert) {
        // Tracks the best edge so far and its distance, starting from Double.MAX_VALUE so the
        // first matching edge is always taken; the result is null when no edge qualifies.
        Edge referenceEdge = null;
        double distance = Double.MAX_VALUE;
        for (Edge edge : edgeList) {
            Vertex vertex1;
            Vertex vertex2;
            // When revert is set, the ray runs from the edge's target towards its source instead
            // of from source to target.
            if (revert) {
                vertex1 = map.getVertex(edge.getEdgePo().getTarget());
                vertex2 = map.getVertex(edge.getEdgePo().getSource());
            } else {
                vertex1 = map.getVertex(edge.getEdgePo().getSource());
                vertex2 = map.getVertex(edge.getEdgePo().getTarget());
            }

            // Edges with an endpoint that the map cannot resolve are skipped.
            if (null == vertex1 || null == vertex2) {
                continue;
            }
            boolean onTheRay = FlatUtils.onTheRay(vertex1, vertex2, fake);

            if (onTheRay) {
                FlatUtils.Vector foot = FlatUtils.getFoot(vertex1, vertex2, fake);
                double euclideanDistance = FlatUtils.getEuclideanDistance(foot.getX(), foot.getY(), fake.getVertexPo().getX(), fake.getVertexPo().getY());

                // The strict comparison keeps the earlier edge when two are equally close.
                if (euclideanDistance < distance) {
                    distance = euclideanDistance;
                    referenceEdge = edge;
                }
            }
        }

        return referenceEdge;
    }

    /**
     * 车辆是否支持原地对接
     *
     * @param amr
     * @return
     */
    protected boolean isSupportInSitu(AbstractAmr amr) {

        boolean supportInSitu = false;

        // 获取amr配置
        AmrTypeAttachment amrTypeAttachment = AmrTypeAttachment.findByAmrId(amr.getId());
        // The looked-up attachment is stored on the amr as a side effect; without a po the result
        // stays false.
        amr.setAmrTypeAttachment(amrTypeAttachment);
        AmrTypeAttachmentPo amrTypeAttachmentPo = amrTypeAttachment.getAmrTypeAttachmentPo();
        if (null != amrTypeAttachmentPo) {
            supportInSitu = amrTypeAttachment.getAmrTypeAttachmentPo().getSupportInSitu();
            logger.info("amr [" + amr.getId() + "] support in situ docking : " + supportInSitu);
        }

        return supportInSitu;
    }

    protected boolean needInSituDocking(AbstractAmr amr, Splittable splittable) {

        // The distance stays at Double.MAX_VALUE unless the route has exactly one edge, so only
        // single-edge routes can pass the distance test.
        double distance = Double.MAX_VALUE;

        Coordinate amrCoordinate = amr.getCoordinate();

        Route route = splittable.getRoute();
        Vertex actualTarget = route.getActualTarget();
        List<Edge> allEdges = route.getAllEdges();
        if (allEdges.size() == 1) {
            Edge edge = allEdges.get(0);
            // The single edge is switched to EXACT point mode even when the method ends up
            // returning false.
            edge.getEdgePo().setPointMode(PointModeEnum.EXACT.getStatus());
            distance = edge.getEdgePo().getDistance();
        }

        double amrTheta = amrCoordinate.getTheta();
        double targetTheta = actualTarget.getVertexPo().getTheta();

        boolean withInSituDistance = distance < ProgramConstant.IN_SITU_DOCKING_DISTANCE;
        // The heading difference is normalized and compared with IN_SITU_DOCKING_ANGLE, which is
        // converted from degrees to radians.
        double thetaDiff = FlatUtils.positiveAngleNormalize(amrTheta - targetTheta);

        boolean withInSituAngle = thetaDiff < Math.toRadians(ProgramConstant.IN_SITU_DOCKING_ANGLE);

        logger.info("[inSitu info]amrTheta [{}], targetTheta [{}], thetaDiff [{}], distance [{}]", amrTheta, targetTheta, thetaDiff, distance);

        logger.info("amr [" + amr.getId() + "] amrTheta: " + amrTheta + ", targetTheta: " + targetTheta + ", distance: " + distance);
        logger.info("amr [" + amr.getId() + "] withInSituAngle: " + withInSituAngle + ", withInSituDistance: " + withInSituDistance);

        // Both thresholds must hold before the attachment lookup runs, so isSupportInSitu and its
        // side effect on the amr happen only for candidates.
        if (withInSituDistance && withInSituAngle) {
            if (isSupportInSitu(amr)) {
                return true;
            }
        }

        return false;
    }
}
