/*
 * Keeps an in-memory index from each vertex id to the vertex-id lists of every traffic block that
 * contains it. A second index holds the same lists resolved through Vertex.getVertexListIds.
 * Spring fills both once through afterPropertiesSet, and syncCache rebuilds them from
 * TrafficBlock.selectAll.
 */
package com.raltafen.rcs.core.traffic.block;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.traffic.mapper.TrafficBlockMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class TrafficBlockCache implements InitializingBean {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * 点id-->包含该点的所有禁车区域
     */
    private HashMap<Long, List<List<Long>>> map = new HashMap<>();

    /**
     * Same keys as map; each inner List<Vertex> is built from the matching id list.
     */
    private HashMap<Long, List<List<Vertex>>> vertexMap = new HashMap<>();

    @Autowired
    private TrafficBlockMapper trafficBlockMapper;

    @Override
    public void afterPropertiesSet() throws Exception {
        syncCache();
    }

    /**
     * The maps are cleared first, so a failed load leaves an empty or partial cache rather than
     * stale entries. The method returns false when loading throws.
     */
    public boolean syncCache() {
        map.clear();
        vertexMap.clear();
        boolean loaded = true;
        try {
            List<TrafficBlock> blocks = TrafficBlock.selectAll();
            // Blocks with no parseable vertices are skipped. The same list object is stored under
            // each of its vertices, so blocks [3,7] and [7,9] give 3 → [[3,7]], 7 → [[3,7],[7,9]]
            // and 9 → [[7,9]]. A vertex repeated in one block lists that block twice.
            blocks.forEach(block -> {
                List<Long> list = block.parseBlockVertexes();
                if (CollectionUtils.isEmpty(list)) {
                    return;
                }

                list.forEach(v -> {
                    List<List<Long>> lists = map.get(v);
                    if (CollectionUtils.isEmpty(lists)) {
                        lists = new ArrayList<>();
                        lists.add(list);
                        map.put(v, lists);
                    }else{
                        lists.add(list);
                    }
                });
            });
        } catch (Exception e) {
            log.error("sync traffic block cache error", e);
            loaded = false;
        }

        log.info("sync traffic block cache and new blocks is {}", map);

        // This runs even after a failed load, so vertexMap mirrors whatever map collected.
        map.forEach((k, v) -> {
            List<List<Vertex>> vertexs = Lists.newArrayList();
            v.forEach(l -> vertexs.add(Vertex.getVertexListIds(l)));
            vertexMap.put(k, vertexs);

        });
        log.info("sync traffic block cache and new blocks vertexs is {}", vertexMap);
        return loaded;
    }

    /**
     * 获取包含该点的所有禁止通行区域
     * @param vertexId 当前点
     * @return 各禁止通行区域的点id列表
     */
    public List<List<Long>> getBlocksByVertex(Long vertexId){
        // Returns null for a vertex in no block; the list returned is the cached one itself, so
        // changing it changes the cache.
        return map.get(vertexId);
    }

    public List<List<Vertex>> getBlocksByVertexId(Long vertexId) {
        // Same lookup on vertexMap, with the same null and shared-list behaviour.
        return vertexMap.get(vertexId);
    }
}
