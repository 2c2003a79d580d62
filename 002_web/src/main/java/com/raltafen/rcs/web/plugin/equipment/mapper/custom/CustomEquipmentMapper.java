/*
 * Declares the custom equipment queries that return page rows for a FilterExample; one variant
 * takes RowBounds so the caller fetches a single page, the other returns every match.
 */
package com.raltafen.rcs.web.plugin.equipment.mapper.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.web.plugin.equipment.model.vo.EquipmentPageVo;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

@Repository
public interface CustomEquipmentMapper {

    List<EquipmentPageVo> selectEquipmentListWithRowbounds(FilterExample example, RowBounds rowBounds);

    List<EquipmentPageVo> selectEquipmentList(FilterExample example);

}
