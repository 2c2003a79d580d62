/*
 * Groups the protocol rows that share one protocol id and name into a single object. The protocol
 * service builds one of these per id when listing, and on add it copies the id, name and an enable
 * flag of true from here onto every row before inserting them. Comparison looks at the protocol id
 * alone.
 */
package com.raltafen.rcs.web.plugin.equipment.model.vo;

import com.raltafen.rcs.core.equipment.model.EquipmentProtocolPo;

import java.io.Serializable;
import java.util.List;

public class EquipmentProtocolVo implements Serializable,Comparable<EquipmentProtocolVo> {

    private int protocolId;

    private String protocolName;

    private boolean enable;

    /**
     * The rows of this protocol; add sets the same id and name on each, so a listing can take
     * those values from the first row.
     */
    private List<EquipmentProtocolPo> equipmentProtocolPos;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(int protocolId) {
        this.protocolId = protocolId;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public List<EquipmentProtocolPo> getEquipmentProtocolPos() {
        return equipmentProtocolPos;
    }

    public void setEquipmentProtocolPos(List<EquipmentProtocolPo> equipmentProtocolPos) {
        this.equipmentProtocolPos = equipmentProtocolPos;
    }

    /**
     * Integer.compare avoids the overflow a subtraction could hit; for ids 2 and 5 the result is
     * negative. Objects with equal ids compare as equal whatever their names or rows.
     */
    @Override
    public int compareTo(EquipmentProtocolVo o) {
        return Integer.compare(protocolId, o.protocolId);
    }
}
