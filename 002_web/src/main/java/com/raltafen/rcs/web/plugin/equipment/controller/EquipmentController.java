/*
 * Serves the `/equipment` HTTP endpoints for external devices, with cross-origin requests allowed.
 * Each handler hands its work to `EquipmentService`, or for types to `EquipmentType.findAll()`,
 * and returns a `BaseResponse`. Reads and the clear call are wrapped as success or failure here,
 * while add, update and delete return the service's response unchanged.
 */
package com.raltafen.rcs.web.plugin.equipment.controller;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.equipment.EquipmentType;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.core.equipment.model.EquipmentTypePo;
import com.raltafen.rcs.web.plugin.equipment.model.param.SelectEquipmentParams;
import com.raltafen.rcs.web.plugin.equipment.model.vo.EquipmentPageVo;
import com.raltafen.rcs.web.plugin.equipment.services.EquipmentService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/equipment")
@Api(value = "外部设备web操作")
@CrossOrigin
public class EquipmentController {

    @Resource
    private EquipmentService equipmentService;

    @RequestMapping(value = "/type")
    @ApiOperation("外部类型信息")
    public BaseResponse<List<EquipmentTypePo>> getEquipmentType() {
        return BaseResponse.buildSuccessfulResponse(EquipmentType.findAll());
    }

    @RequestMapping(value = "/add")
    @ApiOperation("增加外部设备")
    public synchronized BaseResponse addEquipment(@RequestBody EquipmentPo equipmentPo) {
        return equipmentService.add(equipmentPo);
    }

    @RequestMapping(value = "/update")
    @ApiOperation("修改外部设备")
    public BaseResponse updateEquipment(@RequestBody EquipmentPo equipmentPo) {
        return equipmentService.update(equipmentPo);
    }

    @RequestMapping(value = "/list")
    @ApiOperation("查询外部设备")
    public BaseResponse<Page<EquipmentPageVo>> listEquipment(@RequestBody SelectEquipmentParams param) {
        // This mutates `param` before the same object is passed to `listEquipment`, so the query
        // sees whatever area ids this call sets.
        param.setIdentityAreaIds();
        return BaseResponse.buildSuccessfulResponse(equipmentService.listEquipment(param));
    }

    @RequestMapping(value = "/delete")
    @ApiOperation("删除外部设备")
    public BaseResponse deleteEquipment(Long id) {
        return equipmentService.delete(id);
    }

    @RequestMapping(value = "/clear")
    @ApiOperation("清除设备被amr占用状态,常表示关门指令")
    public BaseResponse clearEquipmentByAmr(Long id, Long amrId) {
        // The service's boolean becomes either a success with `null` data or a failure with a
        // fixed message. The caller gets no detail on why the clear failed.
        boolean ret = equipmentService.clearEquipmentByAmr(id, amrId);
        if (ret) {
            return BaseResponse.buildSuccessfulResponse(null);
        }
        return BaseResponse.buildFailedResponse("操作失败");
    }
}
