/*
 * Spring component that caches enabled equipment protocol rows grouped by protocol id. It loads
 * them at startup and reloads them through syncDB. Callers fetch either all rows of a protocol or
 * the first row whose keyword matches exactly.
 */
package com.raltafen.rcs.core.equipment;

import com.raltafen.rcs.core.equipment.model.EquipmentProtocolPo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component
public class EquipmentProtocolContainer implements InitializingBean {
    public static final Logger logger = LoggerFactory.getLogger(EquipmentProtocolContainer.class);

    private final Map<Integer, List<EquipmentProtocolPo>> enableProtocolContainerMap = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        // Startup failures are logged and swallowed. If findAll throws after the clear, the map
        // stays empty.
        try {
            syncDB();
            logger.info("INIT EquipmentTypeContainer MAP {}", 1);
        } catch (Exception e) {
            logger.error("INIT EquipmentContainer ERROR", e);
        }
    }

    public synchronized void syncDB() {
        enableProtocolContainerMap.clear();
        List<EquipmentProtocolPo> equipmentProtocolPos = EquipmentProtocol.findAll();
        // Disabled rows are dropped before grouping. For example, rows (protocol 1, on), (1, off),
        // (2, on) become {1: [first row], 2: [third row]}. A null protocol id makes groupingBy
        // throw.
        Map<Integer, List<EquipmentProtocolPo>> collect = equipmentProtocolPos.stream().filter(EquipmentProtocolPo::getEnable).collect(Collectors.groupingBy(EquipmentProtocolPo::getProtocolId));

        enableProtocolContainerMap.putAll(collect);
        logger.info("Sync enableProtocolContainerMap MAP {}", enableProtocolContainerMap);
    }

    /**
     * This returns null for a protocol id with no enabled rows, and reads the map without the lock
     * that syncDB holds.
     */
    public List<EquipmentProtocolPo> getEquipmentProtocol(Integer protocolId) {
        return enableProtocolContainerMap.get(protocolId);
    }

    public EquipmentProtocolPo getEquipmentProtocol(Integer protocolId, String keyword) {
        // An unknown protocol id yields null instead of throwing. When several rows share the
        // keyword, the first in load order wins.
        return enableProtocolContainerMap.getOrDefault(protocolId, Collections.emptyList()).stream().filter(equipmentProtocolPo -> equipmentProtocolPo.getKeyword().equals(keyword)).findFirst().orElse(null);
    }
}
