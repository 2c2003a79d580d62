package com.raltafen.rcs.web.plugin.task.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskPo;

/**
 * @Description 计划任务操作DAO
 */
@Repository
public interface PlanTaskMapper extends GenericRepository<PlanTaskPo> {
}
