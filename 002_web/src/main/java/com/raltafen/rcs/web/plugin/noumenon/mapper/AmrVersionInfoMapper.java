/*
 * Repository for version records, giving AmrVersionInfo the select, insert, update and
 * delete-by-example calls it uses.
 */
package com.raltafen.rcs.web.plugin.noumenon.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.noumenon.model.po.AmrVersionInfoPo;

@Repository
public interface AmrVersionInfoMapper extends GenericRepository<AmrVersionInfoPo> {
}
