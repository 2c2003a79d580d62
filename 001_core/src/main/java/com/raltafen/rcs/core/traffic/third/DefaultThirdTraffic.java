/*
 * Implements the third-party traffic contract by sending GET requests to the service rooted at
 * ProgramConstant.THIRD_PART_TRAFFIC_HTTP, on the paths apply/{code}/{device},
 * release/{code}/{device} and clearAll. Each reply is parsed as JSON into a BaseResponse, and its
 * state flag decides the outcome. ThirdPartTrafficCache decides whether a request is needed at
 * all. After a successful apply or release, the cache adds or removes the occupation record.
 * ThirdTrafficFinder looks this bean up by the string from getKey.
 */
package com.raltafen.rcs.core.traffic.third;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.common.utils.http.HttpUtil;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.traffic.model.ThirdPartTrafficPo;

import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultThirdTraffic implements IThirdTraffic {
    @Resource
    ThirdPartTrafficCache thirdPartTrafficCache;

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Looks up the zone that holds the point and takes its traffic code. The service is called
     * only when shouldApply reports that the point lies in a zone with that code and this device
     * is not yet recorded on it. In every other case the method returns true without any request,
     * so a device that already holds the point passes again.
     */
    @Override
    public boolean apply(Long mapId, String point, String deviceCode) {
        ThirdPartTrafficPo thirdPartTrafficPo = this.thirdPartTrafficCache.getTrafficCodeOfThirdPart(mapId, point).getThirdPartTrafficPo();
        String trafficCode = thirdPartTrafficPo == null ? null : thirdPartTrafficPo.getTrafficCode();
        if (null == trafficCode) {
            log.info("amr [{}] third part traffic code is null", deviceCode);
        }
        if (this.thirdPartTrafficCache.shouldApply(mapId, point, trafficCode, deviceCode)) {
            // 请求第三方申请流量
            String baseResponseStr = HttpUtil.doGet(ProgramConstant.THIRD_PART_TRAFFIC_HTTP + "/apply/" + trafficCode + "/" + deviceCode);
            JSONObject jsonObject = JSONObject.parseObject(baseResponseStr);
            BaseResponse response = JSONObject.toJavaObject(jsonObject, BaseResponse.class);
            log.info("amr [{}] apply third part traffic response:{}", deviceCode, response.isState());
            // On refusal no record is written, so the next call for the same point sends the
            // request again.
            if (!response.isState()) {
                return false;
            }
            // 第三方申请成功，存储申请记录
            this.thirdPartTrafficCache.recordThirdTraffic(mapId, point, deviceCode);

        }
        return true;
    }

    /**
     * Returns true at once when the point is in no zone, or when the occupation record for this
     * point names another device. shouldRelease then counts how many of the zone's points the AMR
     * still locks. Only when the point is the last one locked is the service asked to release.
     * After that succeeds, every record of this device in the zone is removed.
     */
    @Override
    public boolean release(Long mapId, String point, String deviceCode) {
        ThirdPartTrafficPo thirdPartTrafficPo = this.thirdPartTrafficCache.getTrafficCodeOfThirdPart(mapId, point).getThirdPartTrafficPo();
        if (thirdPartTrafficPo == null) {
            return true;
        }

        // occupiedRecord maps point to device, so this checks that this exact point is recorded
        // for this device.
        boolean isOccupiedTrafficCode = this.thirdPartTrafficCache.getOccupiedRecord().get(mapId).containsKey(point) && this.thirdPartTrafficCache.getOccupiedRecord().get(mapId).get(point).equals(deviceCode);
        if (isOccupiedTrafficCode == false) {
            return true;
        }
        ThirdTrafficReleaseObj thirdTrafficReleaseObj = this.thirdPartTrafficCache.shouldRelease(mapId, point, deviceCode);
        // Example: zone points A, B, C; the AMR locks A and B, and A is released. count is 2, so
        // only the point is freed and the zone grant stays with the device.
        if (thirdTrafficReleaseObj.isShouldReleasePoint() && thirdTrafficReleaseObj.isShouldReleaseThirdTraffic() == false) {

            return true;
        }
        // Example: the AMR locks only A inside the zone. count is 1, both flags are set, and the
        // zone is released at the service.
        if (thirdTrafficReleaseObj.isShouldReleaseThirdTraffic()) {
            // 请求第三方释放流量
            String baseResponseStr = HttpUtil.doGet(ProgramConstant.THIRD_PART_TRAFFIC_HTTP + "/release/" + thirdPartTrafficPo.getTrafficCode() + "/" + deviceCode);
            JSONObject jsonObject = JSONObject.parseObject(baseResponseStr);
            BaseResponse response = JSONObject.toJavaObject(jsonObject, BaseResponse.class);
            log.info("amr [{}] release third part traffic response:{}", deviceCode, response.isState());
            if (!response.isState()) {
                return false;
            }
            // 第三方释放成功
            this.thirdPartTrafficCache.releaseRecord(mapId, point, deviceCode);
            return true;
        }
        // Neither flag is set, for example because the AMR's locked points no longer include this
        // point, so the release is reported as not done.
        return false;
    }

    // 释放所有小车获得的第三方交通控制权限
    @Override
    public boolean releaseAll() {
        // The request carries no device or code, and the cache's occupation records are not
        // changed here; the result is just the service's state flag.
        String baseResponseStr = HttpUtil.doGet(ProgramConstant.THIRD_PART_TRAFFIC_HTTP + "/clearAll");
        JSONObject jsonObject = JSONObject.parseObject(baseResponseStr);
        BaseResponse response = JSONObject.toJavaObject(jsonObject, BaseResponse.class);
        log.info("release All third traffic:{}", response.isState());
        return response.isState();
    }

    /**
     * Key under which ThirdTrafficFinder indexes this implementation.
     */
    @Override
    public String getKey() {
        return "lanxin";
    }
}
