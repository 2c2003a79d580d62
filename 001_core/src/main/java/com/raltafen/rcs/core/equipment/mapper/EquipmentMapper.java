package com.raltafen.rcs.core.equipment.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;

/**
 * 设备
 */
@Repository
public interface EquipmentMapper extends GenericRepository<EquipmentPo> {


}
