package com.raltafen.rcs.web.plugin.map.service;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.map.model.MapArea;

/**
 * map服务
 *
 */
public interface MapService {

    /**
     * 删除地图所有相关信息
     *
     * @param mapId
     * @return
     */
    BaseResponse deleteAllGraph(String mapId);

    /**
     * 绑定area到map
     * @param mapArea
     * @return
     */
    BaseResponse boundMapArea(MapArea mapArea);
}
