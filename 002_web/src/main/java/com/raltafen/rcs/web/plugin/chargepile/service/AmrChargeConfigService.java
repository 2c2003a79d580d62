/*
 * Lists AMR charge configuration records one page at a time, highest id first, optionally limited
 * to one AMR.
 */
package com.raltafen.rcs.web.plugin.chargepile.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.charge.mapper.AmrChargeConfigMapper;
import com.raltafen.rcs.core.charge.model.AmrChargeConfigPo;
import com.raltafen.rcs.web.plugin.chargepile.model.param.SelectAmrConfigParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AmrChargeConfigService {
    @Autowired
    private AmrChargeConfigMapper amrChargeConfigMapper;

    public PageInfo<AmrChargeConfigPo> pageList(SelectAmrConfigParam param) {
        // PageHelper pages only the next query run on this thread, so the mapper call must follow
        // startPage with no other query in between.
        PageHelper.startPage(param.getCurrentPage(), param.getPageSize());
        FilterExample filterExample = new FilterExample();
        if (param.getAmrId() != null) {
            filterExample.createCriteria().andFieldEqualTo("amr_id", param.getAmrId());
        }
        filterExample.setOrderByClause("id desc");
        // The paged query returns a PageHelper Page, and PageInfo reads the total and page
        // metadata from it.
        return new PageInfo<>(amrChargeConfigMapper.selectByExample(filterExample));
    }

}
