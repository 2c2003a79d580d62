/*
 * REST endpoint that fetches a role's permissions from PermissionService and returns them grouped
 * into one list per first-level menu id.
 */
package com.raltafen.rcs.web.plugin.user.controller;

import com.google.common.collect.Lists;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.user.model.vo.PermissionVo;
import com.raltafen.rcs.web.plugin.user.service.PermissionService;

import io.swagger.annotations.ApiOperation;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * role permission controller
 */
@RestController
@RequestMapping("/permission")
public class PermissionController {
    @Resource
    private PermissionService permissionService;

    /**
     * get role permission list
     * @param roleId role id
     * @return role permission list
     */
    @RequestMapping(value = "/getPermissionlistByRole",method = RequestMethod.GET)
    @ApiOperation("获取角色权限列表")
    public BaseResponse<List<List<PermissionVo>>> getPermissionList(Long roleId){
        List<PermissionVo> list =permissionService.getRolePermission(roleId);
        // groupingBy collects into a HashMap, so the order of the groups is not defined, while
        // each group keeps the service's order; a permission whose first menu id is null makes
        // groupingBy throw NullPointerException.
        Collection<List<PermissionVo>> values = list.stream().collect(Collectors.groupingBy(p -> p.getPermissionPo().getFirstMenuId())).values();
        // The map's values view is copied into a new list, so the response holds a plain
        // ArrayList.
        return BaseResponse.buildSuccessfulResponse(Lists.newArrayList(values));
    }
}
