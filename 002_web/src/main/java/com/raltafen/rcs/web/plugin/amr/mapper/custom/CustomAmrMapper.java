/*
 * Declares two queries that list AMRs with their current vertex and battery data, filtered by a
 * FilterExample; one also takes MyBatis RowBounds to return a single page of rows.
 */
package com.raltafen.rcs.web.plugin.amr.mapper.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.web.plugin.amr.models.vo.AmrListVo;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

@Repository
public interface CustomAmrMapper {
    /**
     * 列出小车清单，及其所在位置Vertex,及电量信息
     */
    List<AmrListVo> selectAmrListVoWithRowbounds(FilterExample filterExample, RowBounds rowBounds);
    /**
     * 列出小车清单，及其所在位置Vertex,及电量信息
     */
    List<AmrListVo> selectAmrListVo(FilterExample filterExample);

}
