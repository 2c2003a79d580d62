package com.raltafen.rcs.core.equipment.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.equipment.model.EquipmentProtocolPo;

/**
 * 设备协议
 */
@Repository
public interface EquipmentProtocolMapper extends GenericRepository<EquipmentProtocolPo> {

}
