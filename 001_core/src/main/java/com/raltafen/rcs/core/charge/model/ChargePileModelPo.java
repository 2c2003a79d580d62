/*
 * Persistence row of charge_pile_model holding only a generated id. Charge piles refer to it
 * through chargeModelId, and AMR bindings refer to it through chargePileModelId.
 */
package com.raltafen.rcs.core.charge.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 充电桩型号: a charge pile model.
 */
@Table(name = "charge_pile_model")
public class ChargePileModelPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
