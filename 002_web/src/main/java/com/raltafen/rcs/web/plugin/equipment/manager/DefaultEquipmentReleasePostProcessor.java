/*
 * After a release, it looks up a floor-call protocol entry for the equipment's protocol. It then
 * writes that entry's value over Modbus to the equipment's base address plus the floor number.
 * When no entry matches, it writes nothing and returns `true`.
 */
package com.raltafen.rcs.web.plugin.equipment.manager;

import com.raltafen.rcs.core.equipment.EquipmentProtocolContainer;
import com.raltafen.rcs.core.equipment.ProtocolKeywordEnum;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.core.equipment.model.EquipmentProtocolPo;
import com.raltafen.rcs.web.plugin.equipment.protocol.modbus.ModbusTCPUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultEquipmentReleasePostProcessor implements EquipmentReleasePostProcessor {

    @Autowired
    private EquipmentProtocolContainer equipmentProtocolContainer;

    @Override
    public boolean postProcessor(EquipmentPo equipmentPo, Object o) {
        // `o` must print as an integer; otherwise `parseInt` throws `NumberFormatException`. The
        // lookup key combines this floor with the `FLOOR_CALL` keyword.
        int floorCall = Integer.parseInt(o.toString());
        EquipmentProtocolPo equipmentProtocol = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId(), floorCall + ProtocolKeywordEnum.FLOOR_CALL.getKeyword());
        if (equipmentProtocol != null){
            // The register is offset by the floor: base `addr` 100 with floor 3 writes to 103. The
            // result is the write's success.
            return ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(),equipmentPo.getPort(),equipmentPo.getAddr()+floorCall,equipmentProtocol.getValue());
        }
        return true;
    }
}
