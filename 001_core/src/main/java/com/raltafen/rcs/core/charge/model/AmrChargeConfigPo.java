/*
 * Persistence row of amr_charge_config holding three battery percentage thresholds for one AMR. It
 * is the per-AMR counterpart of the shared values in CommonAmrChargeConfig, and it also carries a
 * uuid and a charge pile id. Boxed fields let any column be null.
 */
package com.raltafen.rcs.core.charge.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * AMR充电档位: the battery levels of one AMR.
 */
@Table(name = "amr_charge_config")
public class AmrChargeConfigPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the key on insert through the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String uuid;
    private Long amrId;
    private Long chargePileId;
    /**
     * Thresholds run in rising order, matching level1 to level3 of CommonAmrChargeConfig, whose
     * defaults are 20, 50 and 80.
     */
    private Double level1;
    private Double level2;
    private Double level3;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public Double getLevel1() {
        return level1;
    }

    public void setLevel1(Double level1) {
        this.level1 = level1;
    }

    public Double getLevel2() {
        return level2;
    }

    public void setLevel2(Double level2) {
        this.level2 = level2;
    }

    public Double getLevel3() {
        return level3;
    }

    public void setLevel3(Double level3) {
        this.level3 = level3;
    }
}
