/*
 * Stores calling-device log rows through an injected mapper, one insert per save call.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.model;

import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.mapper.CallingDeviceLogMapper;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDeviceLogPo;

public class CallingDeviceLog extends AutoInjectDomain {
    @DomainInject
    private CallingDeviceLogMapper callingDeviceLogMapper;

    public static boolean save(CallingDeviceLogPo callingDeviceLogPo){
        CallingDeviceLog callingDeviceLog = new CallingDeviceLog();
        callingDeviceLog.callingDeviceLogMapper.insert(callingDeviceLogPo);
        // The result is always true; a failed insert reaches the caller only as an exception
        // thrown by the mapper.
        return true;
    }
}
