/*
 * Holds a submitted task chain, its tasks, start and end time strings and a time type, and fills
 * in server-side defaults before they are stored. taskChainProcess stamps the chain with a
 * not-executed status, the creation time, the caller's login type and name, default priority and
 * repeat flag, a fresh UUID and replaceable set to false. taskProcess does the same for each task
 * and gives missing sequences a default. chargeTask classifies the chain by its first task alone.
 */
package com.raltafen.rcs.web.plugin.task.models.bo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.raltafen.jlego.base.BaseParam;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.web.plugin.user.config.shiro.emnus.LoginType;
import com.raltafen.rcs.web.plugin.user.config.shiro.token.Identity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.util.CollectionUtils;

/**
 * 任务链
 */
public class TaskChainBO extends BaseParam implements Serializable {
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="GMT+8")
    private String startTime;
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="GMT+8")
    private String endTime;
	private int timeType;
    private TaskChainPo taskChain;
    private List<TaskPo> tasks;
    
    /**
     * @return the taskChain
     */
    public TaskChainPo getTaskChain() {
    	return taskChain;
    }
	/**
	 * @param taskChain the taskChain to set
	 */
	public void setTaskChain(TaskChainPo taskChain) {
		this.taskChain = taskChain;
	}
	/**
	 * @return the tasks
	 */
	public List<TaskPo> getTasks() {
		return tasks;
	}
	/**
	 * @param tasks the tasks to set
	 */
	public void setTasks(List<TaskPo> tasks) {
		this.tasks = tasks;
	}
	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the start_time to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the end_time to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	
	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	/**
	 * Overwrites any status, create time, origin, UUID and replaceable value the client sent.
	 * Priority and repeat flag are kept only when they are already non-null.
	 */
	public void taskChainProcess() {
    	if (taskChain == null) return;
    	taskChain.setStatus(TaskChainStatusEnum.NO_EXECUTE.getStatus());
    	taskChain.setCreateTime(new Date());
    	Identity user = Identity.getLoginIdentity();
    	// With no login identity, the origin is the ordinal of LoginType.Anon and the detail is
    	// the literal ANON.
    	taskChain.setComeFrom(user == null ? LoginType.Anon.ordinal() :
		        user.getLoginType().ordinal());
    	taskChain.setFromDetail(user == null ? "ANON" : user.getName());
    	taskChain.setPriority(taskChain.getPriority() == null ? 0 : taskChain.getPriority());
        // 设置默认值
        taskChain.setRepeatFlag(taskChain.getRepeatFlag() == null ? false : taskChain.getRepeatFlag());
    	taskChain.setUuid(UUID.randomUUID().toString());
        taskChain.setReplaceable(false);
    }

    public void taskProcess() {
    	// A null or empty task list leaves nothing to stamp.
    	if (CollectionUtils.isEmpty(tasks)) return;
    	for (int i=0; i<tasks.size(); i++) {
    		TaskPo taskPo = tasks.get(i);
    		taskPo.setStatus(TaskStatusEnum.NO_EXECUTE.getStatus());
		    // A null sequence becomes the task's list index as a double. For tasks a, b, c where
		    // only b has sequence 5.0, the result is 0.0, 5.0, 2.0. Sequences that were given are
		    // kept as they are.
		    taskPo.setSequence(taskPo.getSequence() == null ? (double)i : taskPo.getSequence());
		    taskPo.setCreateTime(new Date());
    		// Each task gets its own UUID, separate from the chain's UUID.
    		taskPo.setUuid(UUID.randomUUID().toString());
    	}
    }

    /**
     * Returns true only when the first task's action equals the charge type's status value. Later
     * tasks are not examined, and a null or empty list gives false.
     */
    public boolean chargeTask() {
    	if (CollectionUtils.isEmpty(tasks)) return false;
    	TaskPo taskPo = tasks.get(0);
    	return TaskTypeEnum.CHARGE.getStatus() == taskPo.getAction();
    }

	@Override
	public String toString() {
		// timeType is not printed.
		return "TaskChainBO{" +
				"startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				", taskChain=" + taskChain +
				", tasks=" + tasks +
				'}';
	}
}
