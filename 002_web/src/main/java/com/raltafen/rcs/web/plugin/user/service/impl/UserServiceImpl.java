/*
 * Manages users: registration and updates together with their area and management-group grants,
 * paged user lists, deletion, and working out which areas and groups a user may see. Row writes go
 * through the static methods of User, UserAreaConf and UserGroupConf, while list queries go
 * through the injected custom mapper. Permission lookups read UserConfigCache first and, on a
 * miss, build the list from the user's role and grant rows, then store it back; getUserByInfo
 * reuses both lookups. Add and update are transactional, so a user row and its grant rows are
 * written within one transaction.
 */
package com.raltafen.rcs.web.plugin.user.service.impl;

import com.github.pagehelper.PageRowBounds;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.group.Group;
import com.raltafen.rcs.core.group.model.GroupPo;
import com.raltafen.rcs.web.plugin.user.cache.UserConfigCache;
import com.raltafen.rcs.web.plugin.user.mapper.custom.UserCustomMapper;
import com.raltafen.rcs.web.plugin.user.model.Role;
import com.raltafen.rcs.web.plugin.user.model.User;
import com.raltafen.rcs.web.plugin.user.model.UserAreaConf;
import com.raltafen.rcs.web.plugin.user.model.UserGroupConf;
import com.raltafen.rcs.web.plugin.user.model.ext.UserPoExt;
import com.raltafen.rcs.web.plugin.user.model.param.UserPageParam;
import com.raltafen.rcs.web.plugin.user.model.param.UserRegisterParam;
import com.raltafen.rcs.web.plugin.user.model.po.UserAreaConfPo;
import com.raltafen.rcs.web.plugin.user.model.po.UserGroupConfPo;
import com.raltafen.rcs.web.plugin.user.model.po.UserPo;
import com.raltafen.rcs.web.plugin.user.model.vo.UserInfoVo;
import com.raltafen.rcs.web.plugin.user.service.UserService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.crypto.hash.SimpleHash;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Component
public class UserServiceImpl implements UserService {
    @Resource
    private UserCustomMapper userCustomMapper;

    @Autowired
    private UserConfigCache userConfigCache;

    @Override
    @Transactional
    public BaseResponse<Long> add(UserRegisterParam userRegisterParam) {
        UserPo info = userRegisterParam.getUserPo();
        // The plain password is replaced by its salted MD5 hash before saving, so a stored value
        // only matches input hashed the same way by passwordMatcher.
        info.setPassword(passwordMatcher(info.getPassword()));
        BaseResponse<Long> response = User.add(info);
        // Grant rows are written only when the insert reports success and returns data; they take
        // the user id from info.getId(), read after User.add has run.
        if (response.isState() && response.getData() != null) {
            // 授权区域
            List<Long> areaIds = userRegisterParam.getAreaIds();
            // A null or empty list writes no area grants; a repeated id writes one row per
            // occurrence.
            if (!CollectionUtils.isEmpty(areaIds)) {
                areaIds.forEach(a -> UserAreaConf.add(new UserAreaConfPo(info.getId(), a)));
            }
            // 授权管理组
            List<Long> groupIds = userRegisterParam.getGroupIds();
            if (!CollectionUtils.isEmpty(groupIds)) {
                groupIds.forEach(g -> UserGroupConf.add(new UserGroupConfPo(info.getId(), g)));
            }
        }
        return response;
    }

