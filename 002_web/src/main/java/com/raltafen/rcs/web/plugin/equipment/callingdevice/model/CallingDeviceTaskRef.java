/*
 * Reads and replaces the links between a calling device's buttons and tasks, stored as rows keyed
 * by device_id and button_id. The lookup narrows the rows to one button when a button id is given.
 * The update replaces a device's whole set of links in two steps: it deletes all of the device's
 * rows, then batch-inserts the new list.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.model;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.mapper.CallingDeviceTaskRefMapper;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDeviceTaskRefPo;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class CallingDeviceTaskRef extends AutoInjectDomain {
    @DomainInject
    private CallingDeviceTaskRefMapper callingDeviceTaskRefMapper;

    public static List<CallingDeviceTaskRefPo> findByButtonId(Long deviceId, Long buttonId) {
        CallingDeviceTaskRef callingDeviceTaskRef = new CallingDeviceTaskRef();
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("device_id", deviceId);
        // When buttonId is null, only device_id filters the rows, so every link of the device is
        // returned.
        if (buttonId != null) {
            criteria.andFieldEqualTo("button_id", buttonId);
        }
        List<CallingDeviceTaskRefPo> list = callingDeviceTaskRef.callingDeviceTaskRefMapper.selectByExample(example);
        return list;
    }

    public static boolean updateDetails(Long deveceId, List<CallingDeviceTaskRefPo> deviceTaskRefPos) {
        CallingDeviceTaskRef callingDeviceTaskRef = new CallingDeviceTaskRef();
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("device_id", deveceId);
        // The delete runs first, so a null or empty list leaves the device with no links at all.
        // The new rows are inserted as given, so each one should already carry this device id.
        callingDeviceTaskRef.callingDeviceTaskRefMapper.deleteByExample(example);
        // The batch insert is skipped for a null or empty list, so the mapper is never called with
        // nothing to insert.
        if(!CollectionUtils.isEmpty(deviceTaskRefPos))
            callingDeviceTaskRef.callingDeviceTaskRefMapper.batchInsert(deviceTaskRefPos);
        return true;
    }

}
