/*
 * Classifies vertices by the prefix of their code. Each check also requires the vertex to be
 * flagged fake, so a real vertex with a matching code returns false.
 */
package com.raltafen.rcs.core.utils;

import com.raltafen.rcs.core.graph.Vertex;

public class VertexUtil {

    public static boolean isRotateVertex(Vertex vertex) {
        return vertex.isFake() && vertex.getVertexPo().getCode().startsWith("ROTATE_FAKE");
    }

    public static boolean isSwitchMapVertex(Vertex vertex) {
        return vertex.isFake() && vertex.getVertexPo().getCode().startsWith("SWITCH_FAKE");
    }

    public static boolean isDockingVertex(Vertex vertex) {
        return vertex.isFake() && vertex.getVertexPo().getCode().startsWith("DOCK_FAKE");
    }
}
