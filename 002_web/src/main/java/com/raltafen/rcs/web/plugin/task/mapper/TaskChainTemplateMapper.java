package com.raltafen.rcs.web.plugin.task.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.task.models.po.TaskChainTemplatePo;

/**
 * @Description 任务链模板操作DAO
 */
@Repository
public interface TaskChainTemplateMapper extends GenericRepository<TaskChainTemplatePo> {
}
