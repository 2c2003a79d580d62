/*
 * REST endpoints under /area update, page through, delete and monitor areas, and each endpoint
 * passes its input to AreaManageService and returns that service's response. The update and delete
 * endpoints also carry the SyncUserConfig annotation with type AREA and an OperationLogPoint
 * annotation. Only the update endpoint is synchronized.
 */
package com.raltafen.rcs.web.plugin.map.controller;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationEnum;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationLogPoint;
import com.raltafen.rcs.web.plugin.map.model.AreaDto;
import com.raltafen.rcs.web.plugin.map.model.bo.AreaMapBo;
import com.raltafen.rcs.web.plugin.map.service.AreaManageService;
import com.raltafen.rcs.web.plugin.user.cache.SyncType;
import com.raltafen.rcs.web.plugin.user.cache.SyncUserConfig;

import io.swagger.annotations.Api;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/area")
@Api(value = "AreaController|区域模块")
public class AreaController {

    @Resource
    AreaManageService areaManageService;

    /**
     * 更新区域地图
     * @param areaPo
     * @return
     */
    @PostMapping("/update")
    @SyncUserConfig(type = SyncType.AREA)
    @OperationLogPoint(path = OperationEnum.AREA_ADD)
    public synchronized BaseResponse<String> areaUpdate(@RequestBody AreaPo areaPo) {
        // The method is synchronized, so within this controller instance only one area update runs
        // at a time. The delete endpoint has no such lock.
        return areaManageService.areaUpdate(areaPo);
    }

    /**
     * 区域地图列表
     * @param areaMapBo
     * @return
     */
    @PostMapping("/list")
    public BaseResponse<Page<AreaDto>> areaList(@RequestBody AreaMapBo areaMapBo) {
        // The filter and paging values come from the AreaMapBo body, and the service builds the
        // Page of AreaDto.
        return areaManageService.areaList(areaMapBo);
    }

    /**
     * 区域删除
     * @param id
     * @return
     */
    @PostMapping("/delete/{id}")
    @SyncUserConfig(type = SyncType.AREA)
    @OperationLogPoint(path = OperationEnum.AREA_DELETE)
    public BaseResponse areaDelete(@PathVariable("id") Long id) {
        // The id comes from the URL path, for example /area/delete/7 deletes area 7.
        return areaManageService.areaDelete(id);
    }

    /**
     * 区域动作监视器
     *
     * @return
     */
    @PostMapping("/monitor")
    public BaseResponse<List<Area>> monitor(@RequestBody(required = false) AreaMapBo areaMapBo) {
        // The body is optional, so areaMapBo is null when the request has no body, and it is
        // passed on to the service as is.
        return areaManageService.monitor(areaMapBo);
    }

}
