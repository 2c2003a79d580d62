package com.raltafen.rcs.web.plugin.task.mapper.custom;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskChainTemplateDto;
import com.raltafen.rcs.web.plugin.task.models.po.TaskChainTemplatePo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @Description 自定义任务链模板操作DAO
 */
@Repository
public interface CustomTaskChainTemplateMapper {
    /**
     * @param id
     * @return 任务链模板详情dto
     * @Description 通过id查询任务链模板详情dto
     */
    TaskChainTemplateDto selectByPrimaryKey(@Param("id") Long id);

    /**
     * @param example
     * @return 任务链模板信息dto
     * @Description 通过 example 查询任务链模板信息dto
     */
    List<TaskChainTemplateDto> selectTaskChainTemplateByExample(FilterExample example);

    /**
     * @param taskChainTemplatePo
     * @return 当前更新行数
     * @Description 通过id更新任务链模板数据
     */
    int insertById(TaskChainTemplatePo taskChainTemplatePo);

    /**
     * 根据分组id清除绑定的请求数据
     *
     * @param groupId
     * @return 当前改变行数
     */
    int clearGroupInfo(@Param("groupId") long groupId);
}
