/*
 * Key for a vertex in the routing search graph, identified by map id plus vertex code, so equal
 * codes on different maps stay apart. The optional VertexPo rides along but is left out of equals
 * and hashCode, so keys built without it, such as edge endpoints and search start and end, find
 * the ones added with it.
 */
package com.raltafen.rcs.core.router;

import com.raltafen.rcs.core.graph.model.VertexPo;

import java.util.Objects;

public class GraphVertex {
    private Long mapId;
    private String code;
    private VertexPo vertexPo;

    public GraphVertex(Long mapId, String code) {
        this.mapId = mapId;
        this.code = code;
    }

    public GraphVertex(Long mapId, String code, VertexPo vertexPo) {
        this(mapId, code);
        this.vertexPo = vertexPo;
    }

    public Long getMapId() {
        return mapId;
    }

    public String getCode() {
        return code;
    }

    public VertexPo getVertexPo() {
        return vertexPo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GraphVertex that = (GraphVertex) o;
        return Objects.equals(mapId, that.mapId) && Objects.equals(code, that.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mapId, code);
    }
}
