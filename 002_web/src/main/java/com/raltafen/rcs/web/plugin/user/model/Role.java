/*
 * Wraps one role record (RolePo) with lookup by id or role code, creation that rejects a duplicate
 * code, deletion and a super-admin check. Each static method builds a fresh Role only to reach its
 * injected RoleMapper, which it uses right after construction, so the mapper must be filled in
 * when the object is built. A Role whose RolePo is null stands for a role that was not found, and
 * the instance methods test that before using the record.
 */
package com.raltafen.rcs.web.plugin.user.model;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.user.mapper.RoleMapper;
import com.raltafen.rcs.web.plugin.user.model.po.RolePo;

import java.util.Date;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class Role extends AutoInjectDomain {
    @DomainInject
    private RoleMapper mapper;

    private RolePo rolePo;

    public RolePo getRolePo() {
        return rolePo;
    }

    public void setRolePo(RolePo rolePo) {
        this.rolePo = rolePo;
    }

    /**
     * Always returns a Role; callers test whether a record was found instead of testing for null.
     */
    public static Role findById(Long id) {
        Role role = new Role();
        role.rolePo = role.mapper.selectByPrimaryKey(id);
        return role;
    }

    /**
     * The role_code must be unused; on success the creation time is stamped and superAdmin is
     * forced to false, so this path never creates a super-admin role.
     */
    public static BaseResponse<Long> add(RolePo rolePo) {
        Role role = findByCode(rolePo.getRoleCode());
        if (role.isPresent()) {
            return BaseResponse.buildFailedResponse("角色名重复");
        } else {
            rolePo.setCreatTime(new Date());
            rolePo.setSuperAdmin(false);
            // Reuses the mapper of the empty Role returned by the lookup.
            role.mapper.insert(rolePo);
        }
        return BaseResponse.buildSuccessfulResponse(rolePo.getId());
    }

    /**
     * With several rows sharing the code only the first returned is kept; with none the Role stays
     * empty.
     */
    public static Role findByCode(String code) {
        Role role = new Role();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("role_code", code);
        List<RolePo> poList = role.mapper.selectByExample(example);
        if (!CollectionUtils.isEmpty(poList)) {
            role.rolePo = poList.get(0);
        }
        return role;
    }

    public BaseResponse delete() {
        if (!this.isPresent()) {
            return BaseResponse.buildFailedResponse("角色不存在");
        }
        this.mapper.deleteByPrimaryKey(this.rolePo.getId());
        return BaseResponse.buildSuccessfulResponse(this.rolePo.getId());
    }

    /**
     * A role that was not found counts as not super admin.
     */
    public boolean isSuperAdmin() {
        if (!isPresent()) {
            return false;
        }
        return this.rolePo.getSuperAdmin();
    }
	
	private boolean isPresent() {
        return this.rolePo != null;
    }

}
