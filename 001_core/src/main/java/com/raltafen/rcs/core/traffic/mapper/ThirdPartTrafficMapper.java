package com.raltafen.rcs.core.traffic.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.traffic.model.ThirdPartTrafficPo;

/**
 * 第三方调度放区域数据表mapper
 */
@Repository
public interface ThirdPartTrafficMapper extends GenericRepository<ThirdPartTrafficPo> {

}
