/*
 * Repository for AmrRestForcedAreaPo records; all operations come from GenericRepository, with no
 * queries added here.
 */
package com.raltafen.rcs.core.rest.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.rest.model.AmrRestForcedAreaPo;

@Repository
public interface AmrRestForcedAreaMapper extends GenericRepository<AmrRestForcedAreaPo> {

}
