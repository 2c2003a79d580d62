/*
 * The contract for a device driver: acquire and release equipment for an AMR, plus the code
 * `EquipmentManagerFinder` keys it by.
 */
package com.raltafen.rcs.web.plugin.equipment.manager;

import com.raltafen.rcs.core.equipment.model.EquipmentPo;

/**
 * 真实控制外部设备
 *
 */
public interface RealControl {
    boolean applyEquipment(Long amrId, EquipmentPo equipmentPo);

    boolean releaseEquipment(Long amrId, EquipmentPo equipmentPo);

    String getControlCode();
}
