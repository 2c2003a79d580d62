/*
 * Gives data access to AMR warning list records. It adds to GenericRepository's operations a
 * single lookup of an AMR name and warning name id, given an AMR id and a warning list id.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.analysis.amr.model.bo.AmrNameAndWarnNameIdBo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrWarnListPo;

import org.apache.ibatis.annotations.Param;

@Repository
public interface AmrWarnListMapper extends GenericRepository<AmrWarnListPo> {
    AmrNameAndWarnNameIdBo selectAmrNameAndWarnNameId(@Param("amrId") Long amrId, @Param("warnListId") Long warnListId);
}
