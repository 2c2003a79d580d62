/*
 * Stores and reads full-charge records for each battery, and decides whether a battery is due a
 * full charge. insertRecord writes a row with the AMR id, battery serial, current charge count and
 * the current time. selectAmrLast wraps the latest row for a serial, and that row may be absent.
 * Callers therefore test isPresent before isNeedFullCharge, because isNeedFullCharge dereferences
 * the held record.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.charge.mapper.FullChargeRecordMapper;
import com.raltafen.rcs.core.charge.model.FullChargeRecordPo;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.notice.model.AmrNoticeInfo;
import com.raltafen.rcs.core.fleet.notice.model.BatteryInfo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class FullChargeRecord extends AutoInjectDomain {
    @DomainInject
    private FullChargeRecordMapper fullChargeRecordMapper;

    /**
     * Null when selectAmrLast found no row for the serial.
     */
    private FullChargeRecordPo fullChargeRecordPo;

    public static void insertRecord(AbstractAmr amr) {
        FullChargeRecord fullChargeRecord = new FullChargeRecord();
        FullChargeRecordPo fullChargeRecordPo = new FullChargeRecordPo();
        fullChargeRecordPo.setAmrId(amr.getLongId());
        // Notice info and battery info are dereferenced without checks, so callers must make sure
        // both exist.
        BatteryInfo batteryInfo = amr.getAmrNoticeInfo().getBatteryInfo();
        fullChargeRecordPo.setBatterySerial(batteryInfo.getBatterySerialNumber());
        fullChargeRecordPo.setChargeNum(batteryInfo.getChargeNum());
        fullChargeRecordPo.setChargeTime(new Date());
        fullChargeRecord.fullChargeRecordMapper.insert(fullChargeRecordPo);
    }

    public FullChargeRecordPo getFullChargeRecordPo() {
        return fullChargeRecordPo;
    }

    public void setFullChargeRecordPo(FullChargeRecordPo fullChargeRecordPo) {
        this.fullChargeRecordPo = fullChargeRecordPo;
    }

    public static FullChargeRecord selectAmrLast(String batterySerialNo) {
        FullChargeRecord fullChargeRecord = new FullChargeRecord();
        fullChargeRecord.setFullChargeRecordPo(fullChargeRecord.fullChargeRecordMapper.selectAmrLast(batterySerialNo));
        return fullChargeRecord;
    }

    public boolean isPresent() {
        return this.fullChargeRecordPo != null;
    }

    public boolean isNeedFullCharge(AbstractAmr amr) {
        // 判断较上次满充时间是否已经超过设定天数
        LocalDateTime localDateTime = LocalDateTime.ofInstant(this.fullChargeRecordPo.getChargeTime().toInstant(), ZoneId.systemDefault());
        // True only once strictly more than AMR_FULL_CHARGE_TIME days separate now from the record
        // time, with both times taken in the system default zone.
        if (LocalDateTime.now().minusDays(ProgramConstant.AMR_FULL_CHARGE_TIME).isAfter(localDateTime)) {
            return true;
        }

        // 判断充电次数是否已经超过设定次数
        AmrNoticeInfo amrNoticeInfo = amr.getAmrNoticeInfo();

        if (amrNoticeInfo == null) {
            return false;
        }

        BatteryInfo batteryInfo = amrNoticeInfo.getBatteryInfo();
        // Count rule: with a recorded count of 120 and a current count of 150, the difference of
        // 30 triggers when AMR_FULL_CHARGE_NUM is 30 or less. A missing count on either side
        // yields false.
        if (batteryInfo != null && batteryInfo.getChargeNum() != null && this.fullChargeRecordPo.getChargeNum() != null
                && (batteryInfo.getChargeNum() - this.fullChargeRecordPo.getChargeNum() >= ProgramConstant.AMR_FULL_CHARGE_NUM)) {
            return true;
        }
        return false;
    }
}
