/*
 * Keeps the claim state of external traffic areas in stored ExternalTrafficConfPo rows, where an
 * area is either held by one device (status 1) or free (status 0). Each static method builds a new
 * instance to reach its @DomainInject mapper and service, and scans the rows from
 * selectByExample(null) in memory. It then writes changes back by primary key. apply asks
 * ExternalTrafficConfService to rank competing devices, release drops the holder and its queue
 * entry, and clearAll frees every area.
 */
package com.raltafen.rcs.web.plugin.externaltraffic.model;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.externaltraffic.mapper.ExternalTrafficConfMapper;
import com.raltafen.rcs.web.plugin.externaltraffic.model.po.ExternalTrafficConfPo;
import com.raltafen.rcs.web.plugin.externaltraffic.service.ExternalTrafficConfService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 道路通行申请和释放实体定义
 *
 */
public class ExternalTrafficConf extends AutoInjectDomain {

    private static final Logger logger = LoggerFactory.getLogger(ExternalTrafficConf.class);

    private ExternalTrafficConfPo externalTrafficConfPo;

    @DomainInject
    private ExternalTrafficConfMapper externalTrafficConfMapper;

    @DomainInject
    private ExternalTrafficConfService externalTrafficConfService;

    /**
     * 申请情况
     */
    private static final int STATUS_APPLY = 1;

    /**
     * 释放情况
     */
    private static final int STATUS_RELEASE = 0;


    public ExternalTrafficConfPo getExternalTrafficConfPo() {
        return externalTrafficConfPo;
    }

    /**
     * 路口申请
     * @param trafficCode 路口编码
     * @param deviceCode 设备编码
     */
    public static synchronized BaseResponse apply(String trafficCode, String deviceCode) {
        // apply holds the class lock for its whole run, so apply calls from different devices are
        // decided one at a time.
        logger.info("ExternalTraffic device [{}] apply [{}]", deviceCode, trafficCode);
        ExternalTrafficConf externalTrafficConf = new ExternalTrafficConf();
        List<ExternalTrafficConfPo> trafficConfPos = externalTrafficConf.externalTrafficConfMapper.selectByExample(null);
        // The first row whose traffic code equals the request is taken; an unknown code fails
        // before any queue record is written.
        ExternalTrafficConfPo po = trafficConfPos.stream().filter(trafficConfPo -> trafficConfPo.getTrafficCode().equals(trafficCode))
                .findFirst().orElse(null);
        if (po == null) {
            return BaseResponse.buildFailedResponse("未找到三方交管区域!");
        }
        // 如果当前状态为申请状态并且设备编码与申请的设备一致，则证明这是一个重复申请
        if (po.getStatus().equals(STATUS_APPLY) && po.getDeviceCode().equals(deviceCode)) {
            // 重复申请直接成功
            return BaseResponse.buildSuccessfulResponse("重复申请!");
        } // 如果当前状态为申请状态并且设备编码不一致，则区域已被其他设备占用
        else if (po.getStatus().equals(STATUS_APPLY) && !po.getDeviceCode().equals(deviceCode)) {
            // A device refused by the current holder is still entered into or refreshed in the
            // area's queue, so its first apply time counts once the area is free.
            externalTrafficConf.externalTrafficConfService.recordDeviceApplyTime(trafficCode, deviceCode);
            return BaseResponse.buildFailedResponse("此区域已被设备占用!");
        } else {
            // 车辆优先级排队
            if (externalTrafficConf.externalTrafficConfService.allowedToApply(trafficCode, deviceCode)) {
                // 修改状态 -- 为申请状态
                po.setStatus(STATUS_APPLY);
                // 记录申请时间和申请的车辆编码
                po.setApplyTime(new Date());
                po.setDeviceCode(deviceCode);
                // The row changes only after the priority check lets this device through; a
                // refused device leaves the row untouched. Example: B (priority 5) was refused 10
                // s ago while C held the area, and A (priority 2) now asks the free area, so A
                // gets the queueing message and B's next call claims it.
                externalTrafficConf.externalTrafficConfMapper.updateByPrimaryKey(po);
                return BaseResponse.buildSuccessfulResponse(null);
            } else
                return BaseResponse.buildFailedResponse("当前设备正在排队,请稍等!");
        }
    }

    /**
     * 路口释放
     * @param trafficCode 路口编码
     * @param deviceCode 设备编码
     */
    public static boolean release(String trafficCode, String deviceCode) {
        logger.info("ExternalTraffic device [{}] release [{}]", deviceCode, trafficCode);
        ExternalTrafficConf externalTrafficConf = new ExternalTrafficConf();

        List<ExternalTrafficConfPo> trafficConfPos = externalTrafficConf.externalTrafficConfMapper.selectByExample(null);
        // A row matches only when this exact device holds it; calling deviceCode.equals keeps the
        // null holder of a free row from matching.
        ExternalTrafficConfPo po = trafficConfPos.stream()
                .filter(trafficConfPo -> trafficConfPo.getTrafficCode().equals(trafficCode) && deviceCode.equals(trafficConfPo.getDeviceCode()))
                .findFirst().orElse(null);
        if (po != null) {
            // Release time is stamped, while the apply time is kept.
            po.setReleaseTime(new Date());
            po.setDeviceCode(null);
            po.setStatus(STATUS_RELEASE);
            externalTrafficConf.externalTrafficConfMapper.updateByPrimaryKey(po);
            // The device's queue entry for this area is dropped after the row is written.
            externalTrafficConf.externalTrafficConfService.removeDeviceApplyRecord(trafficCode, deviceCode);
        }
        // When nothing matches, for example a release by a device that does not hold the area,
        // nothing changes and true is still returned.
        return true;
    }

    /**
     * 清空在用路口
     */
    public static boolean clearAll() {
        ExternalTrafficConf externalTrafficConf = new ExternalTrafficConf();
        List<ExternalTrafficConfPo> externalTrafficConfPos = externalTrafficConf.externalTrafficConfMapper.selectByExample(null);
        // Every returned row is reset to free with no holder and no times, and each is written
        // back on its own; queue records in ExternalTrafficConfService are not touched.
        externalTrafficConfPos.forEach(confPo -> {
            confPo.setDeviceCode(null);
            confPo.setStatus(ExternalTrafficConf.STATUS_RELEASE);
            confPo.setApplyTime(null);
            confPo.setReleaseTime(null);
            externalTrafficConf.externalTrafficConfMapper.updateByPrimaryKey(confPo);
        });
        return true;
    }
}
