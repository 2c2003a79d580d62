/*
 * One row per granted pair; a user's areas are the areaId of every row that carries its userId.
 */
package com.raltafen.rcs.web.plugin.user.model.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Grants one area to one user.
 */
@Table(name = "user_area_conf")
public class UserAreaConfPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * 用户id
     */
    private Long userId;

    /**
     * 区域id
     */
    private Long areaId;

    /**
     * Empty constructor for code that fills the fields one by one.
     */
    public UserAreaConfPo() {
    }

    /**
     * Pairs the user with the area and leaves id null, so that the insert generates it.
     */
    public UserAreaConfPo(Long userId, Long areaId) {
        this.userId = userId;
        this.areaId = areaId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }
}
