package com.raltafen.rcs.web.plugin.task.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.task.models.po.TaskTemplatePo;

/**
 * @Description 任务模板操作DAO
 */
@Repository
public interface TaskTemplateMapper extends GenericRepository<TaskTemplatePo> {
}
