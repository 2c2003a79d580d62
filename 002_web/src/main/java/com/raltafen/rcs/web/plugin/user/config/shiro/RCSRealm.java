/*
 * Connects Shiro logins to LoginService for three token kinds: supports admits them,
 * doGetAuthenticationInfo checks AMR and third-party tokens itself and loads a user by name, and
 * the matcher built in the constructor then checks only the user's password hash. The principal is
 * the UserPo for a password login and the token object otherwise, and authorization grants
 * nothing.
 */
package com.raltafen.rcs.web.plugin.user.config.shiro;

import com.raltafen.rcs.web.plugin.user.config.shiro.token.AmrToken;
import com.raltafen.rcs.web.plugin.user.config.shiro.token.ThirdPartyToken;
import com.raltafen.rcs.web.plugin.user.model.po.UserPo;
import com.raltafen.rcs.web.plugin.user.service.LoginService;

import javax.annotation.Resource;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.ByteSource;

/**
 * Authenticates the three kinds of login through LoginService, with the login's Identity as
 * principal: a user by name and password (stored as MD5 with the salt UserServiceImpl uses), an
 * AMR by its AmrToken and a third party by its ThirdPartyToken.
 */
public class RCSRealm extends AuthorizingRealm {

    /**
     * Salt handed over with every user's info; changing it makes every stored hash stop matching.
     */
    private static final String PASSWORD_SALT = "ercs";

    @Resource
    private LoginService loginService;

    public RCSRealm() {
        // One MD5 pass over the salt and the submitted password, compared with the stored
        // credentials read as hex, which is the matcher's default.
        HashedCredentialsMatcher passwordMatcher = new HashedCredentialsMatcher("MD5");
        // AMR and third-party tokens are checked by LoginService before their info is returned.
        setCredentialsMatcher((token, info) -> !(token instanceof UsernamePasswordToken) || passwordMatcher.doCredentialsMatch(token, info));
    }

    /**
     * Without this override only UsernamePasswordToken would reach the realm, the default token
     * class of AuthorizingRealm.
     */
    @Override
    public boolean supports(AuthenticationToken token) {
        return token instanceof UsernamePasswordToken || token instanceof AmrToken || token instanceof ThirdPartyToken;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        // Both special kinds are handled first, so whatever passes them is a
        // UsernamePasswordToken, the only other kind supports admits.
        if (token instanceof AmrToken) {
            AmrToken amrToken = (AmrToken) token;
            if (!loginService.amrLogin(amrToken.getId(), amrToken.getToken())) {
                throw new IncorrectCredentialsException();
            }
            return new SimpleAuthenticationInfo(amrToken, amrToken.getToken(), getName());
        }
        if (token instanceof ThirdPartyToken) {
            ThirdPartyToken thirdPartyToken = (ThirdPartyToken) token;
            if (!loginService.thirdLogin(thirdPartyToken.getThirdName(), thirdPartyToken.getToken())) {
                throw new IncorrectCredentialsException();
            }
            return new SimpleAuthenticationInfo(thirdPartyToken, thirdPartyToken.getToken(), getName());
        }
        UsernamePasswordToken passwordToken = (UsernamePasswordToken) token;
        // A null user means no such account; an existing row still has its hash checked by the
        // matcher afterwards.
        UserPo userPo = loginService.login(passwordToken.getUsername(), new String(passwordToken.getPassword()));
        if (userPo == null) {
            throw new UnknownAccountException();
        }
        // A null enable flag is refused the same way as false.
        if (!Boolean.TRUE.equals(userPo.getEnable())) {
            throw new LockedAccountException();
        }
        return new SimpleAuthenticationInfo(userPo, userPo.getPassword(), ByteSource.Util.bytes(PASSWORD_SALT), getName());
    }

    /**
     * An empty info holds no roles or permissions, so Shiro role and permission checks answer
     * false for every subject.
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        return new SimpleAuthorizationInfo();
    }
}
