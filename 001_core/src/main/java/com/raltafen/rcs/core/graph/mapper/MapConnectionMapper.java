/*
 * Repository for MapConnectionPo rows; it adds no queries beyond the generic GenericRepository
 * operations.
 */
package com.raltafen.rcs.core.graph.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.graph.model.MapConnectionPo;

@Repository
public interface MapConnectionMapper extends GenericRepository<MapConnectionPo> {
}
