/*
 * Shiro authentication token for a third-party login that also serves as an Identity: the
 * third-party name is the principal, the token string is the credentials, and the name gets a
 * "third:" prefix.
 */
package com.raltafen.rcs.web.plugin.user.config.shiro.token;

import com.raltafen.rcs.web.plugin.user.config.shiro.emnus.LoginType;

import lombok.Getter;
import lombok.Setter;

import org.apache.shiro.authc.AuthenticationToken;

@Getter
@Setter
public class ThirdPartyToken extends Identity implements AuthenticationToken {

    private String thirdName;
    private String token;
    public ThirdPartyToken(String thirdName,String token){
        this.thirdName=thirdName;
        this.token=token;
    }

    @Override
    public Object getPrincipal() {
        return this.thirdName;
    }

    @Override
    public Object getCredentials() {
        return this.token;
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.Third;
    }

    @Override
    public String getName() {
        // For example, thirdName "abc" gives "third:abc", and a null thirdName gives "third:null".
        return "third:"+thirdName;
    }
}
