/*
 * Persistence row of amr_bind_charge_config that binds an AMR either to one charge pile or to a
 * comma-separated list of pile model ids, with a forceBind flag. The key comes from the JDBC
 * generator on insert, and plain getters and setters carry each column.
 */
package com.raltafen.rcs.core.charge.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * AMR绑定充电桩: the pile or the pile models an AMR charges at.
 */
@Table(name = "amr_bind_charge_config")
public class AmrBindChargeConfigPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The generator named JDBC takes the key the database assigns on insert and fills it into id.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private Long amrId;
    private Long chargePileId;
    /** comma separated model ids */
    private String chargePileModelId;
    /**
     * Boxed Boolean, so a row may hold null here, which is distinct from false.
     */
    private Boolean forceBind;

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

    public Long getChargePileId() {
        return chargePileId;
    }

    public void setChargePileId(Long chargePileId) {
        this.chargePileId = chargePileId;
    }

    public String getChargePileModelId() {
        return chargePileModelId;
    }

    public void setChargePileModelId(String chargePileModelId) {
        this.chargePileModelId = chargePileModelId;
    }

    public Boolean getForceBind() {
        return forceBind;
    }

    public void setForceBind(Boolean forceBind) {
        this.forceBind = forceBind;
    }
}
