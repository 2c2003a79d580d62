/*
 * Map event that carries an area id and a BindType, either BIND or UN_BIND. Each enum constant
 * keeps a Chinese label, which getDesc returns. Both values are stored exactly as passed in.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.graph.MapIdentity;

public class MapBindEvent extends MapEvent {

    private final Long areaId;

    private final BindType type;

    public MapBindEvent(MapIdentity source, Long areaId, BindType type) {
        super(source);
        this.areaId = areaId;
        this.type = type;
    }

    public Long getAreaId() {
        return areaId;
    }

    public BindType getType() {
        return type;
    }

    public enum BindType {
        BIND("绑定"),
        UN_BIND("解绑");

        private final String desc;

        public String getDesc() {
            return desc;
        }

        BindType(String desc) {
            this.desc = desc;
        }
    }

}
