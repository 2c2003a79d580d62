/*
 * Row of the third_party table: a caller's name, its token and an enable flag.
 */
package com.raltafen.rcs.web.plugin.user.model.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A third party that may log in with its name and token.
 */
@Table(name = "third_party")
public class ThirdPartyPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until the insert fills it from the generated key.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * 第三方名称，唯一
     */
    private String name;

    /**
     * 认证令牌
     */
    private String token;

    /**
     * 是否启用
     */
    private Boolean enable;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stored as given; nothing in this class hashes it.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Boxed, so null is possible besides true and false.
     */
    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
