/*
 * Declares two list queries that filter calling devices by a FilterExample and return page rows
 * with extra columns. One of them also takes RowBounds to limit which rows come back.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.mapper.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.vo.CallingDevicePageVo;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

@Repository
public interface CustomCallingDeviceMapper {

    /**
     * RowBounds gives an offset and a row limit, so callers can fetch one page while reusing the
     * same filter as the unbounded list.
     */
    List<CallingDevicePageVo> selectCallingDeviceWithRowbounds(FilterExample example, RowBounds rowBounds);

    List<CallingDevicePageVo> selectCallingDeviceList(FilterExample example);
}
