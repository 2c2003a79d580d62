/*
 * Persistent row of the area table with a generated id, a name and an address. Maps, groups, task
 * chains and the forced-rest switch refer to an area through their areaId fields.
 */
package com.raltafen.rcs.core.graph.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 区域: an area holding maps, robots and groups.
 */
@Table(name = "area")
public class AreaPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key; the areaId fields of the other rows hold this value.
     */
    @Id
    @GeneratedValue(generator = "JDBC")
    private Long id;
    private String name;
    private String address;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
