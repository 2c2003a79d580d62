/*
 * Drives an automatic door over Modbus. The base address holds the open/close command and base + 1
 * reports the door state. Apply grants an AMR only once the state register equals the pass value,
 * recording that AMR as a user; otherwise it writes the open command if it is not already set and
 * returns `false`. Release removes the AMR and writes the close command only when no other
 * recorded AMR remains. Both run under a per-equipment lock.
 */
package com.raltafen.rcs.web.plugin.equipment.manager.control;

import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.web.plugin.equipment.manager.RealControl;
import com.raltafen.rcs.web.plugin.equipment.protocol.modbus.ModbusTCPUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ModbusAutomaticDoorControl implements RealControl {
    private final int OPERATION_DOOR_ADDR_OFFSET = 0;
    private final int MONITER_DOOR_ADDR_OFFSET = 1;
    private final int OPEN_DOOR_VAL = 1;
    private final int CLOSE_DOOR_VAL = 2;
    private Logger logger = LoggerFactory.getLogger(ModbusAutomaticDoorControl.class);
    /**
     * Maps equipment id to the AMRs currently granted passage. The inner `HashSet` is only touched
     * inside the per-equipment lock.
     */
    private Map<Long, Set<Long>> useAmrMap = new ConcurrentHashMap<>();


    @Override
    public boolean applyEquipment(Long amrId, EquipmentPo equipmentPo) {
        synchronized (getLock(equipmentPo)) {
            int faddr = equipmentPo.getAddr();
            int readVal = ModbusTCPUtils.readOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), faddr + MONITER_DOOR_ADDR_OFFSET);
            // With no pass value configured, the door counts as open when the state register reads
            // 1 (`OPEN_DOOR_VAL`); a pass value of 3 would require a reading of 3.
            int passVal = equipmentPo.getPassVal() == null ? OPEN_DOOR_VAL : equipmentPo.getPassVal();
            if (readVal == passVal) {
                logger.info("ModbusAutomaticDoor [{}] IS OPEN NOW", equipmentPo.getCode());
                occupy(equipmentPo.getId(), amrId);
                return true;
            }
            logger.info("ModbusAutomaticDoor {} IS NOT OPEN NOW", equipmentPo.getCode());
            int called = ModbusTCPUtils.readOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), faddr + OPERATION_DOOR_ADDR_OFFSET);
            // The command register is read first, so an open command that is already pending is
            // not rewritten on every poll.
            if (called != OPEN_DOOR_VAL) {
                ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), faddr + OPERATION_DOOR_ADDR_OFFSET, OPEN_DOOR_VAL);
            }
            return false;
        }
    }

    @Override
    public boolean releaseEquipment(Long amrId, EquipmentPo equipmentPo) {
        synchronized (getLock(equipmentPo)) {
            int faddr = equipmentPo.getAddr();
            // Example: AMRs 7 and 8 are both granted. Releasing 7 leaves {8} and returns `true`
            // without closing. Releasing 8 empties the set and writes close.
            if (!clear(equipmentPo.getId(), amrId)) {
                logger.info("ModbusAutomaticDoor Maybe Used By Other Amr");
                return true;
            }
            boolean ret = ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), faddr + OPERATION_DOOR_ADDR_OFFSET, CLOSE_DOOR_VAL);
            if (!ret) {
                logger.info("ModbusAutomaticDoor RELEASE FAIL");
                // On a failed close write, the AMR has already been removed from the set, so a
                // retry finds an empty set and writes close again.
                return false;
            }
            logger.info("ModbusAutomaticDoor RELEASE SUCCESS");
            return true;
        }
    }

    @Override
    public String getControlCode() {
        return "ModbusAutomaticDoor";
    }

    private String getLock(EquipmentPo equipmentPo) {
        // The string is interned so that calls for the same id lock one shared object.
        return new StringBuilder("AutomaticDoorLock").append(equipmentPo.getId()).toString().intern();
    }

    private boolean occupy(Long equipmentId, Long amrId) {
        Set<Long> amrIds = useAmrMap.get(equipmentId);
        if (amrIds == null) {
            // The set starts empty per equipment. Adding the same AMR twice leaves one entry, so
            // one release is enough for it.
            amrIds = new HashSet<>();
            useAmrMap.put(equipmentId, amrIds);
        }
        amrIds.add(amrId);

        return true;
    }

    private boolean clear(Long equipmentId, Long amrId) {
        Set<Long> amrIds = useAmrMap.get(equipmentId);
        // With no recorded users, for example after a restart, release still closes the door.
        if (amrIds == null || amrIds.size() == 0) {
            return true;
        }
        logger.info("ModbusAutomaticDoor Used By {}", amrIds);
        amrIds.remove(amrId);

        return amrIds.size() == 0;
    }
}
