/*
 * Abstract identity giving a login type and name, plus a lookup of the current Shiro subject's
 * principal as an Identity.
 */
package com.raltafen.rcs.web.plugin.user.config.shiro.token;

import com.raltafen.rcs.web.plugin.user.config.shiro.emnus.LoginType;

import org.apache.shiro.SecurityUtils;

public abstract class Identity {
    public abstract LoginType getLoginType();

    public abstract String getName();

    public static Identity getLoginIdentity() {
        try {
            // A null principal returns null, and a principal of another type fails the cast, is
            // caught below and also yields null.
            return (Identity) SecurityUtils.getSubject().getPrincipal();
        }catch (Exception e){
            // no usable subject or principal: treat as not logged in
        }
        return null;
    }
}
