/*
 * Exposes the traffic endpoints under /traffic and holds no state of its own. The block endpoints
 * pass to TrafficBlockService, which reads and rewrites an area's traffic block configuration. The
 * locked and info endpoints pass to TrafficLockVertexService, which works on one AMR's locked
 * vertices and deadlock conflict point. Only the update endpoint adds logic, turning the service's
 * boolean into a success or failure response.
 */
package com.raltafen.rcs.web.plugin.traffic.controller;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.traffic.model.DeadLockConflictPoint;
import com.raltafen.rcs.web.common.Result;
import com.raltafen.rcs.web.plugin.traffic.service.TrafficBlockService;
import com.raltafen.rcs.web.plugin.traffic.service.TrafficLockVertexService;

import java.util.HashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/traffic")
public class TrafficController {

    @Autowired
    private TrafficBlockService trafficBlockService;

    @Autowired
    private TrafficLockVertexService trafficLockVertexService;

    /**
     * Query parameters bind by name; an omitted areaId arrives as null, which the service answers
     * with a failure response.
     */
    @GetMapping("/block/find")
    public BaseResponse<JSONObject> findTrafficBlock(Long areaId) {
        return trafficBlockService.findTrafficBlock(areaId);
    }

    @GetMapping("/block/findByCode")
    public Result findTrafficBlockByCode(Long mapId, String code) {
        return trafficBlockService.findBlockByCode(mapId, code);
    }

    @PostMapping("/block/update")
    public synchronized BaseResponse updateTrafficBlock(@RequestBody JSONObject object) {
        boolean ret = trafficBlockService.updateTrafficBlock(object);
        if(ret) {
            return BaseResponse.buildSuccessfulResponse(null);
        }
        // Any false from the service gets this one message: a missing area, a missing blocks
        // array, or a block with an empty name or ids.
        return BaseResponse.buildFailedResponse("配置无法解析");
    }

    @GetMapping("/locked/find")
    public BaseResponse<HashSet<String>> findLockedVertexs(Long amrId) {
        return trafficLockVertexService.findLockVertex(amrId);
    }

    /**
     * Although mapped to GET, this changes state: every vertex locked by the AMR is released.
     */
    @GetMapping("/locked/release")
    public BaseResponse releaseLockedVertexs(Long amrId) {
        return trafficLockVertexService.releaseLockVertex(amrId);
    }

    @GetMapping("/info")
    public BaseResponse<DeadLockConflictPoint> getTrafficInfo(Long amrId) {
        return trafficLockVertexService.getTrafficInfo(amrId);
    }

}
