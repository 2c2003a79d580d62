/*
 * Static helpers for per-user area configuration rows keyed by user_id: insert one, delete all of
 * a user's rows, or list them. Each call builds a throwaway UserAreaConf only to reach its
 * injected mapper, so nothing is kept between calls.
 */
package com.raltafen.rcs.web.plugin.user.model;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.user.mapper.UserAreaConfMapper;
import com.raltafen.rcs.web.plugin.user.model.po.UserAreaConfPo;

import java.util.List;

public class UserAreaConf extends AutoInjectDomain {
    @DomainInject
    private UserAreaConfMapper mapper;

    /**
     * No check is made for an equal existing row before the insert; the id is read from the po
     * afterwards.
     */
    public static BaseResponse<Long> add(UserAreaConfPo po) {
        UserAreaConf conf = new UserAreaConf();
        conf.mapper.insert(po);
        return BaseResponse.buildSuccessfulResponse(po.getId());
    }

    /**
     * Removes all of the user's rows at once and reports success even when there were none.
     */
    public static BaseResponse deleteByUserId(Long userId) {
        UserAreaConf conf = new UserAreaConf();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("user_id", userId);
        conf.mapper.deleteByExample(example);
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     * Returns the mapper's list as it comes; the filter sets no order.
     */
    public static List<UserAreaConfPo> findByUserId(Long userId) {
        UserAreaConf conf = new UserAreaConf();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("user_id", userId);
        return conf.mapper.selectByExample(example);
    }
}
