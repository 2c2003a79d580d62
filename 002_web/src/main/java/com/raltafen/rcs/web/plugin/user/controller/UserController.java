/*
 * REST endpoints under /user to add, update, list, delete and view users, and to switch a user's
 * enabled state. Most of them delegate to UserService, while the enable endpoint loads a User
 * model and calls its enable method. Updates carry @SyncUserConfig with type ALL, and adding does
 * not.
 */
package com.raltafen.rcs.web.plugin.user.controller;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.user.cache.SyncType;
import com.raltafen.rcs.web.plugin.user.cache.SyncUserConfig;
import com.raltafen.rcs.web.plugin.user.model.User;
import com.raltafen.rcs.web.plugin.user.model.ext.UserPoExt;
import com.raltafen.rcs.web.plugin.user.model.param.UserPageParam;
import com.raltafen.rcs.web.plugin.user.model.param.UserRegisterParam;
import com.raltafen.rcs.web.plugin.user.model.vo.UserInfoVo;
import com.raltafen.rcs.web.plugin.user.service.UserService;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/user")
public class UserController {
    @Resource
    UserService userService;
    @RequestMapping(value = "/add",method = RequestMethod.POST)
    @ApiOperation("添加用户")
    public synchronized BaseResponse<Long> addUser(@RequestBody UserRegisterParam param){
        return userService.add(param);
    }
    @RequestMapping(value = "/update",method = RequestMethod.POST)
    @ApiOperation("更改用户信息")
    @SyncUserConfig(type = SyncType.ALL)
    public synchronized BaseResponse updateUserInfo(@RequestBody UserRegisterParam param){
        return userService.update(param);
    }

    @RequestMapping(value = "/list",method = RequestMethod.POST)
    @ApiOperation("查看用户列表")
    public BaseResponse<Page<UserPoExt>> getUserList(@RequestBody UserPageParam userPageParam){
        return userService.getUserList(userPageParam);
    }
    
    @RequestMapping(value = "/delete",method = RequestMethod.GET)
    @ApiOperation("删除用户")
    public BaseResponse deleteUser(Long userId){
        // Deletion is neither synchronized nor marked with @SyncUserConfig.
        return userService.deleteUser(userId);
    }

    @RequestMapping(value = "/getUserInfo",method = RequestMethod.GET)
    @ApiOperation("查看用户信息")
    public BaseResponse<UserInfoVo> getUserByInfo(Long userId){
        return userService.getUserByInfo(userId);
    }

    @RequestMapping(value = "/enabled",method = RequestMethod.GET)
    @ApiOperation("更改用户启用状态")
    public BaseResponse updateEnabledState(Long userId, boolean state){
        // userId must refer to an existing user, since enable is called directly on whatever
        // findById returns.
        User user=User.findById(userId);
        // enable receives the requested state as given, so both enabling and disabling go through
        // this one endpoint.
        return user.enable(state);
    }
}
