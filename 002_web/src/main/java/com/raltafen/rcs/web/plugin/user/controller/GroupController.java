/*
 * REST endpoints under /group that list, add or update, and delete groups. Listing narrows groups
 * first by an optional user and then by an optional area. Changes go through the Group model or
 * GroupService and are marked with @SyncUserConfig of type GROUP.
 */
package com.raltafen.rcs.web.plugin.user.controller;

import com.google.common.collect.Lists;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.group.Group;
import com.raltafen.rcs.core.group.model.GroupPo;
import com.raltafen.rcs.web.plugin.user.cache.SyncType;
import com.raltafen.rcs.web.plugin.user.cache.SyncUserConfig;
import com.raltafen.rcs.web.plugin.user.service.GroupService;
import com.raltafen.rcs.web.plugin.user.service.UserService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/group")
public class GroupController {
    @Resource
    UserService userService;

    @Autowired
    private GroupService groupService;

    @GetMapping("/list")
    public BaseResponse<List<GroupPo>> findGroupList(Long userId,Long areaId) {
        List<GroupPo> list = Lists.newArrayList();
        if (userId != null) {
            BaseResponse<List<GroupPo>> response = userService.getUserGroups(userId);
            // A failed lookup of the user's groups is returned to the caller unchanged, before any
            // area filter.
            if(!response.isState()){
                return response;
            }
            //仅用户管辖范围内的组织
            list = userService.getUserGroups(userId).getData();
        }
        if (areaId != null) {
            // Areas are compared with equals on the Long, so a group whose area id is null never
            // matches.
            list = list.stream().filter(g -> areaId.equals(g.getAreaId())).collect(Collectors.toList());
        }
        return BaseResponse.buildSuccessfulResponse(list);
    }

    @PostMapping("/addOrUpdate")
    @SyncUserConfig(type = SyncType.GROUP)
    public synchronized BaseResponse addOrUpdate(@RequestBody GroupPo groupPo) {
        Group group = new Group(groupPo);
        return group.addOrUpdate();
    }

    @DeleteMapping("/delete/{id}")
    @SyncUserConfig(type = SyncType.GROUP)
    public BaseResponse delete(@PathVariable long id) {
        return groupService.delete(id);
    }
}
