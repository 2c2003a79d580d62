/*
 * Describes a reassignment into an existing task chain: the sequence position where the reassigned
 * tasks go, whether the later subtasks are kept, and the tasks themselves. When the client gives
 * no position, reSetSequence fills it from the chain's next executable task.
 */
package com.raltafen.rcs.web.plugin.task.models.dto;

import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.model.TaskPo;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

/**
 * TaskChainReassignDto 任务链指定位置改派Dto
 */
public class TaskChainReassignForm implements Serializable {
    @ApiModelProperty("改派点任务在任务链中的位置")
    private Double sequence;
    @ApiModelProperty("是否保留后续子任务")
    private Boolean isRetained;
    @ApiModelProperty("需要改派到指定位置的任务列表")
    private List<TaskPo> reassignTasks;

    public Double getSequence() {
        return sequence;
    }

    public void setSequence(Double sequence) {
        this.sequence = sequence;
    }

    public Boolean getIsRetained() {
		return isRetained;
	}

	public void setIsRetained(Boolean isRetained) {
		this.isRetained = isRetained;
	}

	public List<TaskPo> getReassignTasks() {
        return reassignTasks;
    }

    public void setReassignTasks(List<TaskPo> reassignTasks) {
        this.reassignTasks = reassignTasks;
    }

    @Override
    public String toString() {
        return "TaskChainReassignDto{" +
                ", sequence=" + sequence +
                ", isRetained=" + isRetained +
                ", reassignTasks=" + reassignTasks +
                '}';
    }

    /**
     * 如果没有指定改派的位置，需要再次设置一次，更新位置为CurrTask的位置[如果CurrTask存在]，否则任务链的下一段
     * @param taskChain
     */
	public void reSetSequence(TaskChain taskChain) {
		// A sequence the caller gave always wins; the method only fills a null value.
		if (sequence != null) return;
		if (taskChain == null) return;
		Optional<Task> task = taskChain.findNextExecutableTask();
		// If the chain is null or has no executable task left, sequence stays null. Callers must
		// therefore still handle a missing position after this call.
		if (!task.isPresent()) return;
        sequence = task.get().getTaskPo().getSequence();
	}
}
