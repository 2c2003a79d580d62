/*
 * Deletes a group in three steps inside one transaction. The group's vehicle assignments are
 * removed first, then task-chain templates drop their reference to the group, and only then is the
 * group row deleted.
 */
package com.raltafen.rcs.web.plugin.user.service.impl;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.group.AmrGroup;
import com.raltafen.rcs.core.group.mapper.GroupMapper;
import com.raltafen.rcs.web.plugin.task.services.TaskChainTemplateService;
import com.raltafen.rcs.web.plugin.user.service.GroupService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Type GroupServiceImpl
 */
@Component
public class GroupServiceImpl implements GroupService {

    @Autowired
    private GroupMapper groupMapper;

    @Autowired
    private TaskChainTemplateService taskChainTemplateService;

    /**
     * rollbackFor = Exception.class rolls back on checked exceptions as well as unchecked ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse delete(long id) {

        // 分组移除车辆

        AmrGroup.deleteByGroupId(id);

        // 清除任务链模板中的分组信息

        taskChainTemplateService.clearGroupInfo(id);

        // 删除分组

        groupMapper.deleteByPrimaryKey(id);

        // Always answers success with no data, so failures reach the caller only as exceptions,
        // not as a failed response.
        return BaseResponse.buildSuccessfulResponse(null);
    }
}
