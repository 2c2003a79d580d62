/*
 * Persistent row of amr_rest_forced_area holding, for one area id, a Boolean enable switch and a
 * create time. It only stores values.
 */
package com.raltafen.rcs.core.rest.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 强制休息区域: whether the AMRs of an area are sent to rest.
 */
@Table(name = "amr_rest_forced_area")
public class AmrRestForcedAreaPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private Long areaId;
    /**
     * Boolean rather than boolean, so it may be null, and unboxing null in a condition throws
     * NullPointerException.
     */
    private Boolean enable;
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    /**
     * Returns the stored Date itself, not a copy.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
