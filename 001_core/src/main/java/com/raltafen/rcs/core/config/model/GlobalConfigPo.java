/*
 * Persistence row of global_config storing one configuration entry as a text key and a text value,
 * with create and update timestamps.
 */
package com.raltafen.rcs.core.config.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Global config value; key names a ProgramConstant field.
 */
@Table(name = "global_config")
public class GlobalConfigPo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    /**
     * The column name is quoted with backticks because key is a reserved word in MySQL, and
     * unquoted SQL on this column would not parse there.
     */
    @Column(name = "`key`")
    private String key;
    /**
     * Always text, and the class offers no typed view of it.
     */
    private String value;
    private Date createTime;
    private Date updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
