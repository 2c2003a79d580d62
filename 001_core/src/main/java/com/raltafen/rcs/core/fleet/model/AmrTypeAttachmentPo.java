/*
 * Persistence row of amr_type_attachment holding the attachment data of one AMR type: roller
 * count, roller length and whether in-situ docking is supported. It links to an AMR type by
 * amrTypeId, not to a single AMR.
 */
package com.raltafen.rcs.core.fleet.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Attachment data of an AMR type (roller, in-situ docking).
 */
@Table(name = "amr_type_attachment")
public class AmrTypeAttachmentPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * Holds the same kind of id as AmrPo.type.
     */
    private Long amrTypeId;
    private Integer rollerNumber;
    private Double rollerLength;
    /**
     * Boxed Boolean, so a null column stays null rather than reading as false.
     */
    private Boolean supportInSitu;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAmrTypeId() {
        return amrTypeId;
    }

    public void setAmrTypeId(Long amrTypeId) {
        this.amrTypeId = amrTypeId;
    }

    public Integer getRollerNumber() {
        return rollerNumber;
    }

    public void setRollerNumber(Integer rollerNumber) {
        this.rollerNumber = rollerNumber;
    }

    public Double getRollerLength() {
        return rollerLength;
    }

    public void setRollerLength(Double rollerLength) {
        this.rollerLength = rollerLength;
    }

    public Boolean getSupportInSitu() {
        return supportInSitu;
    }

    public void setSupportInSitu(Boolean supportInSitu) {
        this.supportInSitu = supportInSitu;
    }
}
