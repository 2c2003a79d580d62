/*
 * Stores which group each amr belongs to, as AmrGroupConfigPo rows read and written through the
 * injected AmrGroupConfigMapper. Static methods create a throwaway instance only to reach that
 * mapper, and they filter on the group_id or amr_id column. getAmrGroupByAmrId wraps the first row
 * for an amr in an instance, and delete and update then act on that held row. add calls
 * getAmrGroupByAmrId first, so an amr gets at most one binding through it.
 */
package com.raltafen.rcs.core.group;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.group.mapper.AmrGroupConfigMapper;
import com.raltafen.rcs.core.group.model.AmrGroupConfigPo;

import java.util.List;

public class AmrGroup extends AutoInjectDomain {

    /**
     * Row that delete and update act on; it stays null when getAmrGroupByAmrId finds no match, so
     * set it before those calls.
     */
    private AmrGroupConfigPo amrGroupConfigPo;
    @DomainInject
    private AmrGroupConfigMapper amrGroupConfigMapper;

    public AmrGroupConfigPo getAmrGroupConfigPo() {
        return amrGroupConfigPo;
    }

    public void setAmrGroupConfigPo(AmrGroupConfigPo amrGroupConfigPo) {
        this.amrGroupConfigPo = amrGroupConfigPo;
    }

    public static List<AmrGroupConfigPo> getAmrGroupByGroupId(Long groupId) {
        AmrGroup amrGroup = new AmrGroup();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("group_id", groupId);
        return amrGroup.amrGroupConfigMapper.selectByExample(filterExample);
    }

    /**
     * Never returns null: with no matching row the instance holds null, and with several matching
     * rows only the first is kept.
     */
    public static AmrGroup getAmrGroupByAmrId(Long amrId) {
        AmrGroup amrGroup = new AmrGroup();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("amr_id", amrId);
        List<AmrGroupConfigPo> amrGroupPoList = amrGroup.amrGroupConfigMapper.selectByExample(filterExample);
        if (!amrGroupPoList.isEmpty()) {
            amrGroup.setAmrGroupConfigPo(amrGroupPoList.get(0));
        }
        return amrGroup;
    }

    /**
     * True only when exactly one row with the held id was deleted.
     */
    public boolean delete() {
        return amrGroupConfigMapper.deleteByPrimaryKey(amrGroupConfigPo.getId()) == 1;
    }

    public static boolean deleteByGroupId(Long groupId) {
        AmrGroup amrGroup = new AmrGroup();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("group_id", groupId);
        amrGroup.amrGroupConfigMapper.deleteByExample(filterExample);
        return true;
    }

    public static BaseResponse add(AmrGroupConfigPo amrGroupConfigPo) {
        AmrGroup amrGroupConfig = getAmrGroupByAmrId(amrGroupConfigPo.getAmrId());
        if (amrGroupConfig != null && amrGroupConfig.getAmrGroupConfigPo() != null) {
            //已经存在amr配置
            return BaseResponse.buildFailedResponse("每辆车只能绑定一个组");
        }
        AmrGroup amrGroup = new AmrGroup();
        amrGroup.amrGroupConfigMapper.insert(amrGroupConfigPo);
        return BaseResponse.buildSuccessfulResponse(amrGroupConfigPo.getId());
    }

    public Long update() {
        amrGroupConfigMapper.updateByPrimaryKey(amrGroupConfigPo);
        return amrGroupConfigPo.getId();
    }
}
