/*
 * AMR event saying that an AMR applies for, or releases, a list of vertices named by strings. The
 * list is kept and returned as the same object that was passed in.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;

import java.util.List;

/**
 * 顶点操作
 *
 */
public class VertexOperatorEvent extends AmrEvent {

    private final List<String> vertexes;
    private final VertexOperatorType type;

    public VertexOperatorEvent(AmrIdentity amrIdentity, List<String> vertexes, VertexOperatorType type) {
        super(amrIdentity);
        this.vertexes = vertexes;
        this.type = type;
    }

    public List<String> getVertexes() {
        return vertexes;
    }

    public VertexOperatorType getType() {
        return type;
    }

    /**
     * APPLY and RELEASE are the only two operations. getDesc returns the Chinese label of each.
     */
    public enum VertexOperatorType {

        APPLY("申请"),
        RELEASE("释放");

        private final String desc;

        public String getDesc() {
            return desc;
        }

        VertexOperatorType(String desc) {
            this.desc = desc;
        }
    }
}
