/*
 * Repository for the rows that link calling-device buttons to tasks; it takes its methods from the
 * generic repository.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDeviceTaskRefPo;

@Repository
public interface CallingDeviceTaskRefMapper extends GenericRepository<CallingDeviceTaskRefPo>{
}
