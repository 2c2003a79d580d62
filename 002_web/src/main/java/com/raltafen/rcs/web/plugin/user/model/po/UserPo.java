/*
 * Row of the user table that doubles as the logged-in principal: RCSRealm returns it after a
 * password login, its password field is the hash the realm's matcher compares, and it answers as
 * an Identity through getLoginType and getName.
 */
package com.raltafen.rcs.web.plugin.user.model.po;

import com.raltafen.rcs.web.plugin.user.config.shiro.emnus.LoginType;
import com.raltafen.rcs.web.plugin.user.config.shiro.token.Identity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A login user; as a logged-in principal it is an Identity of type User.
 */
@Table(name = "user")
public class UserPo extends Identity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Generated on insert; user_area_conf and user_group_conf rows refer to it as userId.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * 用户名
     */
    private String username;

    /**
     * 密码，MD5 加盐 "ercs" 后的十六进制串
     */
    private String password;

    /**
     * 角色id
     */
    private Long roleId;

    /**
     * 是否启用
     */
    private Boolean enable;

    /**
     * 注册时间
     */
    private Date registerTime;

    /**
     * 邮箱
     */
    private String eMail;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The stored hash, not the plain password; RCSRealm passes it to the matcher as the
     * credentials to compare.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    /**
     * Boxed; RCSRealm refuses a login when this is null as well as when it is false.
     */
    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Date getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(Date registerTime) {
        this.registerTime = registerTime;
    }

    /**
     * Named geteMail because bean introspection would read getEMail as the property EMail rather
     * than eMail.
     */
    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    /**
     * Always User, whatever the row holds, so every UserPo principal counts as a password login.
     */
    @Override
    public LoginType getLoginType() {
        return LoginType.User;
    }

    /**
     * The username.
     */
    @Override
    public String getName() {
        return username;
    }
}
