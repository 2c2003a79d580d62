package com.raltafen.rcs.web.plugin.task.mapper.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.rcs.web.plugin.task.mapper.PlanTaskMapper;
import com.raltafen.rcs.web.plugin.task.models.dto.PlanTaskDto;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskExecutePo;

import java.util.List;

/**
 * @Description 自定义计划任务操作DAO
 */
@Repository
public interface CustomPlanTaskMapper extends PlanTaskMapper {
    /**
     * @return 返回需要执行的计划任务info
     * @Description 获取计划任务执行数据
     */
    List<PlanTaskDto> getNeedInsertPlanTaskExecute();

    /**
     * @return 返回未完成的计划任务执行数据
     */
    List<PlanTaskExecutePo> getNotFinishedPlanExecute();
}
