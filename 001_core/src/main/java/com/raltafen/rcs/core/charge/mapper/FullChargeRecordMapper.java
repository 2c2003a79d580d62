/*
 * Gives repository access to FullChargeRecordPo records: generic operations from GenericRepository
 * plus one lookup by battery serial.
 */
package com.raltafen.rcs.core.charge.mapper;

import com.raltafen.dba.annotation.Repository;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.rcs.core.charge.model.FullChargeRecordPo;

import org.apache.ibatis.annotations.Param;

@Repository
public interface FullChargeRecordMapper extends GenericRepository<FullChargeRecordPo> {
    /**
     * The argument is bound under the name batterySerial, which the mapped query must use; the
     * query itself decides which single record counts as the last.
     */
    FullChargeRecordPo selectAmrLast(@Param("batterySerial") String batterySerial);
}
