/*
 * Loads the device priority rows whose enable field is true, using a new instance's injected
 * mapper; ExternalTrafficConfService calls getAll when its bean is initialized.
 */
package com.raltafen.rcs.web.plugin.externaltraffic.model;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.externaltraffic.mapper.ExternalTrafficDevicePriorityMapper;
import com.raltafen.rcs.web.plugin.externaltraffic.model.po.ExternalTrafficDevicePriorityPo;

import java.util.List;

/**
 * 通行申请 - 车辆优先级实体定义
 */
public class ExternalTrafficDevicePriority extends AutoInjectDomain {

    @DomainInject
    private ExternalTrafficDevicePriorityMapper externalTrafficDevicePriorityMapper;


    public static List<ExternalTrafficDevicePriorityPo> getAll() {
        ExternalTrafficDevicePriority externalTrafficDevicePriority = new ExternalTrafficDevicePriority();
        FilterExample filterExample = new FilterExample();
        // The query itself leaves out disabled rows, so in the service a disabled device falls
        // back to the default priority 0.
        filterExample.createCriteria().andFieldEqualTo("enable", Boolean.TRUE);
        return externalTrafficDevicePriority.externalTrafficDevicePriorityMapper.selectByExample(filterExample);
    }
}
