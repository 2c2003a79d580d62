/*
 * Decides which waiting device may claim each traffic area next. The queue lives only in memory in
 * deviceApplyRecordMap, keyed by area code, and each entry holds per-device records with first and
 * last apply times. allowedToApply and ExternalTrafficConf feed that queue through
 * recordDeviceApplyTime and removeDeviceApplyRecord. comparePriority ranks the caller against the
 * other recent entries by configured priority, then by earliest first apply. Priorities are read
 * once in afterPropertiesSet.
 */
package com.raltafen.rcs.web.plugin.externaltraffic.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.raltafen.rcs.web.plugin.externaltraffic.model.ExternalTrafficDevicePriority;
import com.raltafen.rcs.web.plugin.externaltraffic.model.po.ExternalTrafficDevicePriorityPo;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 车辆通行优先级算法
 */
@Service
public class ExternalTrafficConfService implements InitializingBean {

    private static final Logger logger = LoggerFactory.getLogger(ExternalTrafficConfService.class);

    /**
     * 申请失败时间
     */
    private long apply_failure_time = 30000;

    /**
     * Assigned only in afterPropertiesSet, so later changes to the priority table are not picked
     * up; an empty list gives every device priority 0.
     */
    private List<ExternalTrafficDevicePriorityPo> devicePriorityPos;

    /**
     * The map is concurrent, but the inner sets are plain HashSets and records are equal by device
     * code alone, so a set holds at most one record per device. An entry goes stale 30000 ms
     * (apply_failure_time) after its last apply.
     */
    private final Map<String, Set<DeviceApplyRecord>> deviceApplyRecordMap = new ConcurrentHashMap<>();

    /**
     * An absent or empty queue lets the caller through, and so does a queue holding only the
     * caller, whose entry is then cleared. Otherwise the caller is added if missing and ranked by
     * comparePriority.
     */
    public synchronized boolean allowedToApply(String trafficCode, String deviceCode) {
        Set<DeviceApplyRecord> deviceApplyRecords = deviceApplyRecordMap.get(trafficCode);
        if (CollectionUtils.isEmpty(deviceApplyRecords)) {
            // 说明车辆没有排队记录
            return true;
        }
        DeviceApplyRecord curr = new DeviceApplyRecord(deviceCode);
        if (deviceApplyRecords.size() == 1 && deviceApplyRecords.contains(curr)) {
            // 说明只有当前车辆排队但是可以通行，通过后将排队记录删除
            this.removeDeviceApplyRecord(trafficCode, deviceCode);
            return true;
        }
        if (!deviceApplyRecords.contains(curr)) {
            // deviceApplyRecords is the same set object stored in the map, so the record added
            // here is found by the lookup below.
            this.recordDeviceApplyTime(trafficCode, deviceCode);
        }
        DeviceApplyRecord currDeviceApplyRecord = deviceApplyRecords.stream().filter(deviceApplyRecord -> deviceApplyRecord.getDeviceCode().equals(deviceCode))
                .findFirst().orElse(null);
        assert currDeviceApplyRecord != null;
        return comparePriority(trafficCode, deviceCode, deviceApplyRecords, currDeviceApplyRecord);
    }

    /**
     * 优先级比较
     *
     * @param deviceApplyRecords   排队记录
     * @param currDeviceApplyRecord 当前车辆排队记录
     * @return true -- 通行；false -- 不通行
     */
    private boolean comparePriority(String trafficCode, String deviceCode, Set<DeviceApplyRecord> deviceApplyRecords, DeviceApplyRecord currDeviceApplyRecord) {
        boolean allowed = true;
        ExternalTrafficDevicePriorityPo priorityPo = new ExternalTrafficDevicePriorityPo();
        priorityPo.setPriority(0);
        // Devices with no enabled priority row get a placeholder with priority 0.
        ExternalTrafficDevicePriorityPo currDevicePriorityPo = devicePriorityPos.stream().filter(po -> po.getDeviceCode().equals(deviceCode)).findFirst().orElse(priorityPo);
        LocalDateTime now = LocalDateTime.now();
        for (DeviceApplyRecord next : deviceApplyRecords) {
            if (next.getDeviceCode().equals(deviceCode)) {
                continue;
            }
            // Entries last renewed 30000 ms or more ago are skipped, so a device that stopped
            // asking cannot block others.
            long millis = Duration.between(next.getLastApplyTime(), now).toMillis();
            if (millis >= apply_failure_time) {
                continue;
            }
            ExternalTrafficDevicePriorityPo nextDevicePriorityPo = devicePriorityPos.stream()
                    .filter(po -> po.getDeviceCode().equals(next.getDeviceCode())).findFirst()
                    .orElse(priorityPo);
            // A higher number wins. With equal priority 3, an entry first applied at 10:00:00
            // beats a caller first applied at 10:00:05, unless that entry last applied 40 s ago
            // and is skipped.
            if (nextDevicePriorityPo.getPriority() > currDevicePriorityPo.getPriority()) {
                allowed = false;
                break;
            } else if (nextDevicePriorityPo.getPriority().equals(currDevicePriorityPo.getPriority()) && currDeviceApplyRecord != null && next.getFirstApplyTime().isBefore(currDeviceApplyRecord.getFirstApplyTime())) {
                allowed = false;
                break;
            }
        }
        // A winner leaves the queue; a loser's last apply time is renewed and its first apply
        // time, which decides ties, is kept.
        if (allowed) {
            this.removeDeviceApplyRecord(trafficCode, deviceCode);
        } else {
            this.recordDeviceApplyTime(trafficCode, deviceCode);
        }
        return allowed;
    }

