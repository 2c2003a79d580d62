/*
 * Domain helper whose static findAll loads every equipment type row through the
 * DomainInject-marked mapper of a fresh instance. EquipmentContainer uses it to build its type
 * cache at startup.
 */
package com.raltafen.rcs.core.equipment;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.equipment.mapper.EquipmentTypeMapper;
import com.raltafen.rcs.core.equipment.model.EquipmentTypePo;

import java.util.List;

public class EquipmentType extends AutoInjectDomain {

    @DomainInject
    private EquipmentTypeMapper equipmentTypeMapper;

    public static List<EquipmentTypePo> findAll() {

        EquipmentType equipmentType = new EquipmentType();

        return equipmentType.equipmentTypeMapper.selectByExample(new FilterExample());
    }
}
