package com.raltafen.rcs.core.equipment;

import com.raltafen.rcs.core.equipment.model.EquipmentPo;

public interface EquipmentTrafficManager {
    /**
     * 设备申请
     * @param amrId Long
     * @param equipmentPo EquipmentPo
     * @return boolean
     */
    boolean applyEquipment(Long amrId, EquipmentPo equipmentPo);

    /**
     * 设备释放
     * @param amrId Long
     * @param equipmentPo EquipmentPo
     * @return boolean
     */
    boolean releaseEquipment(Long amrId, EquipmentPo equipmentPo);
}
