/*
 * Wraps one TrafficBlockPo row, whose blockVertex holds a JSON array of vertex ids, and reaches
 * the table through a mapper marked @DomainInject. Each static helper creates a throwaway
 * TrafficBlock only to use that mapper. It then either wraps every returned row in a new instance,
 * or passes a batch insert or an area delete straight through.
 */
package com.raltafen.rcs.core.traffic.block;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.traffic.mapper.TrafficBlockMapper;
import com.raltafen.rcs.core.traffic.model.TrafficBlockPo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class TrafficBlock extends AutoInjectDomain {

    private TrafficBlockPo trafficBlockPo;

    @DomainInject
    private TrafficBlockMapper trafficBlockMapper;

    private Logger log = LoggerFactory.getLogger(this.getClass());

    public TrafficBlockPo getTrafficBlockPo() {
        return trafficBlockPo;
    }

    public void setTrafficBlockPo(TrafficBlockPo trafficBlockPo) {
        this.trafficBlockPo = trafficBlockPo;
    }

    /**
     * parseBlockVertexes checks this first; a null or empty blockVertex makes a block not
     * effective.
     */
    public boolean isEffective() {
        return trafficBlockPo != null && StringUtils.hasLength(trafficBlockPo.getBlockVertex());
    }

    /**
     * Parses "[3,7,9]" into [3, 7, 9]. Returns null both for a block that is not effective and
     * when parsing throws (logged at info level), so callers must check for null.
     */
    public List<Long> parseBlockVertexes() {
        if (!isEffective()) {
            return null;
        }

        try {
            String vertexStr = trafficBlockPo.getBlockVertex();
            return JSONArray.parseArray(vertexStr, Long.class);
        } catch (Exception e) {
            log.info("parse block {} vertexs error {}", trafficBlockPo, e);
        }

        return null;
    }

    public static List<TrafficBlock> selectAll() {
        List<TrafficBlock> trafficBlocks = Lists.newArrayList();
        TrafficBlock trafficBlock = new TrafficBlock();
        // The FilterExample has no criteria added.
        List<TrafficBlockPo> blocks = trafficBlock.trafficBlockMapper.selectByExample(new FilterExample());
        for (TrafficBlockPo block : blocks) {
            trafficBlock = new TrafficBlock();
            trafficBlock.trafficBlockPo = block;
            trafficBlocks.add(trafficBlock);
        }
        return trafficBlocks;
    }

    public static boolean batchAdd(List<TrafficBlockPo> trafficBlockPoList) {
        TrafficBlock trafficBlock = new TrafficBlock();
        // Returns true whenever batchInsert returns; exceptions from the mapper propagate.
        trafficBlock.trafficBlockMapper.batchInsert(trafficBlockPoList);
        return true;
    }

    public static boolean deleteByArea(Long areaId) {
        TrafficBlock trafficBlock = new TrafficBlock();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("area_id", areaId);
        trafficBlock.trafficBlockMapper.deleteByExample(example);
        return true;
    }
}
