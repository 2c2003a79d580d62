/*
 * Map event that states which operation applies to the source map: ENABLE, UNABLE or DELETE. Each
 * constant keeps a Chinese label, which getDesc returns.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.graph.MapIdentity;

public class MapOperatorEvent extends MapEvent {

    private final MapOperatorType type;

    public MapOperatorEvent(MapIdentity source, MapOperatorType type) {
        super(source);
        this.type = type;
    }

    public MapOperatorType getType() {
        return type;
    }

    public enum MapOperatorType {
        ENABLE("启用"),
        UNABLE("禁用"),
        DELETE("删除");

        private final String desc;

        public String getDesc() {
            return desc;
        }

        MapOperatorType(String desc) {
            this.desc = desc;
        }
    }
}
