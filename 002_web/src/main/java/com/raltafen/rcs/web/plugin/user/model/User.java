/*
 * Wraps one user record (UserPo) with creation that rejects a duplicate username, lookup by id or
 * name, deletion, bulk deletion by role, enable toggling and a full update. The static factories
 * return a User whose po is null when nothing matched, and each instance method checks isPresent
 * before touching the database. getUserPo returns the held instance itself, so fields changed on
 * it are what update later writes back.
 */
package com.raltafen.rcs.web.plugin.user.model;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.user.mapper.UserMapper;
import com.raltafen.rcs.web.plugin.user.model.po.UserPo;

import java.util.Date;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class User extends AutoInjectDomain {
    @DomainInject
    private UserMapper mapper;
    private UserPo userPo;

    public UserPo getUserPo() {
        return userPo;
    }

    /**
     * New users always start enabled with the current time as register time; the id returned is
     * read from the po after the insert.
     */
    public static BaseResponse<Long> add(UserPo userPo) {
        // The username lookup's User also supplies the mapper for the insert.
        User user = User.findByName(userPo.getUsername());
        if (user.isPresent()) {
            return BaseResponse.buildFailedResponse("用户名重复");
        } else {
            userPo.setEnable(true);
            userPo.setRegisterTime(new Date());
            user.mapper.insert(userPo);
        }
        return BaseResponse.buildSuccessfulResponse(userPo.getId());
    }

    public static User findById(Long id) {
        User user = new User();
        user.userPo = user.mapper.selectByPrimaryKey(id);
        return user;
    }

    /**
     * With several rows sharing the username only the first returned is kept; with none the User
     * stays empty.
     */
    public static User findByName(String name) {
        User user = new User();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("username", name);
        List<UserPo> poList = user.mapper.selectByExample(example);
        if (!CollectionUtils.isEmpty(poList)) {
            user.userPo = poList.get(0);
        }
        return user;
    }

    /**
     * On success the id of the removed record is returned.
     */
    public BaseResponse<Long> delete() {
        if (!this.isPresent()) {
            return BaseResponse.buildFailedResponse("用户不存在");
        }
        this.mapper.deleteByPrimaryKey(this.userPo.getId());
        return BaseResponse.buildSuccessfulResponse(this.userPo.getId());
    }

    /**
     * Removes every user whose role_id matches, with no presence check; success is returned even
     * when none matched.
     */
    public static BaseResponse deleteByRole(Long roleId) {
        User user = new User();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("role_id", roleId);
        user.mapper.deleteByExample(example);
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     * Writes the whole row back, not just the enable flag.
     */
    public BaseResponse enable(boolean state) {
        if (!this.isPresent()) {
            return BaseResponse.buildFailedResponse("用户不存在");
        }
        this.userPo.setEnable(state);
        this.mapper.updateByPrimaryKey(this.userPo);
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     * Fails with no message when no record is loaded; otherwise every field of the held po
     * overwrites the stored row.
     */
    public BaseResponse<Long> update() {
        if (!this.isPresent()) {
            return BaseResponse.buildFailedResponse();
        }
        this.mapper.updateByPrimaryKey(this.userPo);
        return BaseResponse.buildSuccessfulResponse(this.userPo.getId());
    }

    public boolean isPresent() {
        return this.userPo != null;
    }
}
