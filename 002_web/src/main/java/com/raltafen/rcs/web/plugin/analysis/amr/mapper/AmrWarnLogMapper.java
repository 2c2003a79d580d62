/*
 * Gives data access to AMR warning log records. selectPage returns log view rows for an
 * AmrWarnLogPageParam, which is bound under the name param for the mapped SQL.
 */
package com.raltafen.rcs.web.plugin.analysis.amr.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.analysis.amr.model.param.AmrWarnLogPageParam;
import com.raltafen.rcs.web.plugin.analysis.amr.model.po.AmrWarnLogPo;
import com.raltafen.rcs.web.plugin.analysis.amr.model.vo.AmrWarnLogVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@Repository
public interface AmrWarnLogMapper extends GenericRepository<AmrWarnLogPo> {
    List<AmrWarnLogVo> selectPage(@Param("param") AmrWarnLogPageParam param);
}
