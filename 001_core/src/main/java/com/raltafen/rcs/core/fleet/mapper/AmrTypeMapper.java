/*
 * Repository for AmrTypePo records, relying wholly on the methods inherited from
 * GenericRepository.
 */
package com.raltafen.rcs.core.fleet.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.fleet.model.AmrTypePo;

@Repository
public interface AmrTypeMapper extends GenericRepository<AmrTypePo> {
}
