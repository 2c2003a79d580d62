/*
 * Fetches one page of one charge pile's history, latest start time first. A FilterExample on
 * charge_pile_id is built, PaginatorHelper turns the page number and size into PageRowBounds, and
 * the custom mapper runs with those bounds. PaginatorHelper then turns the rows and the same
 * bounds into the returned Page.
 */
package com.raltafen.rcs.web.plugin.chargepile.service;

import com.github.pagehelper.PageRowBounds;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.rcs.web.plugin.chargepile.mapper.custom.CustomChargePileHistoryMapper;
import com.raltafen.rcs.web.plugin.chargepile.model.param.SelectChargePileHistoryDetailParam;
import com.raltafen.rcs.web.plugin.chargepile.model.vo.ChargePileHistoryDetailVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ChargePileHistoryService {
    @Autowired
    private CustomChargePileHistoryMapper customChargePileHistoryMapper;


    public Page<ChargePileHistoryDetailVo> listDetail(SelectChargePileHistoryDetailParam param) {
        // With no pile id there is nothing to filter on, so an empty Page is returned instead of
        // every pile's history.
        if (param.getChargePileId() == null) {
            return new Page<>();
        }
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("charge_pile_id", param.getChargePileId());
        // Descending start_time puts the most recent history rows on the first page.
        example.setOrderByClause("start_time DESC");

        PageParam pageParam = new PageParam();
        pageParam.setPageSize(param.getPageSize());
        pageParam.setPageNum(param.getCurrentPage());
        PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);
        // The query and convertListToPage get the same bounds object, so the page built matches
        // the window that was queried.
        List<ChargePileHistoryDetailVo> vos = customChargePileHistoryMapper.selectChargePileHisToryWithRowbounds(
                example,
                pageRowBounds
        );
        Page<ChargePileHistoryDetailVo> result = PaginatorHelper.convertListToPage(vos, pageRowBounds);
        return result;
    }
}
