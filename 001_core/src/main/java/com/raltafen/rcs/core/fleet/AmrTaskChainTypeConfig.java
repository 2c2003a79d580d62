/*
 * Domain wrapper over task-chain-type configuration rows keyed by robot id, backed by an injected
 * mapper. findByAmrId loads the first matching row into a new instance, and delete and
 * deleteByAmrId then act on that row. findAll returns the raw rows unwrapped. insertOrUpdate picks
 * insert or update depending on whether the row already has an id.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.fleet.mapper.AmrTaskChainTypeConfigMapper;
import com.raltafen.rcs.core.fleet.model.AmrTaskChainTypeConfigPo;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class AmrTaskChainTypeConfig extends AutoInjectDomain {

    @DomainInject
    private AmrTaskChainTypeConfigMapper amrTaskChainTypeConfigMapper;

    private AmrTaskChainTypeConfigPo amrTaskChainTypeConfigPo;

    public static AmrTaskChainTypeConfig findByAmrId(String amrId){
        AmrTaskChainTypeConfig amrTaskChainTypeConfig = new AmrTaskChainTypeConfig();
        FilterExample filterExample = new FilterExample();
        // The column is qualified with the table name. With several matches only the first is
        // wrapped; with none the row stays null.
        filterExample.createCriteria().andFieldEqualTo("amr_task_chain_type_config.amr_id",amrId);
        List<AmrTaskChainTypeConfigPo> amrTaskChainTypeConfigPos = amrTaskChainTypeConfig.amrTaskChainTypeConfigMapper.selectByExample(filterExample);
        if (!CollectionUtils.isEmpty(amrTaskChainTypeConfigPos)) {
            amrTaskChainTypeConfig.setAmrTaskChainTypeConfigPo(amrTaskChainTypeConfigPos.get(0));
        }
        return amrTaskChainTypeConfig;
    }

    public static List<AmrTaskChainTypeConfigPo> findAll(){
        AmrTaskChainTypeConfig amrTaskChainTypeConfig = new AmrTaskChainTypeConfig();
        return amrTaskChainTypeConfig.amrTaskChainTypeConfigMapper.selectByExample(new FilterExample());
    }

    public AmrTaskChainTypeConfigPo getAmrTaskChainTypeConfigPo() {
        return amrTaskChainTypeConfigPo;
    }

    public void setAmrTaskChainTypeConfigPo(AmrTaskChainTypeConfigPo amrTaskChainTypeConfigPo) {
        this.amrTaskChainTypeConfigPo = amrTaskChainTypeConfigPo;
    }

    /**
     * Rolls back on any Exception, checked ones included. A null id means a new row; any other id
     * updates by primary key.
     */
    @Transactional(rollbackFor = Exception.class)
    public void insertOrUpdate(AmrTaskChainTypeConfigPo amrTaskChainTypeConfigPo) {
        if (amrTaskChainTypeConfigPo.getId() == null) {
            insert(amrTaskChainTypeConfigPo);
        } else {
            update(amrTaskChainTypeConfigPo);
        }
    }

    private void insert(AmrTaskChainTypeConfigPo amrTaskChainTypeConfigPo){
        this.amrTaskChainTypeConfigMapper.insert(amrTaskChainTypeConfigPo);
    }

    private void update(AmrTaskChainTypeConfigPo amrTaskChainTypeConfigPo){
        this.amrTaskChainTypeConfigMapper.updateByPrimaryKey(amrTaskChainTypeConfigPo);
    }

    public boolean delete(){
        // Reports success only when exactly one row was deleted. Needs a loaded row, whose id is
        // read directly.
        return this.amrTaskChainTypeConfigMapper.deleteByPrimaryKey(amrTaskChainTypeConfigPo.getId()) == 1;
    }

    public boolean deleteByAmrId() {
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("amr_task_chain_type_config.amr_id", getAmrTaskChainTypeConfigPo().getAmrId());
        // Deletes every row for the loaded row's robot id, but returns true only for a count of
        // exactly 1. For example, removing two duplicate rows yields false.
        return this.amrTaskChainTypeConfigMapper.deleteByExample(filterExample) == 1;
    }
}
