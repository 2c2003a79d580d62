package com.raltafen.rcs.web.plugin.user.service;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.user.model.param.RolePageParam;
import com.raltafen.rcs.web.plugin.user.model.param.RoleRegisterParam;
import com.raltafen.rcs.web.plugin.user.model.po.RolePo;

public interface RoleService {


    /**
     * 添加
     * @name	: addRole
     * @param registerParam
     * @return
     */
    BaseResponse<Long> addRole(RoleRegisterParam registerParam);


    /**
     * 删除角色及关联
     * @name	: deleteRole
     * @param roleId
     * @return
     */
    BaseResponse deleteRole(Long roleId);


    /**
     * 更新
     * @name	: updateRole
     * @param registerParam
     * @return
     */
    BaseResponse updateRole(RoleRegisterParam registerParam);


    /**
     * 获取角色列表
     * @name	: getRoleList
     * @param rolePageParam
     * @return
     */
    BaseResponse<Page<RolePo>> getRoleList(RolePageParam rolePageParam);
}
