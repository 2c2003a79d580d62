/*
 * Holds the battery and version details a robot reports. build parses them from the notice map of
 * an incoming robot message, where each section is a JSON string under a fixed key. Both sections
 * start as empty objects, so callers get non-null parts unless a setter replaces them.
 */
package com.raltafen.rcs.core.fleet.notice.model;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.comm.protocol.LXMessage;

import java.io.Serializable;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class AmrNoticeInfo implements Serializable {

    private BatteryInfo batteryInfo = new BatteryInfo();
    private VersionInfo versionInfo = new VersionInfo();

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public static AmrNoticeInfo build(LXMessage.RobotMessage robotMessage) {
        AmrNoticeInfo amrNoticeInfo = new AmrNoticeInfo();
        Map<String, String> noticeMap = robotMessage.getNotice().getNoticeMap();

        // An absent or empty map yields an instance with empty battery and version objects rather
        // than null.
        if (CollectionUtils.isEmpty(noticeMap)) return amrNoticeInfo;

        // Battery Info
        JSONObject batteryInfo = JSONObject.parseObject(noticeMap.get("battery_info"));
        // A missing key gives null text, which fastjson parses to null, so the section is skipped.
        // For example, battery_info holding {"charge_num":5} sets chargeNum to 5 and leaves the
        // serial number null.
        if (batteryInfo != null) {
            amrNoticeInfo.batteryInfo.setBatterySerialNumber(batteryInfo.getString("battery_serial_number"));
            amrNoticeInfo.batteryInfo.setChargeNum(batteryInfo.getInteger("charge_num"));
        }

        // Version Info
        JSONObject versionInfo = JSONObject.parseObject(noticeMap.get("version_info"));
        if (versionInfo != null) {
            amrNoticeInfo.versionInfo.setHontaiVersion(versionInfo.getString("hontai_version"));
        }

        return amrNoticeInfo;
    }
}
