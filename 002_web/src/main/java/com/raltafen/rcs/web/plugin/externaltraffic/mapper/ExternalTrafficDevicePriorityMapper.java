/*
 * Declares the repository for ExternalTrafficDevicePriorityPo rows, which
 * ExternalTrafficDevicePriority queries to load enabled device priorities.
 */
package com.raltafen.rcs.web.plugin.externaltraffic.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.externaltraffic.model.po.ExternalTrafficDevicePriorityPo;

@Repository
public interface ExternalTrafficDevicePriorityMapper extends GenericRepository<ExternalTrafficDevicePriorityPo> {
}
