/*
 * Serves the `/equipmentProtocol` HTTP endpoints for custom elevator protocols. Each endpoint
 * delegates to `EquipmentProtocolService`. The two GET reads wrap the service result in a
 * successful `BaseResponse`. The enable, add, delete and update mutations return the service's own
 * `BaseResponse` directly, so success or failure is decided there. Unlike `EquipmentController`,
 * this controller binds each operation to a specific HTTP verb and takes ids from the path, and it
 * has no cross-origin annotation.
 */
package com.raltafen.rcs.web.plugin.equipment.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.equipment.model.vo.EquipmentProtocolVo;
import com.raltafen.rcs.web.plugin.equipment.services.EquipmentProtocolService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/equipmentProtocol")
@Api("外部设备-自定义电梯协议")
public class EquipmentProtocolController {

    @Autowired
    private EquipmentProtocolService equipmentProtocolService;

    @GetMapping("/list")
    public BaseResponse list() {
        return BaseResponse.buildSuccessfulResponse(equipmentProtocolService.listEquipmentProtocol());
    }

    @GetMapping("/keywordList")
    public BaseResponse keywordList() {
        return BaseResponse.buildSuccessfulResponse(equipmentProtocolService.keywordList());
    }

    @PatchMapping("/enable/{protocolId}/{enable}")
    public BaseResponse enable(@PathVariable int protocolId, @PathVariable boolean enable) {
        return equipmentProtocolService.enable(protocolId, enable);
    }

    @PostMapping("/add")
    public BaseResponse add(@RequestBody EquipmentProtocolVo equipmentProtocolVo) {
        return equipmentProtocolService.add(equipmentProtocolVo);
    }

    @DeleteMapping("/delete/{protocolId}")
    public BaseResponse delete(@PathVariable int protocolId) {
        // The controller always passes `true` as the second argument, so HTTP clients cannot
        // choose the other delete mode.
        return equipmentProtocolService.delete(protocolId, true);
    }

    @PutMapping("/update")
    public BaseResponse update(@RequestBody EquipmentProtocolVo equipmentProtocolVo) {
        return equipmentProtocolService.update(equipmentProtocolVo);
    }
}
