/*
 * Static data-access helpers for calling-device rows. Each helper builds a fresh CallingDevice
 * only to reach its @DomainInject mapper field. It then delegates one lookup, insert, update or
 * delete to that mapper, so no state survives between calls.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.model;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.mapper.CallingDeviceMapper;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDevicePo;

import java.util.List;

public class CallingDevice extends AutoInjectDomain {
    @DomainInject
    private CallingDeviceMapper callingDeviceMapper;

    public static CallingDevicePo getByIp(String ip) {
        CallingDevice callingDevice = new CallingDevice();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("ip", ip);
        List<CallingDevicePo> list = callingDevice.callingDeviceMapper.selectByExample(example);
        // When no row has this IP, the result is null rather than an exception. When several rows
        // match, only the first one returned is used.
        return list.size() == 0 ? null : list.get(0);
    }

    public static CallingDevicePo getById(Long id) {
        CallingDevice callingDevice = new CallingDevice();
        return callingDevice.callingDeviceMapper.selectByPrimaryKey(id);
    }

    public static Long insert(CallingDevicePo callingDevicePo) {
        CallingDevice callingDevice = new CallingDevice();
        callingDevice.callingDeviceMapper.insert(callingDevicePo);
        // The id is read back from the same object after the insert, so the caller gets whatever
        // id the mapper left on it.
        return callingDevicePo.getId();
    }

    public static void update(CallingDevicePo callingDevicePo) {
        CallingDevice callingDevice = new CallingDevice();
        // The selective update writes only the non-null fields of the object, so fields left null
        // keep their stored values.
        callingDevice.callingDeviceMapper.updateByPrimaryKeySelective(callingDevicePo);
    }

    public static void delete(Long id) {
        CallingDevice callingDevice = new CallingDevice();
        callingDevice.callingDeviceMapper.deleteByPrimaryKey(id);
    }

}
