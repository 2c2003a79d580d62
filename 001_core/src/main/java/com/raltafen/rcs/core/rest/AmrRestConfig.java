/*
 * Reads and writes the per-amr rest settings, one AmrRestConfigPo row per amr, through the
 * injected mapper. get wraps the first row for an amr or none, and add relies on it to refuse a
 * second row. getByRestStationId lets AmrRestStation.delete find amrs still bound to a station.
 */
package com.raltafen.rcs.core.rest;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.rest.mapper.AmrRestConfigMapper;
import com.raltafen.rcs.core.rest.model.AmrRestConfigPo;

import java.util.List;

public class AmrRestConfig extends AutoInjectDomain {
    /**
     * Null when get matched no row; TimeRestJob checks this before reading the idle setting.
     */
    private AmrRestConfigPo amrRestConfigPo;
    @DomainInject
    private AmrRestConfigMapper amrRestConfigMapper;

    /**
     * Takes the amr id as a String, unlike deleteByAmr; the result is never null and keeps only
     * the first matching row.
     */
    public static AmrRestConfig get(String amrId) {

        AmrRestConfig amrRestConfig = new AmrRestConfig();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("amr_id", amrId);
        List<AmrRestConfigPo> amrRestConfigPos = amrRestConfig.amrRestConfigMapper.selectByExample(filterExample);

        if (amrRestConfigPos.size() > 0) {
            amrRestConfig.amrRestConfigPo = amrRestConfigPos.get(0);
        }

        return amrRestConfig;
    }

    public static List<AmrRestConfigPo> getByRestStationId(long restStationId) {

        AmrRestConfig amrRestConfig = new AmrRestConfig();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("rest_station_id", restStationId);
        return amrRestConfig.amrRestConfigMapper.selectByExample(filterExample);
    }

    /**
     * Returns true whatever deleteByExample reports, including when no row matched.
     */
    public static boolean deleteByAmr(Long amrId) {
        AmrRestConfig amrRestConfig = new AmrRestConfig();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("amr_id", amrId);
        amrRestConfig.amrRestConfigMapper.deleteByExample(filterExample);
        return true;
    }

    /**
     * Example: if amr 12 already has a row, nothing is inserted and a failure is returned;
     * otherwise the response carries the id read from the po after insert.
     */
    public static BaseResponse<Long> add(AmrRestConfigPo amrRestConfigPo) {

        AmrRestConfig amrRestConfig = get(String.valueOf(amrRestConfigPo.getAmrId()));
        if (amrRestConfig.amrRestConfigPo != null) {
            //已经存在amr配置
            return BaseResponse.buildFailedResponse("小车已有配置,请先删除");
        }
        amrRestConfig.amrRestConfigMapper.insert(amrRestConfigPo);
        return BaseResponse.buildSuccessfulResponse(amrRestConfigPo.getId());
    }

    public boolean update() {
        amrRestConfigMapper.updateByPrimaryKey(amrRestConfigPo);
        return true;
    }

    public AmrRestConfigPo getAmrRestConfigPo() {
        return amrRestConfigPo;
    }

    public void setAmrRestConfigPo(AmrRestConfigPo amrRestConfigPo) {
        this.amrRestConfigPo = amrRestConfigPo;
    }
}
