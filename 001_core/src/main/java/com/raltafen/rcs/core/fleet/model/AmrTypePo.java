/*
 * Persistent row of the amr_type table holding a generated id and a model string. The getters and
 * setters only store and return these values, with no checks, and both may be null.
 */
package com.raltafen.rcs.core.fleet.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * AMR type; model names the AbstractAmr class through its @AmrModel.
 */
@Table(name = "amr_type")
public class AmrTypePo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String model;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
