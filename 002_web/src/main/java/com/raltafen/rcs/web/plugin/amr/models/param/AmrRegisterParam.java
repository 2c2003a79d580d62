/*
 * Carries the three records a registration request supplies together: the AMR itself, its charge
 * binding configuration and its group configuration. Each is a plain holder with a getter and
 * setter, and equals, hashCode and toString all cover the same three fields.
 */
package com.raltafen.rcs.web.plugin.amr.models.param;

import com.raltafen.rcs.core.charge.model.AmrBindChargeConfigPo;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.core.group.model.AmrGroupConfigPo;

import java.util.Objects;

public class AmrRegisterParam {
    private AmrPo amrPo;

    private AmrBindChargeConfigPo amrBindChargeConfigPo;

    private AmrGroupConfigPo amrGroupConfigPo;

    public AmrPo getAmrPo() {
        return amrPo;
    }

    public void setAmrPo(AmrPo amrPo) {
        this.amrPo = amrPo;
    }

    public AmrBindChargeConfigPo getAmrBindChargeConfigPo() {
        return amrBindChargeConfigPo;
    }

    public void setAmrBindChargeConfigPo(AmrBindChargeConfigPo amrBindChargeConfigPo) {
        this.amrBindChargeConfigPo = amrBindChargeConfigPo;
    }

    public AmrGroupConfigPo getAmrGroupConfigPo() {
        return amrGroupConfigPo;
    }

    public void setAmrGroupConfigPo(AmrGroupConfigPo amrGroupConfigPo) {
        this.amrGroupConfigPo = amrGroupConfigPo;
    }

    @Override
    public String toString() {
        return "AmrRegisterParam{" +
                "amrPo=" + amrPo +
                ", amrBindChargeConfigPo=" + amrBindChargeConfigPo +
                ", amrGroupConfigPo=" + amrGroupConfigPo +
                '}';
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        AmrRegisterParam that = (AmrRegisterParam) o;
        // Objects.equals lets any field be null on both sides and still match.
        return Objects.equals(amrPo, that.amrPo) && Objects.equals(amrBindChargeConfigPo, that.amrBindChargeConfigPo) && Objects.equals(amrGroupConfigPo, that.amrGroupConfigPo);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal params always give equal
        // hashes; null fields are accepted.
        return Objects.hash(amrPo, amrBindChargeConfigPo, amrGroupConfigPo);
    }
}
