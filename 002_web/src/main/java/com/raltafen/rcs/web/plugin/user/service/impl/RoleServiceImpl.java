/*
 * Manages roles and their permission links through the Role, RolePermission and User model
 * classes, using the mapper only for listing. Adding creates the role and then one link per
 * permission ID. Updating replaces the links when IDs are given. Deleting removes the role and
 * then its users and links. Listing filters non-super-admin roles by a role-code keyword and pages
 * the result only when both page values are positive.
 */
package com.raltafen.rcs.web.plugin.user.service.impl;

import com.github.pagehelper.PageRowBounds;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.user.mapper.RoleMapper;
import com.raltafen.rcs.web.plugin.user.model.Role;
import com.raltafen.rcs.web.plugin.user.model.RolePermission;
import com.raltafen.rcs.web.plugin.user.model.User;
import com.raltafen.rcs.web.plugin.user.model.param.RolePageParam;
import com.raltafen.rcs.web.plugin.user.model.param.RoleRegisterParam;
import com.raltafen.rcs.web.plugin.user.model.po.RolePermissionPo;
import com.raltafen.rcs.web.plugin.user.model.po.RolePo;
import com.raltafen.rcs.web.plugin.user.service.RoleService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Type RoleServiceImpl
 */
@Component
public class RoleServiceImpl implements RoleService {

    @Resource
    private RoleMapper roleMapper;

    @Override
    @Transactional
    public BaseResponse<Long> addRole(RoleRegisterParam registerParam) {

        RolePo rolePo = registerParam.getRolePo();

        // The new role's ID comes back in response.getData() and becomes the role ID of each link.
        BaseResponse<Long> response = Role.add(rolePo);

        // Links are added only after the role insert reports success. A null or empty ID list adds
        // none.
        if (response.isState() && registerParam.getPermissionIds() != null) {

            registerParam.getPermissionIds().forEach(p -> RolePermission.add(
                    new RolePermissionPo(response.getData(), p)));
        }

        return response;
    }

    @Override
    public BaseResponse deleteRole(Long roleId) {

        Role role = Role.findById(roleId);

        // Users and links are removed only after the role deletion succeeds. A failed response is
        // returned unchanged, with nothing else touched.
        BaseResponse response = role.delete();

        if (response.isState()) {
            User.deleteByRole(roleId);
            RolePermission.deleteByRoleId(roleId);
        }

        return response;
    }

    @Override
    @Transactional
    public BaseResponse updateRole(RoleRegisterParam registerParam) {

        RolePo info = registerParam.getRolePo();

        // A null ID list leaves the existing links untouched, while an empty list deletes them all
        // and adds none.
        if (registerParam.getPermissionIds() != null) {
            RolePermission.deleteByRoleId(info.getId());

            registerParam.getPermissionIds().forEach(p -> RolePermission.add(
                    new RolePermissionPo(info.getId(), p)));
        }

        return BaseResponse.buildSuccessfulResponse(null);
    }

    @Override
    public BaseResponse<Page<RolePo>> getRoleList(RolePageParam rolePageParam) {

        FilterExample example = new FilterExample();

        FilterExample.Criteria criteria = example.createCriteria();

        if (!StringUtils.isEmpty(rolePageParam.getKeyWord())) {
            // The keyword matches anywhere in role_code, e.g. "op" matches "operator" and "shop".
            criteria.andFieldLike("role_code", "%" + rolePageParam.getKeyWord() + "%");
        }

        // Super-admin roles are always left out of the listing.
        criteria.andFieldEqualTo("super_admin", false);

        List<RolePo> list;
        Page<RolePo> page;
        // Otherwise every match is returned as one page whose total is the list size.
        if (rolePageParam.getCurrentPage() > 0 && rolePageParam.getPageSize() > 0) {

            PageParam pageParam = new PageParam();
            pageParam.setPageSize(rolePageParam.getPageSize());
            pageParam.setPageNum(rolePageParam.getCurrentPage());

            // The same row-bounds object drives the query and the conversion to a page.
            PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);

            list = roleMapper.selectByExampleWithRowbounds(example, pageRowBounds);

            page = PaginatorHelper.convertListToPage(list, pageRowBounds);
        }else {

            list = roleMapper.selectByExample(example);

            page = new Page<>(list.size(), list);
        }

        return BaseResponse.buildSuccessfulResponse(page);
    }
}
