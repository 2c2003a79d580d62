/*
 * Merges battery fields from an incoming notice into the AMR's stored battery info. The serial
 * number is replaced only by a non-empty value, and the charge count only by a non-null one.
 * Fields a notice leaves out keep their last reported values.
 */
package com.raltafen.rcs.core.fleet.notice;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.notice.model.AmrNoticeInfo;
import com.raltafen.rcs.core.fleet.notice.model.BatteryInfo;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * AMR Notice消息的电池信息处理类
 * Order 0
 */
@Component
@Order(0)
public class BatteryInfoHandler implements AmrNoticeInfoHandler {
    @Override
    public boolean doHandler(AbstractAmr abstractAmr, AmrNoticeInfo amrNoticeInfo) {
        BatteryInfo oldBatteryInfo = abstractAmr.getAmrNoticeInfo().getBatteryInfo();
        BatteryInfo newBatteryInfo = amrNoticeInfo.getBatteryInfo();

        // With no battery section there is nothing to merge, and the stored values stay as they
        // are.
        if (newBatteryInfo == null) return true;

        //电池序列号
        doSerialNumberHandler(oldBatteryInfo, newBatteryInfo);

        //充电次数
        doChargeNumHandler(oldBatteryInfo, newBatteryInfo);

        return true;
    }

    private boolean doSerialNumberHandler(BatteryInfo oldInfo, BatteryInfo newInfo) {
        // 处理电池序列号
        if (StringUtils.hasLength(newInfo.getBatterySerialNumber())) oldInfo.setBatterySerialNumber(newInfo.getBatterySerialNumber());

        return true;
    }

    private boolean doChargeNumHandler(BatteryInfo oldInfo, BatteryInfo newInfo) {
        // 处理充电次数
        if (newInfo.getChargeNum() == null) return false;

        // Both branches store the new count, so any non-null new value ends up stored; for
        // example, old 12 and new 13 gives 13, and old null and new 5 gives 5.
        if (oldInfo.getChargeNum() == null) {
            oldInfo.setChargeNum(newInfo.getChargeNum());
        } else if (newInfo.getChargeNum() != oldInfo.getChargeNum()) {
            oldInfo.setChargeNum(newInfo.getChargeNum());
        }

        return true;
    }
}
