/*
 * Builds graph vertices and edges flagged as fake. Vertices get a non-positive id from the high 64
 * bits of a random UUID, and their createCode records the code of the vertex they were built from.
 * Edges get their codes, straight-line distance and atan2 angle from the two vertices they join.
 * Some overloads start from an empty VertexPo or EdgePo and fill chosen fields. Others first copy
 * every matching property from a reference with Spring BeanUtils, then override position, code, id
 * or type.
 */
package com.raltafen.rcs.core.utils;

import com.raltafen.rcs.core.base.enums.EdgeTurnModeEnum;
import com.raltafen.rcs.core.base.enums.OnOrOffEnum;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.constants.VertexTypeConstant;
import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.graph.model.VertexPo;

import java.util.UUID;

import org.springframework.beans.BeanUtils;

public class FakeUtils {

    /**
     * Position and heading come from the coordinate and type from the reference, with
     * forbiddenBack and allowPark both switched ON.
     */
    public static Vertex createFakeVertex(String code, Coordinate coordinate, VertexPo vertexPo, Long mapId) {
        return createFakeVertex(code, coordinate.getX(), coordinate.getY(), coordinate.getTheta(),
                vertexPo.getType(), vertexPo, mapId, OnOrOffEnum.ON.getStatus(), OnOrOffEnum.ON.getStatus()
        );
    }

    public static Vertex createFakeVertex(String code, double x, double y, double theta, int type, VertexPo referenceVertex, Long map, int forbiddenBack, int allowPark) {
        Vertex vertex = new Vertex();
        VertexPo vertexPo = new VertexPo();
        // Because of -Math.abs, the id is never positive; Long.MIN_VALUE stays negative, since its
        // absolute value overflows to itself.
        vertexPo.setId(-Math.abs(UUID.randomUUID().getMostSignificantBits()));
        vertexPo.setCode(code);
        vertexPo.setX(x);
        vertexPo.setY(y);
        vertexPo.setTheta(theta);
        vertexPo.setForbiddenBack(forbiddenBack);
        vertexPo.setAllowPark(allowPark);
        vertexPo.setMapId(map);
        vertexPo.setType(type);
        vertex.setVertexPo(vertexPo);
        vertex.setFake(true);
        // Only the reference's code is taken; none of its other fields are copied into the new
        // VertexPo.
        vertex.setCreateCode(referenceVertex.getCode());
        return vertex;
    }

    public static Vertex createFakeVertex(String code, double x, double y, double theta, Vertex referenceVertex) {
        Vertex fakeVertex = createFakeVertex(code, x, y, theta, referenceVertex.getVertexPo());
        // Overrides the createCode set from the reference's code with the reference vertex's own
        // createCode, so the origin code carries over.
        fakeVertex.setCreateCode(referenceVertex.getCreateCode());
        return fakeVertex;
    }

    public static Vertex createFakeVertex(String code, double x, double y, double theta, VertexPo referenceVertex) {
        Vertex vertex = new Vertex();
        VertexPo vertexPo = new VertexPo();
        // Every matching property, including id and theta, is copied first, so the setters below
        // must run after this call to take effect.
        BeanUtils.copyProperties(referenceVertex, vertexPo);
        vertexPo.setCode(code);
        vertexPo.setX(x);
        vertexPo.setY(y);
        vertexPo.setTheta(theta);
        vertexPo.setId(-Math.abs(UUID.randomUUID().getMostSignificantBits()));
        vertex.setVertexPo(vertexPo);
        vertex.setFake(true);
        vertex.setCreateCode(referenceVertex.getCode());
        return vertex;
    }

    public static Edge createFakeEdge(Vertex source, Vertex target, EdgePo referenceEdge) {
        Edge edge = new Edge();
        EdgePo edgePo = new EdgePo();
        BeanUtils.copyProperties(referenceEdge, edgePo);
        // The edge's type is set to the vertex fake-type constant, marking it as synthetic.
        edgePo.setType(VertexTypeConstant.VERTEX_TYPE_FAKE);
        edgePo.setSource(source.getVertexPo().getCode());
        edgePo.setTarget(target.getVertexPo().getCode());
        // The angle points from source to target; e.g. source (0,0) and target (0,2) give π/2 and
        // a distance of 2.
        edge.setAngle(Math.atan2(target.getVertexPo().getY() - source.getVertexPo().getY(), target.getVertexPo().getX() - source.getVertexPo().getX()));
        edgePo.setDistance(FlatUtils.getEuclideanDistance(source.getVertexPo().getX(), source.getVertexPo().getY(),
                target.getVertexPo().getX(), target.getVertexPo().getY()));
        edgePo.setNavigationMode(referenceEdge.getNavigationMode());
        edge.setEdgePo(edgePo);
        edge.setStartVertex(source);
        edge.setTargetVertex(target);
        return edge;
    }

    /**
     * 非真实的边
     */
    public static Edge createFakeEdge(Vertex source, Vertex target, Long mapId, int pointMode, int navigationMode) {
        Edge edge = new Edge();
        EdgePo edgePo = new EdgePo();
        edgePo.setSource(source.getVertexPo().getCode());
        edgePo.setTarget(target.getVertexPo().getCode());
        edgePo.setPointMode(pointMode);
        edgePo.setNavigationMode(navigationMode);
        // Edges built here are always marked STRAIGHT, and no EdgePo fields are set beyond those
        // listed.
        edgePo.setTurningMode(EdgeTurnModeEnum.STRAIGHT.getStatus());
        edgePo.setMapId(mapId);
        edgePo.setType(VertexTypeConstant.VERTEX_TYPE_FAKE);

        edgePo.setDistance(FlatUtils.getEuclideanDistance(source.getVertexPo().getX(), source.getVertexPo().getY(),
                target.getVertexPo().getX(), target.getVertexPo().getY()));
        edge.setAngle(Math.atan2(target.getVertexPo().getY() - source.getVertexPo().getY(), target.getVertexPo().getX() - source.getVertexPo().getX()));
        edge.setEdgePo(edgePo);
        edge.setStartVertex(source);
        edge.setTargetVertex(target);
        return edge;
    }
}
