/*
 * REST endpoints for logging in and out. Login builds a username/password token and hands it to
 * Shiro only when the current subject is not yet authenticated, and it maps each kind of Shiro
 * failure to its own message. Logout defers to LoginService and reports its boolean outcome.
 */
package com.raltafen.rcs.web.plugin.user.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationEnum;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationLogPoint;
import com.raltafen.rcs.web.plugin.user.model.po.UserPo;
import com.raltafen.rcs.web.plugin.user.service.LoginService;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LoginController {
    @Autowired
    private LoginService loginService;

    @RequestMapping(value = "/login",method = RequestMethod.POST)
    @OperationLogPoint(path = OperationEnum.LOGIN)
    public BaseResponse<UserPo> login(@RequestBody UserPo userPo){
        Subject subject = SecurityUtils.getSubject();
        // An already authenticated subject skips the credential check entirely and gets its
        // current principal back, whatever username and password were posted.
        if (!subject.isAuthenticated()) {
            UsernamePasswordToken token = new UsernamePasswordToken(userPo.getUsername(), userPo.getPassword());
            try {
                // The Shiro realm decides the outcome, and the catch clauses list the subtypes
                // before their superclass AuthenticationException, which takes any other login
                // failure.
                subject.login(token);
            } catch (UnknownAccountException e) {
                return BaseResponse.buildFailedResponse("用户名不正确");
            } catch (IncorrectCredentialsException ice) {
                return BaseResponse.buildFailedResponse("用户名或密码错误");
            } catch (LockedAccountException lae) {
                return BaseResponse.buildFailedResponse("该用户被禁用");
            } catch (AuthenticationException ae) {
                return BaseResponse.buildFailedResponse("登陆失败");
            }
        }
        // The principal is cast to UserPo, so after login the realm must have stored a UserPo as
        // principal, or this cast throws ClassCastException.
        UserPo userInfo = (UserPo)SecurityUtils.getSubject().getPrincipal();
        return BaseResponse.buildSuccessfulResponse(userInfo);
    }

    @RequestMapping(value = "/logout", method = RequestMethod.GET)
    public BaseResponse logout(){
      boolean ret= loginService.logout();
      // A false result from LoginService yields a failed response, and true returns success with
      // no data.
      if(ret) {
          return BaseResponse.buildSuccessfulResponse(null);
      }
      return BaseResponse.buildFailedResponse("登出失败");
    }
}
