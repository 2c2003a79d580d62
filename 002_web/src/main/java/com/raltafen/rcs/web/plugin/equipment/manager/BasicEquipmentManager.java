/*
 * Implements `EquipmentTrafficManager` by forwarding each apply or release for an AMR to the
 * `RealControl` that `EquipmentManagerFinder` picks from the equipment's type. When no control
 * matches, both operations report `true`, so equipment without a driver never holds an AMR back.
 * Any exception thrown by the control is logged and reported as `false` instead of being
 * propagated.
 */
package com.raltafen.rcs.web.plugin.equipment.manager;

import com.raltafen.rcs.core.equipment.EquipmentTrafficManager;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 基础实现的设备管理
 *
 */
@Component
public class BasicEquipmentManager implements EquipmentTrafficManager {
    public static final Logger logger = LoggerFactory.getLogger(BasicEquipmentManager.class);

    @Resource
    EquipmentManagerFinder equipmentManagerFinder;

    public boolean applyEquipment(Long amrId, EquipmentPo equipmentPo) {
        logger.info("amr {} need apply equipment {}",amrId,equipmentPo);
        RealControl realControl = equipmentManagerFinder.findRealControl(equipmentPo);
        if (realControl == null) {
            logger.warn("amr {} apply equipment, but can`t find real control for equipment {}",amrId,equipmentPo.getCode());
            // No control is registered for this type's manager code. The request is treated as
            // granted, only a warning is logged, and no device is touched.
            return true;
        }
        try {
            return realControl.applyEquipment(amrId, equipmentPo);
        } catch (Exception e) {
            // A communication or device error counts as not granted rather than failing the
            // caller.
            logger.warn("apply equipment error ",e);
            return false;
        }
    }

    @Override
    public boolean releaseEquipment(Long amrId, EquipmentPo equipmentPo) {
        logger.info("amr {} need release equipment {}",amrId,equipmentPo);
        RealControl realControl = equipmentManagerFinder.findRealControl(equipmentPo);
        if (realControl == null) {
            logger.warn("amr {} release equipment, but can`t find real control for equipment {}",amrId,equipmentPo.getCode());
            // As with apply, a release for equipment without a control succeeds without any device
            // action.
            return true;
        }
        try {
            return realControl.releaseEquipment(amrId, equipmentPo);
        } catch (Exception e) {
            logger.warn("release equipment error ",e);
            return false;
        }
    }
}
