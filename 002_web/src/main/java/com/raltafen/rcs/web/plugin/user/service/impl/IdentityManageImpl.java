/*
 * Resolves the area and group IDs the current login may use by branching on the login type of
 * Identity.getLoginIdentity(). A user login reads its areas or groups through UserService. A
 * vehicle login yields at most one ID, taken from the vehicle's own area or from its group
 * assignment. Any other login type receives every area or group that exists. Both methods build a
 * new mutable list on each call and cache nothing, so results follow the current data.
 */
package com.raltafen.rcs.web.plugin.user.service.impl;

import com.google.common.collect.Lists;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.fleet.Amr;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.group.AmrGroup;
import com.raltafen.rcs.core.group.Group;
import com.raltafen.rcs.core.group.model.GroupPo;
import com.raltafen.rcs.web.plugin.user.config.shiro.emnus.LoginType;
import com.raltafen.rcs.web.plugin.user.config.shiro.token.AmrToken;
import com.raltafen.rcs.web.plugin.user.config.shiro.token.Identity;
import com.raltafen.rcs.web.plugin.user.model.po.UserPo;
import com.raltafen.rcs.web.plugin.user.service.IdentityManage;
import com.raltafen.rcs.web.plugin.user.service.UserService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IdentityManageImpl implements IdentityManage {

    @Autowired
    private UserService userService;

    @Override
    public List<Long> getAreaIds() {
        Identity identity = Identity.getLoginIdentity();

        LoginType loginType = identity.getLoginType();

        List<Long> list = Lists.newArrayList();
        if (LoginType.User.equals(loginType)) {
            // For user logins the identity object itself is the UserPo, so this cast depends on
            // the login type matching the identity's class.
            UserPo userPo = (UserPo) identity;
            BaseResponse<List<AreaPo>> areas = userService.getUserAreas(userPo.getId());

            // Each returned area is mapped to its ID, keeping the order and any duplicates of the
            // service result.
            list.addAll(areas.getData().stream().map(AreaPo::getId).collect(Collectors.toList()));
        }else if (LoginType.Amr.equals(loginType)) {
            AmrToken amrToken = (AmrToken) identity;
            // The token carries the vehicle ID as a string. It is parsed to a Long for the lookup,
            // so a non-numeric ID throws NumberFormatException.
            AmrPo amrPo = Amr.getById(Long.valueOf(amrToken.getId())).getAmrPo();

            // A vehicle with no record or no area adds nothing and leaves the list empty.
            if (amrPo != null) {
                if (amrPo.getAreaId() != null) {
                    list.add(amrPo.getAreaId());
                }
            }
        }else {
                // Any login type other than User or Amr gets all areas without filtering.
                List<Long> areaIds = Area.getAllPo().stream().map(AreaPo::getId).collect(Collectors.toList());
                list.addAll(areaIds);
        }

        return list;
    }

    @Override
    public List<Long> getGroupIds() {
        Identity identity = Identity.getLoginIdentity();

        LoginType loginType = identity.getLoginType();

        List<Long> list = Lists.newArrayList();
        if (LoginType.User.equals(loginType)) {
            UserPo userPo = (UserPo) identity;
            BaseResponse<List<GroupPo>> response = userService.getUserGroups(userPo.getId());

            list.addAll(response.getData().stream().map(GroupPo::getId).collect(Collectors.toList()));
        }else if (LoginType.Amr.equals(loginType)) {
            AmrToken amrToken = (AmrToken) identity;
            // A vehicle with no group assignment, or an assignment without a config record,
            // contributes no group ID.
            AmrGroup config = AmrGroup.getAmrGroupByAmrId(Long.valueOf(amrToken.getId()));

            if (config != null) {
                if (config.getAmrGroupConfigPo() != null) {
                    list.add(config.getAmrGroupConfigPo().getGroupId());
                }
            }
        }else {
                List<Long> groupIds = Group.getAll()
                        .stream().map(GroupPo::getId).collect(Collectors.toList());
                list.addAll(groupIds);
        }

        return list;
    }
}
