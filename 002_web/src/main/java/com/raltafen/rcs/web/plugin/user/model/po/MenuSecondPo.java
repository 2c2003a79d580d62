/*
 * Row of the menu_second table, shaped like the first-level menu row.
 */
package com.raltafen.rcs.web.plugin.user.model.po;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A second-level menu; lower priority sorts first.
 */
@Table(name = "menu_second")
public class MenuSecondPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until the insert, which fills it from the generated key through the JDBC generator.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;

    /**
     * 菜单名
     */
    private String name;

    /**
     * 排序
     */
    private Integer priority;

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

    /**
     * Boxed Integer, so an unset priority reads back as null and not as 0.
     */
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
