/*
 * Keeps one AmrDispatchExecutor per area id. It fills them for every known area at startup and
 * creates missing ones on first lookup. Callers get the same executor for an area each time,
 * because lookups always return what is stored in the shared map.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.brain.executor.AmrDispatchExecutor;
import com.raltafen.rcs.core.graph.Area;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class AmrDispatchManager {
    /**
     * Static, so every instance of this component shares one area-to-executor map.
     */
    private static final ConcurrentHashMap<Long, AmrDispatchExecutor> executorMap = new ConcurrentHashMap<>(16);

    @PostConstruct
    public void initialAmrDispatchExecutor() {
        List<Area> areaList = Area.getAll();

        for (Area area : areaList) {
            executorMap.put(area.getAreaPo().getId(), new AmrDispatchExecutor());
        }
    }

    /**
     * Synchronized so that two racing callers cannot both see the area as empty and store two
     * different executors.
     */
    public synchronized void bindExecutorForArea(Long areaId) {
        if (null == executorMap.get(areaId)) {
            executorMap.put(areaId, new AmrDispatchExecutor());
        }
    }

    public AmrDispatchExecutor getExecutorByAreaId(Long areaId) {
        AmrDispatchExecutor executor = executorMap.get(areaId);
        if (null == executor) {
            bindExecutorForArea(areaId);
        }
        // Reads the map again after binding, so the caller gets the executor that won any race and
        // not a local copy.
        return executorMap.get(areaId);
    }
}
