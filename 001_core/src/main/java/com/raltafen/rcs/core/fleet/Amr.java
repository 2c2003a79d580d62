/*
 * Wraps one robot database row (AmrPo) as a domain object, with static finders plus add, delete
 * and update calls that go through the injected AmrMapper. Each static method builds a throwaway
 * Amr only to reach its @DomainInject mapper. Result rows are each wrapped in a new Amr through
 * the one-argument constructor. Single-row finders return an Amr whose row stays null when nothing
 * matches, so callers check isPresent before using getAmrPo or update.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.fleet.mapper.AmrMapper;
import com.raltafen.rcs.core.fleet.model.AmrPo;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class Amr extends AutoInjectDomain {
    @DomainInject
    private AmrMapper amrMapper;

    public AmrPo getAmrPo() {
        return amrPo;
    }

    public void setAmrPo(AmrPo amrPo) {
        this.amrPo = amrPo;
    }

    private AmrPo amrPo;

    public Amr() {
    }

    public Amr(AmrPo amrPo) {
        this.amrPo = amrPo;
    }


    /**
     * The FilterExample has no criteria, so every row is returned and wrapped.
     */
    public static List<Amr> getAll(){
        Amr amrDomain = new Amr();
        FilterExample filterExample = new FilterExample();
        List<AmrPo> amrPoList = amrDomain.amrMapper.selectByExample(filterExample);
        List<Amr> amrList = amrPoList.stream()
                .map(Amr::new)
                .collect(Collectors.toList());
        return amrList;
    }

    public static Amr getById(Long id){
        Amr amrDomain = new Amr();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("id", id);
        List<AmrPo> amrPoList = amrDomain.amrMapper.selectByExample(filterExample);
        // No match returns an empty Amr rather than null; when several rows match, only the first
        // is kept.
        if(amrPoList.isEmpty()){
            return amrDomain;
        }
        amrDomain.amrPo = amrPoList.get(0);
        return amrDomain;
    }

    public static List<Amr> getByAreaId(Long areaId){
        Amr amrDomain = new Amr();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("area_id", areaId);
        List<AmrPo> amrPoList = amrDomain.amrMapper.selectByExample(filterExample);
        List<Amr> amrList = amrPoList.stream()
                .map(Amr::new)
                .collect(Collectors.toList());
        return amrList;
    }

    public static Amr getByName(String name){
        Amr amrDomain = new Amr();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("name", name);
        List<AmrPo> amrPoList = amrDomain.amrMapper.selectByExample(filterExample);

        if(amrPoList.isEmpty()){
            return amrDomain;
        }
        amrDomain.amrPo = amrPoList.get(0);
        return amrDomain;
    }

    public static BaseResponse<Long> add(AmrPo amrPo){
        Amr amrDomain = new Amr();

        // The passed row is changed in place: enable defaults to 1 only when unset, and the create
        // time is overwritten with the current time.
        if(amrPo.getEnable() == null){
            amrPo.setEnable(1);
        }
        amrPo.setCreateTime(new Date());
        amrDomain.amrMapper.insert(amrPo);
        // The response carries whatever id the row holds after the insert call.
        return BaseResponse.buildSuccessfulResponse(amrPo.getId());
    }

    public Long delete(){
        // On an empty Amr, delete issues no query and returns null; otherwise it returns the id it
        // deleted.
        if(!this.isPresent()){
            return null;
        }
        Long id = this.amrPo.getId();
        this.amrMapper.deleteByPrimaryKey(id);
        return id;
    }

    public boolean isPresent(){
        return amrPo != null;
    }

    /**
     * Needs a loaded row, because amrPo is dereferenced without a presence check.
     */
    public Long update(){
        this.amrMapper.updateByPrimaryKey(this.amrPo);
        return this.amrPo.getId();
    }

}
