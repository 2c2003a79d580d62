/*
 * Repository for VertexPo rows, offering only the generic GenericRepository operations it
 * inherits.
 */
package com.raltafen.rcs.core.graph.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.graph.model.VertexPo;

@Repository
public interface VertexMapper extends GenericRepository<VertexPo> {
}
