package com.raltafen.rcs.web.plugin.task.models.dto;

import com.raltafen.jlego.base.BaseParam;

/**
 * 定时任务查询Dto
 */
public class SelectPlanTaskDto extends BaseParam {
}
