/*
 * Fallback EquipmentTrafficManager that grants every apply and release request unconditionally and
 * only logs the AMR id.
 */
package com.raltafen.rcs.core.equipment;

import com.raltafen.rcs.core.equipment.model.EquipmentPo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultEquipmentTrafficManager implements EquipmentTrafficManager {

    private Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public boolean applyEquipment(Long amrId, EquipmentPo equipmentPo) {
        // amrId.toString() throws NullPointerException on a null amrId, so true is returned only
        // for a non-null id.
        log.info("amr[{}] apply equipment enter default interface", amrId.toString());
        return true;
    }

    @Override
    public boolean releaseEquipment(Long amrId, EquipmentPo equipmentPo) {
        log.info("amr[{}] release equipment enter default interface", amrId.toString());
        return true;
    }
}
