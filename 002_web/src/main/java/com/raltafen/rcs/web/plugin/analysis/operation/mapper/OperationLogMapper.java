/*
 * Repository for operation log rows, taking its insert and example-based query methods from
 * GenericRepository.
 */
package com.raltafen.rcs.web.plugin.analysis.operation.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.analysis.operation.model.po.OperationLogPo;

@Repository
public interface OperationLogMapper extends GenericRepository<OperationLogPo> {
}
