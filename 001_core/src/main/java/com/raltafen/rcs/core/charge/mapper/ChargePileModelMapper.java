/*
 * Declares the repository for ChargePileModelPo records; all its methods come from
 * GenericRepository for that type.
 */
package com.raltafen.rcs.core.charge.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.charge.model.ChargePileModelPo;

@Repository
public interface ChargePileModelMapper extends GenericRepository<ChargePileModelPo> {
}
