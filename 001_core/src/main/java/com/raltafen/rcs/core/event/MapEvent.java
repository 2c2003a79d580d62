/*
 * Base for map events: the MapIdentity given at construction is the source, and Broadcaster routes
 * events by that type.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.graph.MapIdentity;

public class MapEvent extends WithTime implements RCSEvent<MapIdentity> {

    private final MapIdentity source;

    public MapEvent(MapIdentity source) {
        this.source = source;
    }

    @Override
    public MapIdentity getSource() {
        return source;
    }

}
