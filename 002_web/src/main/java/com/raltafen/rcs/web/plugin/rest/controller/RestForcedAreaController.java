/*
 * Exposes the per-area forced-rest switches over HTTP under /rest/forcedArea, passing both the
 * listing and the set operation to RestForcedAreaService.
 */
package com.raltafen.rcs.web.plugin.rest.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.rest.service.RestForcedAreaService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/forcedArea")
@CrossOrigin
public class RestForcedAreaController {

    @Autowired
    private RestForcedAreaService restForcedAreaService;

    @GetMapping("/getRestForcedAreaList")
    public BaseResponse<Map<Long, Boolean>> getRestForcedAreaList() {
        // Every known area is a key; an area with no stored switch maps to false.
        Map<Long, Boolean> restForcedAreaList = restForcedAreaService.getRestForcedAreaList();
        return BaseResponse.buildSuccessfulResponse(restForcedAreaList);
    }

    /**
     * Both path segments must parse as long and boolean, or Spring rejects the request before this
     * runs. The service's boolean result is ignored, and success is returned whenever no exception
     * is thrown.
     */
    @PutMapping("/addOrUpdate/{areaId}/{enable}")
    public BaseResponse addOrUpdate(@PathVariable long areaId, @PathVariable boolean enable) {
        restForcedAreaService.addOrUpdate(areaId, enable);
        return BaseResponse.buildSuccessfulResponse(null);
    }
}