    /**
     * 记录设备申请情况
     *
     * @param deviceCode 设备编码
     */
    public synchronized void recordDeviceApplyTime(String trafficCode, String deviceCode) {
        // Creates the area's set on first use. An existing record keeps its first apply time
        // unless more than 30000 ms passed since its last apply. For example, first 10:00:00, last
        // 10:00:20 and a call at 10:00:45 keep 10:00:00, but a call at 10:01:00 resets it.
        LocalDateTime now = LocalDateTime.now();
        if (!deviceApplyRecordMap.containsKey(trafficCode)) {
            deviceApplyRecordMap.put(trafficCode, Sets.newHashSet());
        }
        Set<DeviceApplyRecord> deviceApplyRecords = deviceApplyRecordMap.get(trafficCode);
        DeviceApplyRecord record = deviceApplyRecords.stream().filter(deviceApplyRecord -> deviceApplyRecord.getDeviceCode().equals(deviceCode))
                .findFirst().orElse(null);
        if (record != null) {
            deviceApplyRecords.remove(record);
            long millis = Duration.between(record.getLastApplyTime(), now).toMillis();
            if (millis > apply_failure_time) {
                record.setFirstApplyTime(now);
            }
        } else {
            record = new DeviceApplyRecord(deviceCode);
            record.setFirstApplyTime(now);
        }
        record.setLastApplyTime(now);
        deviceApplyRecords.add(record);
        logger.info("recordDeviceApplyTime detail [{}]", JSONObject.toJSONString(record));
    }

    public void removeDeviceApplyRecord(String trafficCode, String deviceCode) {
        if (deviceApplyRecordMap.containsKey(trafficCode)) {
            Set<DeviceApplyRecord> deviceApplyRecords = deviceApplyRecordMap.get(trafficCode);
            // The probe carries only the device code, which is all equality checks; an emptied set
            // stays in the map, and allowedToApply treats that like no queue.
            DeviceApplyRecord deviceApplyRecord = new DeviceApplyRecord(deviceCode);
            deviceApplyRecord.setDeviceCode(deviceCode);
            deviceApplyRecords.remove(deviceApplyRecord);
        }
    }

    /**
     * 设备申请记录
     */
    public static class DeviceApplyRecord {
        private String deviceCode;
        /**
         * 首次申请时间
         */
        private LocalDateTime firstApplyTime;
        /**
         * 最后申请时间
         */
        private LocalDateTime lastApplyTime;

        public DeviceApplyRecord(String deviceCode) {
            this.deviceCode = deviceCode;
        }

        public String getDeviceCode() {
            return deviceCode;
        }

        public void setDeviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
        }

        public LocalDateTime getFirstApplyTime() {
            return firstApplyTime;
        }

        public void setFirstApplyTime(LocalDateTime firstApplyTime) {
            this.firstApplyTime = firstApplyTime;
        }

        public LocalDateTime getLastApplyTime() {
            return lastApplyTime;
        }

        public void setLastApplyTime(LocalDateTime lastApplyTime) {
            this.lastApplyTime = lastApplyTime;
        }

        /**
         * Equality and hash use only deviceCode, so the times can change while a record sits in a
         * set and a fresh probe still finds it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DeviceApplyRecord that = (DeviceApplyRecord) o;
            return deviceCode.equals(that.deviceCode);
        }

        @Override
        public int hashCode() {
            return Objects.hash(deviceCode);
        }
    }

    @Override
    public void afterPropertiesSet() {
        // On failure the list becomes empty rather than null, so comparePriority still streams it
        // and ties between devices are settled by first apply time.
        try {
            devicePriorityPos = ExternalTrafficDevicePriority.getAll();
            logger.info("external traffic device priority initialize date [{}]", JSON.toJSONString(devicePriorityPos));
        } catch (Exception e) {
            devicePriorityPos = Collections.emptyList();
            logger.error("external traffic device priority initialize filed :" + e.getMessage());
        }
    }
}
