package com.raltafen.rcs.core.traffic.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.traffic.model.TrafficBlockPo;

/**
 * 交通管制Mapper
 */
@Repository
public interface TrafficBlockMapper extends GenericRepository<TrafficBlockPo> {

}
