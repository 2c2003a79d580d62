/*
 * Persistent row of amr_rest_config that gives one AMR its rest station (by AmrRestStationPo id),
 * an idle setting, and create and update times. It only holds values; all fields are boxed and may
 * be null.
 */
package com.raltafen.rcs.core.rest.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * AMR休息配置: the rest station and idle time of one AMR.
 */
@Table(name = "amr_rest_config")
public class AmrRestConfigPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private Long amrId;
    /**
     * This is the id of an AmrRestStationPo row, not a vertex code; the station itself lists the
     * vertex codes.
     */
    private Long restStationId;
    /** idle time before resting, null for the default */
    private Integer idle;
    private Date createTime;
    private Date updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAmrId() {
        return amrId;
    }

    public void setAmrId(Long amrId) {
        this.amrId = amrId;
    }

    public Long getRestStationId() {
        return restStationId;
    }

    public void setRestStationId(Long restStationId) {
        this.restStationId = restStationId;
    }

    public Integer getIdle() {
        return idle;
    }

    public void setIdle(Integer idle) {
        this.idle = idle;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the stored Date object itself, so changes made through it alter this entity.
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
