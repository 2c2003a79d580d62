/*
 * Spring component that caches equipment rows in memory, keyed by each bound vertex id, and
 * equipment types keyed by type id. syncDB rebuilds the vertex map from the database through
 * Equipment. Vertex lookups and syncDB are synchronized on the instance. The type cache is read
 * without locking and is only assigned at startup.
 */
package com.raltafen.rcs.core.equipment;

import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.core.equipment.model.EquipmentTypePo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component
public class EquipmentContainer implements InitializingBean {
    public static final Logger logger = LoggerFactory.getLogger(EquipmentContainer.class);

    private Map<Long, EquipmentPo> containerMap = new HashMap<>();

    private Map<Long, EquipmentTypePo> typeMapCache = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        // Startup errors are logged and swallowed, so the bean still starts. If syncDB fails, the
        // type cache stays as its initial empty map.
        try {
            syncDB();
            // Collectors.toMap throws on a duplicate type id. The catch below then leaves the type
            // cache empty.
            typeMapCache = EquipmentType.findAll().stream().collect(Collectors.toMap(EquipmentTypePo::getId, Function.identity()));
            logger.info("INIT EquipmentTypeContainer MAP {}", typeMapCache);
        } catch (Exception e) {
            logger.error("INIT EquipmentContainer ERROR", e);
        }
    }

    public synchronized EquipmentPo getEquipmentByVertexId(Long vertexId) {
        EquipmentPo equipmentPo = containerMap.get(vertexId);
        // Disabled equipment is hidden here, while getEquipment returns the stored row regardless.
        if (equipmentPo != null && equipmentPo.getEnable()) {
            return equipmentPo;
        }
        return null;
    }

    public synchronized EquipmentPo getEquipment(Long vertexId) {
        return containerMap.get(vertexId);
    }

    public synchronized void syncDB() {
        // Clearing and reloading happen under the lock, so synchronized readers never see a
        // half-built map. However, a failure part-way through leaves it partly filled.
        containerMap.clear();
        List<EquipmentPo> containerList = Equipment.findAll();
        // One Equipment instance is reused, and each loop iteration replaces its EquipmentPo
        // before parsing.
        Equipment equipment = new Equipment();
        for (EquipmentPo equipmentPo : containerList) {
            equipment.setEquipmentPo(equipmentPo);
            List<Long> list = equipment.parseBindVertexIds();
            for (Long aLong : list) {
                // Equipment bound to several vertices is stored under each of them. When two rows
                // share a vertex, the later row wins. A row with no codes and a null vertexId is
                // stored under the null key.
                containerMap.put(aLong, equipmentPo);
            }
        }

        logger.info("Sync EquipmentContainer LIST {}", containerList);
        logger.info("Sync EquipmentContainer MAP {}", containerMap);
    }

    public EquipmentTypePo getEquipmentTypeById(Long typeId) {
        return typeMapCache.get(typeId);
    }

}
