package com.raltafen.rcs.web.plugin.chargepile.service;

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
        PageHelper.startPage(param.getCurrentPage(), param.getPageSize());
        // Filtering happens in memory over the full list from AmrTimeChargeConfig.getAll().
        List<AmrTimeChargeConfigPo> all = AmrTimeChargeConfig.getAll();
        // A null amrId keeps the whole list. When filtering, configs whose AMR id is null are
        // dropped.
        if (param.getAmrId() != null) {
            all = all.stream()
                    .filter(amrChargeConfigPo -> amrChargeConfigPo.getAmrId() != null
                            && amrChargeConfigPo.getAmrId().equals(param.getAmrId()))
                    .collect(Collectors.toList());
        }

        return new PageInfo<>(all);
    }
}
