/*
 * Gives data access to stored AMR time statistics. GenericRepository supplies the generic
 * operations on AmrTimeStaticsPo, such as the batchInsert the statistics job uses.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.analysis.amr.model.param.AmrTimeStaticsParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrTimeStaticsPo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.AmrTimeStaticsInfoVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@Repository
public interface AmrTimeStaticsMapper extends GenericRepository<AmrTimeStaticsPo> {
    /**
     * The filter is bound under the name param, so the mapped SQL refers to its fields through
     * that prefix.
     */
    List<AmrTimeStaticsInfoVo> getAmrTimeStatics(@Param("param") AmrTimeStaticsParam param);
}
