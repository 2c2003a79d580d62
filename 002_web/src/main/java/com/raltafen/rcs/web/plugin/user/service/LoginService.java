package com.raltafen.rcs.web.plugin.user.service;

import com.raltafen.rcs.web.plugin.user.model.po.UserPo;

public interface LoginService {

    /**
     * 用户登录
     * @name	: login
     * @param username
     * @param password
     * @return
     */
    UserPo login(String username, String password);


    /**
     * 车辆登录
     * @name	: amrLogin
     * @param amrId
     * @param token
     * @return
     */
    boolean amrLogin(String amrId, String token);


    /**
     * 第三方登录
     * @name	: thirdLogin
     * @param name
     * @param token
     * @return
     */
    boolean thirdLogin(String name, String token);

    /**
     * 退出登录
     * @name	: logout
     * @return
     */
    boolean logout();
}
