/*
 * Static helpers for role-permission link rows keyed by column r_id: list a role's rows, delete
 * them all, or insert one. Each call builds a throwaway RolePermission only to reach its injected
 * mapper, so no state is kept between calls.
 */
package com.raltafen.rcs.web.plugin.user.model;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.user.mapper.RolePermissionMapper;
import com.raltafen.rcs.web.plugin.user.model.po.RolePermissionPo;

import java.util.List;

public class RolePermission extends AutoInjectDomain {
    @DomainInject
    private RolePermissionMapper mapper;

    public static List<RolePermissionPo> findByRoleId(Long roleId) {
        RolePermission conf = new RolePermission();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("r_id", roleId);
        return conf.mapper.selectByExample(example);
    }

    /**
     * Deletes every row of the role without checking that any exist, and reports success even when
     * nothing matched.
     */
    public static BaseResponse deleteByRoleId(Long roleId) {
        RolePermission conf = new RolePermission();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("r_id", roleId);
        conf.mapper.deleteByExample(example);
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     * No check is made for an equal existing row; the id returned is read from the po after the
     * insert.
     */
    public static BaseResponse<Long> add(RolePermissionPo po) {
        RolePermission conf = new RolePermission();
        conf.mapper.insert(po);
        return BaseResponse.buildSuccessfulResponse(po.getId());
    }
}
