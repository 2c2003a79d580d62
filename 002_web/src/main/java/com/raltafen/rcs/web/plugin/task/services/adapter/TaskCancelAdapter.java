/*
 * Single entry point that cancels the task chains described by a TaskCancelDto.
 */
package com.raltafen.rcs.web.plugin.task.services.adapter;

import com.raltafen.rcs.web.plugin.task.models.dto.TaskCancelDto;

public interface TaskCancelAdapter {

    boolean primaryCancel(TaskCancelDto taskCancelDto);
}
