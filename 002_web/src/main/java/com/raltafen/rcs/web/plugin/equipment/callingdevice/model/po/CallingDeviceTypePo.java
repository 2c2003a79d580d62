/*
 * Persistent row of calling_device_type: a named model of calling box and how many buttons it has,
 * with a generated id and plain getters and setters.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 呼叫器类型: a model of calling box and its number of buttons.
 */
@Table(name = "calling_device_type")
public class CallingDeviceTypePo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    private String name;

    /**
     * An Integer, so null is possible; nothing here checks that it is positive.
     */
    private Integer buttonsNum;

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

    public Integer getButtonsNum() {
        return buttonsNum;
    }

    public void setButtonsNum(Integer buttonsNum) {
        this.buttonsNum = buttonsNum;
    }
}
