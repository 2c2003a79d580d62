/*
 * Describes a task that can be split along its route: it exposes an id, target vertex, route,
 * action code and JSON parameter text, and keeps the full route recorded after a split.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.Route;

public interface Splittable extends Executable {

    /**
     * Action parameter text for a JSON object with no entries.
     */
    String EMPTY_ACTION_PARAM = "{}";

    String DOCKING_DIRECTION_KEY = "direction";
    String SWITCH_MAP_KEY = "mapId";
    String NEXT_MAP_RELOCATION = "relocation";

    String getId();

    Vertex getTarget();

    @Override
    Route getRoute();

    /**
     * 获取命令编码
     * 
     * @return int
     */
    int getAction();

    /**
     * 获取命令参数
     * 
     * @return String
     */
    String getActionParam();

    /**
     * 可以被分割
     */
    boolean splittable();

    Route getFullRouteAfterSplit();

    void setFullRouteAfterSplit(Route fullRouteAfterSplit);

}
