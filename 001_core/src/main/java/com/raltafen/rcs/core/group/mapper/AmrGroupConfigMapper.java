/*
 * Repository for AmrGroupConfigPo rows; its query, insert, update and delete methods come from
 * GenericRepository.
 */
package com.raltafen.rcs.core.group.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.group.model.AmrGroupConfigPo;

@Repository
public interface AmrGroupConfigMapper extends GenericRepository<AmrGroupConfigPo> {

}
