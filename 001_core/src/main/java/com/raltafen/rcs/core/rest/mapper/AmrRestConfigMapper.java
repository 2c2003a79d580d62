/*
 * Repository for AmrRestConfigPo records; all operations come from GenericRepository, with no
 * queries added here.
 */
package com.raltafen.rcs.core.rest.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.rest.model.AmrRestConfigPo;

@Repository
public interface AmrRestConfigMapper extends GenericRepository<AmrRestConfigPo> {

}
