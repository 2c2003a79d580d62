/*
 * Declares the charge pile history query: rows are filtered and ordered by a FilterExample, and
 * MyBatis RowBounds cut them to one page.
 */
package com.raltafen.rcs.web.plugin.chargepile.mapper.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.web.plugin.chargepile.model.vo.ChargePileHistoryDetailVo;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

@Repository
public interface CustomChargePileHistoryMapper {
    List<ChargePileHistoryDetailVo> selectChargePileHisToryWithRowbounds(FilterExample example, RowBounds rowBounds);
}
