/*
 * Request body that pairs one AMR id, held as a String, with the list of task chain type codes to
 * link to it; toString prints both, with amrId unquoted.
 */
package com.raltafen.rcs.web.plugin.amr.models.param;

import java.util.List;

/**
 * 小车-任务链类型关联的传值Param
 */
public class AmrTaskChainTypeConfigParam {
    /**
     * Amr设备的id
     */
    private String amrId;

    /**
     * Integer codes of the task chain types linked to the AMR; the list is stored as given, not
     * copied.
     */
    private List<Integer> taskChainTypeList;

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
        return "AmrTaskChainTypeConfigParam{" +
                "amrId=" + amrId +
                ", taskChainTypeList=" + taskChainTypeList +
                '}';
    }


}