    @Override
    @Transactional
    public BaseResponse update(UserRegisterParam param) {
        UserPo info = param.getUserPo();
        User user = User.findById(info.getId());
        if (!user.isPresent()) {
            return BaseResponse.buildFailedResponse("用户不存在");
        }
        // 更新角色
        if (info.getRoleId() != null) {
            user.getUserPo().setRoleId(info.getRoleId());
            user.update();
        }
        // 更新区域权限
        if (param.getAreaIds() != null) {
            UserAreaConf.deleteByUserId(info.getId());
            param.getAreaIds().forEach(a -> UserAreaConf.add(new UserAreaConfPo(info.getId(), a)));
        }
        // 更新管理组授权
        if (param.getGroupIds() != null) {
            UserGroupConf.deleteByUserId(info.getId());
            param.getGroupIds().forEach(g -> UserGroupConf.add(new UserGroupConfPo(info.getId(), g)));
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }

    @Override
    public BaseResponse<Page<UserPoExt>> getUserList(UserPageParam userPageParam) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // Filters are combined with AND; with neither set, every user matches.
        if (userPageParam.getRoleId() != null) {
            criteria.andFieldEqualTo("role_id", userPageParam.getRoleId());
        }
        if (!StringUtils.isEmpty(userPageParam.getKeyWord())) {
            // The keyword is wrapped as %keyword% for a contains match, so keyWord "ad" matches
            // both "admin" and "road".
            criteria.andFieldLike("username", "%" + userPageParam.getKeyWord() + "%");
        }

        Page<UserPoExt> page;
        // Paging applies only when both values are positive; for example currentPage 0 returns
        // every matching row in one page whose total is the list size.
        if (userPageParam.getCurrentPage() > 0 && userPageParam.getPageSize() > 0) {
            PageParam pageParam = new PageParam();
            pageParam.setPageNum(userPageParam.getCurrentPage());
            pageParam.setPageSize(userPageParam.getPageSize());
            PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);
            List<UserPoExt> list = userCustomMapper.selectByExampleWithRowbounds(example, pageRowBounds);
            page = PaginatorHelper.convertListToPage(list, pageRowBounds);
        } else {
            List<UserPoExt> list = userCustomMapper.selectByExample(example);
            page = new Page<>(list.size(), list);
        }
        return BaseResponse.buildSuccessfulResponse(page);
    }

    @Override
    public BaseResponse deleteUser(Long userId) {
        User user = User.findById(userId);
        BaseResponse<Long> response = user.delete();
        // Area and group grants are removed only after the user delete reports success.
        if (response.isState()) {
            UserAreaConf.deleteByUserId(userId);
            UserGroupConf.deleteByUserId(userId);
        }
        return response;
    }

    @Override
    public BaseResponse<UserInfoVo> getUserByInfo(Long userId) {
        User user = User.findById(userId);
        if (!user.isPresent()) {
            return BaseResponse.buildFailedResponse("用户不存在");
        }
        UserInfoVo vo = new UserInfoVo();
        vo.setUserPo(user.getUserPo());
        // The role is looked up from the user's stored role id to fill the role part of the view.
        Role role = Role.findById(user.getUserPo().getRoleId());
        vo.setRolePo(role.getRolePo());
        vo.setAreas(getUserAreas(userId).getData());
        vo.setGroups(getUserGroups(userId).getData());
        return BaseResponse.buildSuccessfulResponse(vo);
    }

    @Override
    public BaseResponse<List<AreaPo>> getUserAreas(Long userId) {
        // Null means a cache miss; an empty list is a cached result, so a user with no grants is
        // served from the cache without querying again.
        List<AreaPo> cache = userConfigCache.getAreaCache(userId);
        if (cache != null) {
            return BaseResponse.buildSuccessfulResponse(cache);
        }
        User user = User.findById(userId);
        List<AreaPo> areas = Lists.newArrayList();
        // An unknown user yields an empty list, and that empty list is still cached below.
        if (user.isPresent()) {
            Role role = Role.findById(user.getUserPo().getRoleId());
            // A super admin sees every area, whatever grant rows exist.
            if (role.isSuperAdmin()) {
                areas = Area.getAllPo();
            } else {
                List<Long> areaIds = UserAreaConf.findByUserId(userId).stream().map(UserAreaConfPo::getAreaId).collect(Collectors.toList());
                // Filtering the full area list keeps only granted ids that match an existing area,
                // in the order Area.getAllPo returns; for example grants {3, 9} with areas {1, 3}
                // give [area 3].
                areas = Area.getAllPo().stream().filter(area -> areaIds.contains(area.getId())).collect(Collectors.toList());
            }
        }
        userConfigCache.saveAreaCache(userId, areas);
        return BaseResponse.buildSuccessfulResponse(areas);
    }

    @Override
    public BaseResponse<List<GroupPo>> getUserGroups(Long userId) {
        // Same cache-then-compute flow as getUserAreas, applied to management groups.
        List<GroupPo> cache = userConfigCache.getGroupCache(userId);
        if (cache != null) {
            return BaseResponse.buildSuccessfulResponse(cache);
        }
        User user = User.findById(userId);
        List<GroupPo> groups = Lists.newArrayList();
        if (user.isPresent()) {
            Role role = Role.findById(user.getUserPo().getRoleId());
            if (role.isSuperAdmin()) {
                groups = Group.getAll();
            } else {
                List<Long> groupIds = UserGroupConf.findByUserId(userId).stream().map(UserGroupConfPo::getGroupId).collect(Collectors.toList());
                // Only groups that both exist and are granted are returned; a granted id with no
                // matching group is dropped.
                groups = Group.getAll().stream().filter(groupPo -> groupIds.contains(groupPo.getId())).collect(Collectors.toList());
            }
        }
        userConfigCache.saveGroupCache(userId, groups);
        return BaseResponse.buildSuccessfulResponse(groups);
    }

    private String passwordMatcher(String password) {
        // MD5 with a fixed salt and one iteration; toString gives the hex form of the digest,
        // which is what gets stored.
        SimpleHash result = new SimpleHash("MD5", password, "ercs", 1);
        return result.toString();
    }

}
