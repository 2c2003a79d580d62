/*
 * Keeps an in-memory index from each vertex id to the traffic blocks that contain it, where a
 * block is the list of vertex ids parsed from a stored TrafficBlock. The index is built when the
 * bean is initialized and can be rebuilt by calling syncCache again, and lookups read whatever map
 * was last installed.
 */
package com.raltafen.rcs.core.traffic;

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
    private Logger log = LoggerFactory.getLogger(getClass());


    private HashMap<Long, List<List<Long>>> map = new HashMap<>();

    @Autowired
    private TrafficBlockMapper trafficBlockMapper;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Startup does not fail if loading throws: the error is logged and the map stays empty.
        syncCache();
    }

    public boolean syncCache() {
        // A fresh map replaces the old one so blocks no longer stored stop being returned.
        HashMap<Long, List<List<Long>>> fresh = new HashMap<>();
        try {
            List<TrafficBlock> blocks = TrafficBlock.selectAll();
            blocks.forEach(block -> {
                List<Long> list = block.parseBlockVertexes();

                // Blocks whose vertex list is null or empty add nothing to the index.
                if (CollectionUtils.isEmpty(list)) {
                    return;
                }
                // Every vertex of a block shares the same list object, so block [1,2] gives
                // 1→[[1,2]] and 2→[[1,2]].
                list.forEach(v -> {
                    List<List<Long>> lists = fresh.get(v);
                    if (CollectionUtils.isEmpty(lists)) {
                        lists = new ArrayList<>();
                        lists.add(list);
                        fresh.put(v, lists);
                    } else {
                        lists.add(list);
                    }
                });

            });
        } catch (Exception e) {
            log.error("sync traffic block cache error", e);
            return false;
        }
        map = fresh;

        log.info("sync traffic block cache and new blocks is {}", map);

        return true;
    }

    public List<List<Long>> getBlocksByVertex(Long vertexId) {
        // Returns null for a vertex that lies in no block.
        return map.get(vertexId) ;
    }


}
