package com.raltafen.rcs.web.plugin.task.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskDetailPo;

/**
 * @Description 计划任务详情操作DAO
 */
@Repository
public interface PlanTaskDetailMapper extends GenericRepository<PlanTaskDetailPo> {
}
