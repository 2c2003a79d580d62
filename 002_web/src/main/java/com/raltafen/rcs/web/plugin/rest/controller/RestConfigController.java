/*
 * Exposes HTTP endpoints under /rest/config to read, add, delete and update the rest configuration
 * of one AMR. Storage is handled by the static AmrRestConfig methods. Reads and updates look the
 * configuration up by the AMR id turned into a string. An update keeps the stored creation time
 * and stamps a new update time before it saves.
 */
package com.raltafen.rcs.web.plugin.rest.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.rest.AmrRestConfig;
import com.raltafen.rcs.core.rest.model.AmrRestConfigPo;

import java.util.Date;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/config")
@CrossOrigin
public class RestConfigController {
    @GetMapping("/find")
    public BaseResponse<AmrRestConfigPo> findAmrRestConfig(Long amrId) {
        // The id is looked up as its decimal string; a missing amrId parameter is passed on as
        // "null".
        AmrRestConfig amrRestConfig = AmrRestConfig.get(amrId + "");
        return  BaseResponse.buildSuccessfulResponse(amrRestConfig.getAmrRestConfigPo());
    }

    /**
     * Synchronized, so concurrent adds through this controller instance run one at a time.
     */
    @PostMapping("/add")
    public synchronized BaseResponse addRestConfig(@RequestBody AmrRestConfigPo amrRestConfigPo) {
        // The creation time is set on the server and overrides any value sent in the request body.
        amrRestConfigPo.setCreateTime(new Date());
        return AmrRestConfig.add(amrRestConfigPo);
    }

    @GetMapping("/delete")
    public BaseResponse deleteRestConfig(Long amrId) {
        AmrRestConfig.deleteByAmr(amrId);
        return BaseResponse.buildSuccessfulResponse(null);
    }

    @PostMapping("/update")
    public BaseResponse updateRestConfig(@RequestBody AmrRestConfigPo amrRestConfigPo) {
        AmrRestConfig amrRestConfig = AmrRestConfig.get(amrRestConfigPo.getAmrId() + "");
        amrRestConfigPo.setUpdateTime(new Date());
        // Copies the stored creation time so a client-sent value cannot replace it. This must run
        // before the stored Po is swapped out on the next line.
        amrRestConfigPo.setCreateTime(amrRestConfig.getAmrRestConfigPo().getCreateTime());
        amrRestConfig.setAmrRestConfigPo(amrRestConfigPo);
        amrRestConfig.update();
        return BaseResponse.buildSuccessfulResponse(null);
    }

}
