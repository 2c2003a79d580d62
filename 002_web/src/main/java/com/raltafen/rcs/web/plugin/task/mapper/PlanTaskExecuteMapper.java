package com.raltafen.rcs.web.plugin.task.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskExecutePo;

/**
 * @Description 计划任务执行表DAO
 */
@Repository
public interface PlanTaskExecuteMapper extends GenericRepository<PlanTaskExecutePo> {
}
