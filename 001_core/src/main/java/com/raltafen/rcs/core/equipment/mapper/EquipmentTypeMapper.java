package com.raltafen.rcs.core.equipment.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.equipment.model.EquipmentTypePo;

/**
 * 设备类型
 */
@Repository
public interface EquipmentTypeMapper extends GenericRepository<EquipmentTypePo> {
}
