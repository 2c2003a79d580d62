/*
 * Repository for AmrTaskChainTypeConfigPo records; it takes all its data access from
 * GenericRepository and declares nothing more.
 */
package com.raltafen.rcs.core.fleet.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.fleet.model.AmrTaskChainTypeConfigPo;

@Repository
public interface AmrTaskChainTypeConfigMapper extends GenericRepository<AmrTaskChainTypeConfigPo> {
}
