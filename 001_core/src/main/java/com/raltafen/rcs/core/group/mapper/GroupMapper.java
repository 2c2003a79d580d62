/*
 * Repository for GroupPo rows, with all its methods inherited from GenericRepository.
 */
package com.raltafen.rcs.core.group.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.group.model.GroupPo;

@Repository
public interface GroupMapper extends GenericRepository<GroupPo> {
}
