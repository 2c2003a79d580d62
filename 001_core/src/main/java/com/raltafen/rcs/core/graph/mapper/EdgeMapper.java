/*
 * Repository for EdgePo rows, relying only on generic GenericRepository operations.
 */
package com.raltafen.rcs.core.graph.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.graph.model.EdgePo;

@Repository
public interface EdgeMapper extends GenericRepository<EdgePo> {
}
