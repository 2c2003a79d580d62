/*
 * Carries an AMR id, held here as a string, and a map from task id to an end point string for
 * updating task targets. No field is checked, and toString prints both.
 */
package com.raltafen.rcs.web.plugin.task.models.dto;

import java.util.Map;

public class TaskUpdateTargetDto {
	
	private String amrId;
	private Map<Long, String> taskIdAndEndPointMap;
	
	public String getAmrId() {
		return amrId;
	}
	public void setAmrId(String amrId) {
		this.amrId = amrId;
	}
	public Map<Long, String> getTaskIdAndEndPointMap() {
		return taskIdAndEndPointMap;
	}
	public void setTaskIdAndEndPointMap(Map<Long, String> taskIdAndEndPointMap) {
		this.taskIdAndEndPointMap = taskIdAndEndPointMap;
	}
	@Override
	public String toString() {
		return "TaskUpdateTargetDto{" +
				"amrId='" + amrId + '\'' +
				", taskIdAndEndPointMap=" + taskIdAndEndPointMap +
				'}';
	}
}
