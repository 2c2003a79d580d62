/*
 * Wraps one third-party traffic row, whose bound-points column holds a JSON array of point codes.
 * The static methods each create a throwaway instance only to reach its mapper, which is marked
 * @DomainInject and used right after construction. They read every row, set or clear the occupying
 * device, insert rows in bulk, and delete all rows of a map. ThirdPartTrafficCache loads all rows
 * through selectAll and turns each row's bound points into point-to-zone entries.
 */
package com.raltafen.rcs.core.traffic.third;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.traffic.mapper.ThirdPartTrafficMapper;
import com.raltafen.rcs.core.traffic.model.ThirdPartTrafficPo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 第三方流量管制点
 */
public class ThirdPartTraffic extends AutoInjectDomain {
    /**
     * Backing row; when it is null the zone counts as not effective and yields no points.
     */
    private ThirdPartTrafficPo thirdPartTrafficPo;

    @DomainInject
    private ThirdPartTrafficMapper thirdPartTrafficMapper;

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * The first instance exists only for its mapper. The empty FilterExample adds no criteria, so
     * every row is read, and each row gets its own wrapper.
     */
    public static List<ThirdPartTraffic> selectAll() {
        List<ThirdPartTraffic> thirdPartTraffics = Lists.newArrayList();
        ThirdPartTraffic thirdPartTraffic = new ThirdPartTraffic();
        List<ThirdPartTrafficPo> thirdPartTrafficPos = thirdPartTraffic.thirdPartTrafficMapper
                .selectByExampleWithBLOBs(new FilterExample());
        for (ThirdPartTrafficPo thirdPartTrafficPo : thirdPartTrafficPos) {
            thirdPartTraffic = new ThirdPartTraffic();
            thirdPartTraffic.thirdPartTrafficPo = thirdPartTrafficPo;
            thirdPartTraffics.add(thirdPartTraffic);
        }
        return thirdPartTraffics;
    }

    /**
     * @param mapId
     * @param trafficCode 为空时清除 deviceCode 占用的记录
     * @param deviceCode  占用的设备
     * @return
     */
    public static boolean updateDeviceCode(Long mapId, String trafficCode, String deviceCode) {
        // With a code, it writes deviceCode as occupant on every row matching map and code. With a
        // null code, it clears the occupant on every row this device occupies in the map. Returns
        // false only when no row matched, and each row is written separately by primary key.
        ThirdPartTraffic thirdPartTraffic = new ThirdPartTraffic();
        FilterExample example = new FilterExample();
        if (trafficCode != null) {
            example.createCriteria()
                    .andFieldEqualTo("map_id", mapId)
                    .andFieldEqualTo("traffic_code", trafficCode);
        } else {
            example.createCriteria()
                    .andFieldEqualTo("map_id", mapId)
                    .andFieldEqualTo("occupy_device", deviceCode);
        }
        List<ThirdPartTrafficPo> thirdPartTrafficPos = thirdPartTraffic.thirdPartTrafficMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(thirdPartTrafficPos)) {
            return false;
        }
        for (ThirdPartTrafficPo thirdPartTrafficPo : thirdPartTrafficPos) {
            if (trafficCode != null) {
                thirdPartTrafficPo.setOccupyDevice(deviceCode);
            } else {
                thirdPartTrafficPo.setOccupyDevice(null);
            }
            thirdPartTraffic.thirdPartTrafficMapper.updateByPrimaryKey(thirdPartTrafficPo);
        }
        return true;
    }


    /**
     * Returns true without checking how many rows were inserted.
     */
    public static boolean batchAdd(List<ThirdPartTrafficPo> thirdPartTrafficPoList) {
        ThirdPartTraffic thirdPartTraffic = new ThirdPartTraffic();
        thirdPartTraffic.thirdPartTrafficMapper.batchInsert(thirdPartTrafficPoList);
        return true;
    }

    /**
     * 根据区域编号删除三方交通控制信息
     *
     * @param mapId
     * @return
     */
    public static boolean deleteByArea(Long mapId) {
        // Deletes every row of the map in one call and reports true whatever the number of rows
        // removed.
        ThirdPartTraffic thirdPartTraffic = new ThirdPartTraffic();
        FilterExample example = new FilterExample();
        example.createCriteria()
                .andFieldEqualTo("map_id", mapId);
        thirdPartTraffic.thirdPartTrafficMapper.deleteByExample(example);
        return true;
    }


    /**
     * hasLength needs a non-null, non-empty string, so a blank but non-empty value still counts as
     * effective.
     */
    public boolean isEffective() {
        return thirdPartTrafficPo != null && StringUtils.hasLength(thirdPartTrafficPo.getBoundPoints());
    }

    /**
     * Returns null when the zone is not effective or the text is not a JSON string array; a parse
     * failure is only logged. Example: ["P1","P2"] gives the list [P1, P2].
     */
    public List<String> parseBoundPoints() {
        if (!isEffective()) {
            return null;
        }
        try {
            String vertexStr = thirdPartTrafficPo.getBoundPoints();
            return JSONArray.parseArray(vertexStr, String.class);
        } catch (Exception e) {
            log.info("parse third part traffic {} bound points error {}",thirdPartTrafficPo, e);
        }
        return null;
    }

    public ThirdPartTrafficPo getThirdPartTrafficPo() {
        return thirdPartTrafficPo;
    }

    public void setThirdPartTrafficPo(ThirdPartTrafficPo thirdPartTrafficPo) {
        this.thirdPartTrafficPo = thirdPartTrafficPo;
    }
}
