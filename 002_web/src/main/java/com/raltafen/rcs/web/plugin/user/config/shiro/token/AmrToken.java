package com.raltafen.rcs.web.plugin.user.config.shiro.token;

import com.raltafen.rcs.web.plugin.user.config.shiro.emnus.LoginType;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * Login of a vehicle: the amr id is the principal, the MD5 of the id its token.
 */
public class AmrToken extends Identity implements AuthenticationToken {

    private String id;
    private String token;

    public AmrToken(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public Object getPrincipal() {
        return this.id;
    }

    @Override
    public Object getCredentials() {
        return this.token;
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.Amr;
    }

    /**
     * Prefixed display name, e.g. id "3" gives "amr:3".
     */
    @Override
    public String getName() {
        return "amr:" + id;
    }
}
