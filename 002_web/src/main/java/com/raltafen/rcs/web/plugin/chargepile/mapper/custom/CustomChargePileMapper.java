/*
 * Declares two charge pile list queries that share one FilterExample filter: one limited to a page
 * by RowBounds, the other returning every matching row.
 */
package com.raltafen.rcs.web.plugin.chargepile.mapper.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.web.plugin.chargepile.model.vo.ChargePileVo;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

@Repository
public interface CustomChargePileMapper {
    List<ChargePileVo> selectChargePileListWithRowbounds(FilterExample example, RowBounds rowBounds);
    List<ChargePileVo> selectChargePileList(FilterExample example);
}
