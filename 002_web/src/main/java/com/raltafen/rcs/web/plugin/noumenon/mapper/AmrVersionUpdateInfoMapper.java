/*
 * Repository for per-robot update log records; AmrVersionUpdateInfo uses it for select-by-example
 * and insert.
 */
package com.raltafen.rcs.web.plugin.noumenon.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.noumenon.model.po.AmrVersionUpdateInfoPo;

@Repository
public interface AmrVersionUpdateInfoMapper extends GenericRepository<AmrVersionUpdateInfoPo> {
}
