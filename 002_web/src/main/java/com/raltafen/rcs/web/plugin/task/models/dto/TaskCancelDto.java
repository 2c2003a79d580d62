/*
 * Names the tasks to cancel by a list of ids, by AMR id or by area id. The one-argument
 * constructor sets only the AMR id and leaves the other two null.
 */
package com.raltafen.rcs.web.plugin.task.models.dto;

import java.util.List;

public class TaskCancelDto {
	private List<Long> ids;
	private Long amrId;
	private Long areaId;
	
	/**
	 * Default Constructor
	 */
	public TaskCancelDto() {
		
	}
	
	public TaskCancelDto(Long amrId) {
		this.amrId = amrId;
	}
	
	public List<Long> getIds() {
		return ids;
	}
	public void setIds(List<Long> ids) {
		this.ids = ids;
	}
	public Long getAmrId() {
    	return amrId;
    }
	public void setAmrId(Long amrId) {
    	this.amrId = amrId;
    }
	public Long getAreaId() {
    	return areaId;
    }
	public void setAreaId(Long areaId) {
    	this.areaId = areaId;
    }
}
