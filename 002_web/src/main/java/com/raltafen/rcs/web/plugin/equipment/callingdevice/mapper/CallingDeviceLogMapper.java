/*
 * Repository for calling-device log rows; it takes all of its read and write methods from the
 * generic repository.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDeviceLogPo;

@Repository
public interface CallingDeviceLogMapper extends GenericRepository<CallingDeviceLogPo> {
}
