/*
 * Holds a passage as an ordered list of point codes plus the workstation points hanging off it,
 * with a key built from its first and last codes. Callers fill the collections through the
 * setters, then call buildKey; isMatch then finds the passage by key, by any point on it or by any
 * attached workstation point. The copy constructor gives an independent copy of both collections
 * for changing one passage without touching another.
 */
package com.raltafen.rcs.core.traffic.passageway;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通道: 两个端点之间的一串双向连通点位, 键为"首点/尾点".
 */
public class PassageWay {

    /**
     * 首点编号/尾点编号
     */
    private String key;

    /**
     * 通道上依次经过的点位编号
     */
    private List<String> elements;

    /**
     * 通道点位所连的工作站(小环)点位编号
     */
    private Set<String> specialElements;

    /**
     * Leaves key and both collections null; set elements and specialElements and call buildKey
     * before isMatch or copying.
     */
    public PassageWay() {
    }

    /**
     * 复制点位列表和工作站集合, 之后修改原通道不影响副本
     */
    public PassageWay(PassageWay passageWay) {
        this.key = passageWay.key;
        // A null elements or specialElements throws NullPointerException here.
        this.elements = new ArrayList<>(passageWay.elements);
        this.specialElements = new HashSet<>(passageWay.specialElements);
    }

    /**
     * 由首尾点位生成键
     */
    public void buildKey() {
        // Needs at least one element; a single element A gives key A/A, and elements A, B, C give
        // A/C.
        this.key = getFirst() + "/" + getEnd();
    }

    /**
     * code为通道的键, 或通道上的点位, 或通道所连的工作站点位时匹配
     */
    public boolean isMatch(String code) {
        // code must not be null; for passage A, B, C the codes A/C, A, B and C all match, as does
        // any workstation code in specialElements.
        return code.equals(key) || elements.contains(code) || specialElements.contains(code);
    }

    public String getFirst() {
        // Throws IndexOutOfBoundsException when elements is empty.
        return elements.get(0);
    }

    public String getEnd() {
        return elements.get(elements.size() - 1);
    }

    public String getKey() {
        return key;
    }

    public List<String> getElements() {
        return elements;
    }

    public void setElements(List<String> elements) {
        // key is not rebuilt here; call buildKey after replacing elements or the key keeps the old
        // endpoints.
        this.elements = elements;
    }

    public Set<String> getSpecialElements() {
        return specialElements;
    }

    public void setSpecialElements(Set<String> specialElements) {
        this.specialElements = specialElements;
    }
}
