/*
 * Saves group rows after checking that no other group in the same area has the same name, using
 * the injected GroupMapper; getAll lists all groups.
 */
package com.raltafen.rcs.core.group;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.group.mapper.GroupMapper;
import com.raltafen.rcs.core.group.model.GroupPo;

import java.util.List;

public class Group extends AutoInjectDomain {

    private GroupPo groupPo;
    @DomainInject
    private GroupMapper groupMapper;

    public Group(GroupPo groupPo) {
        this.groupPo = groupPo;
    }

    public Group() {
    }

    public GroupPo getGroupPo() {
        return groupPo;
    }

    public static List<GroupPo> getAll() {
        Group group = new Group();
        return group.groupMapper.selectByExample(new FilterExample());
    }

    /**
     * Needs the GroupPo constructor; once the name check passes, a null id inserts and any other
     * id updates only the non-null fields.
     */
    public BaseResponse addOrUpdate() {
        //判断名称是否重复
        if (beRepeatedName()) {
            return BaseResponse.buildFailedResponse("组名重复!");
        }
        GroupPo groupPo = getGroupPo();
        if (groupPo.getId() == null) {
            groupMapper.insertSelective(groupPo);
        } else {
            groupMapper.updateByPrimaryKeySelective(groupPo);
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     * Names are unique per area: a match needs equal group_name and area_id, and an existing row
     * excludes its own id. So re-saving group 5 unchanged is not a repeat, while taking a name
     * that group 7 holds in that area is.
     */
    public boolean beRepeatedName() {
        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria = filterExample.createCriteria()
                .andFieldEqualTo("group_name", groupPo.getGroupName())
                .andFieldEqualTo("area_id", groupPo.getAreaId());
        if (groupPo.getId() != null) {
            criteria.andFieldNotEqualTo("id", groupPo.getId());
        }
        return groupMapper.selectByExample(filterExample).size() > 0;
    }
}
