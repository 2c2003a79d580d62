/*
 * Repository for GlobalConfigPo rows that inherits all its query and persistence methods from
 * GenericRepository and adds none.
 */
package com.raltafen.rcs.core.config.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.config.model.GlobalConfigPo;

@Repository
public interface GlobalConfigMapper extends GenericRepository<GlobalConfigPo> {

}
