/*
 * Declares the repository for TaskChainPo; it inherits GenericRepository's operations and adds
 * none.
 */
package com.raltafen.rcs.core.task.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.task.model.TaskChainPo;

@Repository
public interface TaskChainMapper extends GenericRepository<TaskChainPo> {
}
