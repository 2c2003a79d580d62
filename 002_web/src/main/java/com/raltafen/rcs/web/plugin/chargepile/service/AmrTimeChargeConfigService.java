/*
 * Pages the time-based AMR charge configs held in memory by AmrTimeChargeConfig instead of
 * querying the database. A PageHelper Page is used only to compute row bounds and to carry the
 * slice and total into PageInfo.
 */
package com.raltafen.rcs.web.plugin.chargepile.service;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.raltafen.rcs.core.charge.AmrTimeChargeConfig;
import com.raltafen.rcs.core.charge.model.AmrTimeChargeConfigPo;
import com.raltafen.rcs.web.plugin.chargepile.model.param.SelectAmrConfigParam;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class AmrTimeChargeConfigService {
    public PageInfo<AmrTimeChargeConfigPo> pageList(SelectAmrConfigParam param) {
        Page<AmrTimeChargeConfigPo> page = PageHelper.startPage(param.getCurrentPage(), param.getPageSize());
        // The paging set by startPage is cleared at once so no later query on this thread picks it
        // up; the Page object keeps its numbers.
        PageHelper.clearPage();
        List<AmrTimeChargeConfigPo> all = AmrTimeChargeConfig.getAll();
        if (param.getAmrId() != null) {
            all = all.stream()
                    .filter(amrChargeConfigPo -> amrChargeConfigPo.getAmrId() != null
                            && amrChargeConfigPo.getAmrId().equals(param.getAmrId()))
                    .collect(Collectors.toList());
        }

        page.setTotal(all.size());
        // Example: page 3 of size 10 over 25 configs gives startRow 20 and endRow 30, so from 20,
        // to 25 and 5 items. Page 5 gives from 25, to 25 and an empty page.
        int from = (int) Math.min(page.getStartRow(), all.size());
        // A page size of zero or less means no limit, so the rest of the list is returned.
        int to = page.getPageSize() > 0 ? (int) Math.min(page.getEndRow(), all.size()) : all.size();
        // subList needs from no greater than to.
        page.addAll(all.subList(Math.min(from, to), to));
        return new PageInfo<>(page);
    }
}
