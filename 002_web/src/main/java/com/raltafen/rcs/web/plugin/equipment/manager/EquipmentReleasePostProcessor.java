package com.raltafen.rcs.web.plugin.equipment.manager;

import com.raltafen.rcs.core.equipment.model.EquipmentPo;

/**
 * A post-release hook that takes the equipment and an extra argument and returns whether its work
 * succeeded.
 */
public interface EquipmentReleasePostProcessor {
    boolean postProcessor(EquipmentPo equipmentPo,Object o);
}
