/*
 * Declares the repository for AmrTimeChargeConfigPo records, relying wholly on the operations
 * GenericRepository supplies for that type.
 */
package com.raltafen.rcs.core.charge.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.charge.model.AmrTimeChargeConfigPo;

@Repository
public interface AmrTimeChargeConfigMapper extends GenericRepository<AmrTimeChargeConfigPo> {
}
