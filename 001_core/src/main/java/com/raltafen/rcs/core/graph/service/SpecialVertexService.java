/*
 * Hands out and takes back special vertices, such as elude points, for AMRs on a map.
 * Special-vertex rows are read into an in-memory list when the bean starts and re-read by
 * updateCacheSpecialVertex. Apply filters that list by map and type, picks a row, sets status 1
 * and the AMR id on the cached object and writes it to the database; release clears them the same
 * way. Because the cached objects themselves change, later calls see a claim without a reload, and
 * the synchronized apply and release methods do not interleave with each other.
 */
package com.raltafen.rcs.core.graph.service;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.base.enums.SpecialVertexTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.mapper.SpecialVertexMapper;
import com.raltafen.rcs.core.graph.model.SpecialVertexPo;
import com.raltafen.rcs.core.graph.model.VertexPo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SpecialVertexService implements InitializingBean {
    @Autowired
    private SpecialVertexMapper specialVertexMapper;

    /**
     * Replaced whole on reload; between reloads its elements are changed in place by claims and
     * releases.
     */
    private List<SpecialVertexPo> cacheSpecialVertex = new ArrayList<>();


    /**
     * Uses the ELUDE type.
     */
    public Vertex applySpecialVertex(AbstractAmr abstractAmr) {
        return applySpecialVertex(abstractAmr, SpecialVertexTypeEnum.ELUDE.getType());
    }

    public synchronized Vertex applySpecialVertex(AbstractAmr abstractAmr, int specialType) {
        // Only rows on the AMR's current map with the requested type are candidates.
        final List<SpecialVertexPo> specialVertexPoList = cacheSpecialVertex.stream().filter(specialVertexPo -> specialVertexPo.getMapId().equals(abstractAmr.getMapId())
                && specialVertexPo.getType().equals(specialType)).collect(Collectors.toList());
        return applySpecialVertex(specialVertexPoList, abstractAmr);
    }

    private Vertex applySpecialVertex(List<SpecialVertexPo> specialVertexPoList,AbstractAmr abstractAmr) {
        // No candidate rows of this type on this map gives null.
        if (specialVertexPoList == null || specialVertexPoList.isEmpty()) {
            return null;
        }

        //查看是否已经申请让行点
        SpecialVertexPo currApplyVertex = specialVertexPoList.stream()
                .filter(specialVertexPo -> specialVertexPo.getAmrId() != null && abstractAmr.getLongId().equals(specialVertexPo.getAmrId()))
                .findFirst().orElse(null);
        // An AMR that already holds a row here gets that same vertex back, so repeated calls never
        // claim a second point.
        if (currApplyVertex != null) {
            return Vertex.get(currApplyVertex.getMapId(), currApplyVertex.getVertexCode());
        }

        //优先级最高的让行点
        List<SpecialVertexPo> freeList = specialVertexPoList.stream().filter(po -> po.getAmrId() == null).collect(Collectors.toList());
        // Only free rows of the highest priority compete; free priorities 3, 5, 5 leave the two
        // rows at 5. With no free rows max falls back to 0 and maxPriority is empty.
        int max = freeList.stream().mapToInt(SpecialVertexPo::getPriority).max().orElse(0);
        List<SpecialVertexPo> maxPriority = freeList.stream().filter(po -> po.getPriority() == max).collect(Collectors.toList());
        // Every candidate row shares one map id after the filter above, so the first row's map
        // gives the vertices for all of them.
        List<VertexPo> vertexPos = Vertex.getVertexListByMapIds(Lists.newArrayList(specialVertexPoList.get(0).getMapId()));
        List<VertexPo> eludeVertex = vertexPos.stream()
                .filter(vertexPo -> maxPriority.stream().map(SpecialVertexPo::getVertexCode).collect(Collectors.toList()).contains(vertexPo.getCode())).collect(Collectors.toList());
        // Among the top-priority vertices, the one closest to the AMR's coordinate is chosen.
        VertexPo calculateMinVertex = abstractAmr.getCoordinate().calculateMinimumDistanceVertex(eludeVertex);
        if (calculateMinVertex == null) {
            return null;
        }

        // Maps the chosen vertex back to its row by vertex code.
        SpecialVertexPo update = maxPriority.stream().filter(po -> po.getVertexCode().equals(calculateMinVertex.getCode())).findFirst().orElse(null);
        if (update == null) {
            return null;
        }
        // The vertex is returned only when the database update reports at least one changed row.
        return applySpecialVertex(update, abstractAmr) ? Vertex.get(calculateMinVertex.getId()) : null;
    }


    private boolean applySpecialVertex(SpecialVertexPo po, AbstractAmr abstractAmr) {
        // Status 1 marks the row as held, and amrId records which AMR holds it.
        po.setStatus(1);
        po.setAmrId(abstractAmr.getLongId());
        return specialVertexMapper.updateByPrimaryKeySelective(po) > 0;
    }

    /**
     * 释放让行/停泊区/其他点
     */
    public synchronized boolean releaseSpecialVertex(AbstractAmr amr, String vertexCode) {
        // Matches by vertex code and map only, whatever the row's type; the method returns true
        // whether or not a row matched.
        SpecialVertexPo specialVertexPo = cacheSpecialVertex.stream()
                .filter(po -> po.getVertexCode().equals(vertexCode) && po.getMapId().equals(amr.getMapId())).findAny().orElse(null);
        if (specialVertexPo != null) {
            specialVertexPo.setStatus(0);
            specialVertexPo.setAmrId(null);
            // Writes back the cleared status 0 and the null owner.
            specialVertexMapper.updateByPrimaryKey(specialVertexPo);
        }
        return true;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Passes no filter, loading the special-vertex rows into the cache.
        cacheSpecialVertex = specialVertexMapper.selectByExample(null);
    }

    /**
     * Reloads the cache; if the query throws, the exception is printed and the old list stays in
     * use.
     */
    public void updateCacheSpecialVertex() {
        try {
            afterPropertiesSet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
