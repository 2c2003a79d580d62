/*
 * Result entity for one AMR's task chain type link: a Long key, the AMR id as a String and the
 * linked type codes. toString quotes amrId and prints the list as held.
 */
package com.raltafen.rcs.web.plugin.amr.models.vo;

import java.util.List;

/**
 * 小车-任务链类型关联的业务实体类
 */
public class AmrTaskChainTypeConfigVo {

    /**
     * 主键
     */
    private Long id;

    /**
     * Amr设备的id
     */
    private String amrId;

    /**
     * Integer codes of the task chain types linked to this AMR; the list reference is stored and
     * returned without copying.
     */
    private List<Integer> taskChainTypeList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAmrId() {
        return amrId;
    }

    public void setAmrId(String amrId) {
        this.amrId = amrId;
    }

    public List<Integer> getTaskChainTypeList() {
        return taskChainTypeList;
    }

    public void setTaskChainTypeList(List<Integer> taskChainTypeList) {
        this.taskChainTypeList = taskChainTypeList;
    }

    @Override
    public String toString() {
        return "AmrTaskChainTypeConfigVo{" +
                "id=" + id +
                ", amrId='" + amrId + '\'' +
                ", taskChainTypeList=" + taskChainTypeList +
                '}';
    }
}
