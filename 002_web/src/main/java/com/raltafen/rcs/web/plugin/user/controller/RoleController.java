/*
 * REST endpoints under /role that add, delete, update and page through roles, each passing its
 * request straight to RoleService and returning that service's response.
 */
package com.raltafen.rcs.web.plugin.user.controller;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.user.model.param.RolePageParam;
import com.raltafen.rcs.web.plugin.user.model.param.RoleRegisterParam;
import com.raltafen.rcs.web.plugin.user.model.po.RolePo;
import com.raltafen.rcs.web.plugin.user.service.RoleService;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/role")
public class RoleController {
    @Resource
    private RoleService roleService;

    @RequestMapping(value = "/add",method = RequestMethod.POST)
    @ApiOperation("添加角色")
    public synchronized BaseResponse<Long> addRole(@RequestBody RoleRegisterParam registerParam){
        return roleService.addRole(registerParam);
    }

    @RequestMapping(value = "/delete",method = RequestMethod.GET)
    @ApiOperation("删除角色")
    public BaseResponse deleteRole(Long roleId){
        return roleService.deleteRole(roleId);
    }

    @RequestMapping(value = "/update",method = RequestMethod.POST)
    @ApiOperation("更改角色信息")
    public synchronized BaseResponse updateRole(@RequestBody RoleRegisterParam registerParam){
        return roleService.updateRole(registerParam);
    }

    @RequestMapping(value = "/list",method = RequestMethod.POST)
    @ApiOperation("查看角色列表")
    public BaseResponse<Page<RolePo>> getRoleList(@RequestBody RolePageParam pageParam){
        return roleService.getRoleList(pageParam);
    }
}
