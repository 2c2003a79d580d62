/*
 * Keeps one TopologyMap per map id in a concurrent cache, loading and calculating it on first
 * request. updateTopologyMap only evicts the entry, so the next request reloads it, and neighbour
 * lookups go through the same cache.
 */
package com.raltafen.rcs.core.graph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 地图数据处理封装，支持多地图
 */
@Component
public class Graph {

    private Map<Long, TopologyMap> topologyMapCache = new ConcurrentHashMap<>();

    public TopologyMap getTopologyMap(Long id) {
        // On a miss the map is loaded, calculated and stored while holding the lock, so later
        // calls read it from the cache without locking.
        TopologyMap map = topologyMapCache.get(id);
        if (map == null) {
            synchronized (this) {
                map = TopologyMap.get(id);
                map.calculate();
                topologyMapCache.put(id, map);
            }
        }
        return map;
    }

    public synchronized void updateTopologyMap(TopologyMap topologyMap) {
        topologyMapCache.remove(topologyMap.getMapPo().getId());
    }


    /**
     * Returns the first vertex from a lookup with k = 1, or null when the map yields none.
     */
    public Vertex getNeighbours(Long mapId,Double x, Double y) {
        Vertex result = null;
        List<Vertex> neighbours = getNeighbours(mapId, x,y, 1);
        if (neighbours != null && neighbours.size() > 0) {
            result = neighbours.get(0);
        }
        return result;
    }

    public List<Vertex> getNeighbours(Long mapId, Double x, Double y, int k) {
        List<Vertex> result = new ArrayList<>();
        TopologyMap topologyMap = getTopologyMap(mapId);
        if (topologyMap != null) {
            result.addAll(topologyMap.getNeighbours(x,y, k));
        }
        return result;
    }

}
