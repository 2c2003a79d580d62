/*
 * Domain helper whose static findAll loads every equipment protocol row through the
 * DomainInject-marked mapper of a fresh instance, passing a FilterExample with no conditions
 * added.
 */
package com.raltafen.rcs.core.equipment;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.equipment.mapper.EquipmentProtocolMapper;
import com.raltafen.rcs.core.equipment.model.EquipmentProtocolPo;

import java.util.List;

public class EquipmentProtocol extends AutoInjectDomain {

    @DomainInject
    private EquipmentProtocolMapper equipmentProtocolMapper;

    public static List<EquipmentProtocolPo> findAll() {

        // The instance is used only to carry the mapper field.
        EquipmentProtocol equipmentProtocol = new EquipmentProtocol();

        return equipmentProtocol.equipmentProtocolMapper.selectByExample(new FilterExample());
    }
}
