/*
 * Wraps one third-party credential record (ThirdPartyPo) with lookup by name or id, insertion that
 * rejects a duplicate name, deletion, enable toggling and a name-and-token check. The static
 * lookups return a ThirdParty whose po is null when nothing matched; isEffctive treats that, or a
 * disabled record, as not usable. enable and checked read the po without a null test, so they need
 * an instance that holds a found record, for example one that passed isEffctive.
 */
package com.raltafen.rcs.web.plugin.user.model;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.user.mapper.ThirdPartyMapper;
import com.raltafen.rcs.web.plugin.user.model.po.ThirdPartyPo;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class ThirdParty extends AutoInjectDomain {

    private ThirdPartyPo thirdPartyPo;

    @DomainInject
    private ThirdPartyMapper thirdPartyMapper;

    /**
     * With several rows sharing the name only the first returned is kept; with none the po stays
     * null.
     */
    public static ThirdParty selectByName(String name) {

        ThirdParty thirdParty = new ThirdParty();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("name", name);
        List<ThirdPartyPo> thirdPartyPos = thirdParty.thirdPartyMapper.selectByExample(example);
        if (!CollectionUtils.isEmpty(thirdPartyPos)) {
            thirdParty.thirdPartyPo = thirdPartyPos.get(0);
        }
        return thirdParty;
    }

    public static ThirdParty selectById(Long id) {
        ThirdParty thirdParty = new ThirdParty();

        thirdParty.thirdPartyPo = thirdParty.thirdPartyMapper.selectByPrimaryKey(id);
        return thirdParty;
    }

    /**
     * Uniqueness is by name only; the id returned is read from the po after the insert.
     */
    public static BaseResponse<Long> insert(ThirdPartyPo thirdPartyPo) {
        ThirdParty thirdParty = ThirdParty.selectByName(thirdPartyPo.getName());
        if (thirdParty.getThirdPartyPo() != null) {
            return BaseResponse.buildFailedResponse("第三方认证名重复");
        } else {
            // A fresh instance supplies the mapper for the insert.
            thirdParty = new ThirdParty();
            thirdParty.thirdPartyMapper.insert(thirdPartyPo);
        }
        return BaseResponse.buildSuccessfulResponse(thirdPartyPo.getId());
    }


    public ThirdPartyPo getThirdPartyPo() {
        return thirdPartyPo;
    }

    public void setThirdPartyPo(ThirdPartyPo thirdPartyPo) {
        this.thirdPartyPo = thirdPartyPo;
    }

    /**
     * Deletes by the id passed in, not by the wrapped po, and returns true without checking that a
     * row existed.
     */
    public boolean delete(Long id) {
        thirdPartyMapper.deleteByPrimaryKey(id);
        return true;
    }

    /**
     * The flag change is written back with a full-row update of the wrapped po.
     */
    public boolean enable(boolean enable) {
        thirdPartyPo.setEnable(enable);
        thirdPartyMapper.updateByPrimaryKey(thirdPartyPo);
        return true;
    }

    public boolean isEffctive(){
        return this.thirdPartyPo != null && this.thirdPartyPo.getEnable();
    }

    /**
     * Both arguments must be non-null because equals is called on them; name and token must match
     * exactly, with case counted.
     */
    public boolean checked(String name, String token){
        return name.equals(this.thirdPartyPo.getName()) && token.equals(this.thirdPartyPo.getToken());
    }
}
