package com.raltafen.rcs.web.plugin.user.service;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.group.model.GroupPo;
import com.raltafen.rcs.web.plugin.user.model.ext.UserPoExt;
import com.raltafen.rcs.web.plugin.user.model.param.UserPageParam;
import com.raltafen.rcs.web.plugin.user.model.param.UserRegisterParam;
import com.raltafen.rcs.web.plugin.user.model.vo.UserInfoVo;

import java.util.List;

public interface UserService {

    /**
     * 添加用户及关联
     * @name	: add
     * @param registerParam
     * @return
     */
    BaseResponse<Long> add(UserRegisterParam registerParam);


    /**
     * 更新用户及关联
     * @name	: update
     * @param registerParam
     * @return
     */
    BaseResponse update(UserRegisterParam registerParam);


    /**
     * 用户列表
     * @name	: getUserList
     * @param userPageParam
     * @return
     */
    BaseResponse<Page<UserPoExt>> getUserList(UserPageParam userPageParam);


    /**
     * 删除用户及关联
     * @name	: deleteUser
     * @param userId
     * @return
     */
    BaseResponse deleteUser(Long userId);

    /**
     * 获取用户信息
     * @name	: getUserByInfo
     * @param userId
     * @return
     */
    BaseResponse<UserInfoVo> getUserByInfo(Long userId);


    /**
     * 获取用户区域
     * @name	: getUserAreas
     * @param userId
     * @return
     */
    BaseResponse<List<AreaPo>>  getUserAreas(Long userId);


    /**
     * 获取用户分组
     * @name	: getUserGroups
     * @param userId
     * @return
     */
    BaseResponse<List<GroupPo>>  getUserGroups(Long userId);
}
