/*
 * Pairs one plan task with its detail rows, as read together by the plan task query.
 * PlanTaskScheduled.convert takes the task chain template id from the first detail entry only, so
 * any DTO that reaches it must have at least one detail.
 */
package com.raltafen.rcs.web.plugin.task.models.dto;

import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskDetailPo;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskPo;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

public class PlanTaskDto implements Serializable {
    @ApiModelProperty("任务计划")
    private PlanTaskPo planTaskPo;
    @ApiModelProperty("任务计划详情")
    private List<PlanTaskDetailPo> planTaskDetailPos;

    public PlanTaskPo getPlanTaskPo() {
        return planTaskPo;
    }

    public void setPlanTaskPo(PlanTaskPo planTaskPo) {
        this.planTaskPo = planTaskPo;
    }

    public List<PlanTaskDetailPo> getPlanTaskDetailPos() {
        return planTaskDetailPos;
    }

    public void setPlanTaskDetailPos(List<PlanTaskDetailPo> planTaskDetailPos) {
        this.planTaskDetailPos = planTaskDetailPos;
    }
}
