/*
 * REST endpoints under /map/connect add, list and delete links between maps. Adding and deleting
 * go through MapConnection's static methods, which report failure by returning null, while listing
 * is delegated to MapConnectionService.
 */
package com.raltafen.rcs.web.plugin.map.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.graph.MapConnection;
import com.raltafen.rcs.core.graph.model.MapConnectionPo;
import com.raltafen.rcs.web.plugin.map.service.MapConnectionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/map/connect")
public class MapConnectController {
    @Autowired
    private MapConnectionService mapConnectionService;
    @PostMapping("/add")
    public BaseResponse<Long> add(@RequestBody MapConnectionPo mapConnectionPo){
        // The request is rejected when the source map id is missing or equals the target. A null
        // target with a non-null source passes this check.
        if(mapConnectionPo.getSourceMapId()==null||mapConnectionPo.getSourceMapId().equals(mapConnectionPo.getTargetMapId())){
            return BaseResponse.buildFailedResponse("两点所在地图必须不相同");
        }
        Long id = MapConnection.add(mapConnectionPo);
        // A null id from MapConnection.add means the connection was not added.
        return id == null ?
                BaseResponse.buildFailedResponse("添加失败")
                : BaseResponse.buildSuccessfulResponse(id);
    }

    @GetMapping("/list")
    public BaseResponse<List<MapConnectionPo>> getMapConnectionList(Long areaId){
        // areaId comes from the query string and is null when the parameter is left out.
        return mapConnectionService.getMapConnectionList(areaId);
    }

    @GetMapping("/delete")
    public BaseResponse<Long> delete(Long id){
        // A null result means the delete failed. On success the reply carries the requested id and
        // not the returned value.
        Long ret = MapConnection.delete(id);
        return ret == null ?
                BaseResponse.buildFailedResponse("删除失败")
                : BaseResponse.buildSuccessfulResponse(id);
    }
}
