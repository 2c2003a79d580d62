/*
 * Builds the rest-station list query. An area id is turned into the ids of its enabled maps
 * through MapProcessService, and a map id is added to that list. Stations are then selected where
 * map_id is in the list, newest id first. PageHelper paging applies only to the station query, and
 * the rows come back wrapped in a PageInfo.
 */
package com.raltafen.rcs.web.plugin.rest.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.rest.mapper.AmrRestStationMapper;
import com.raltafen.rcs.core.rest.model.AmrRestStationPo;
import com.raltafen.rcs.web.plugin.map.model.bo.AreaMapBo;
import com.raltafen.rcs.web.plugin.map.service.MapProcessService;
import com.raltafen.rcs.web.plugin.rest.model.dto.SelectRestStationDto;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RestStationService {
    @Autowired
    private AmrRestStationMapper amrRestStationMapper;
    @Autowired
    private MapProcessService mapProcessService;

    public BaseResponse select(SelectRestStationDto selectRestStationDto) {

        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria = filterExample.createCriteria();

        List<Object> mapIds = Lists.newArrayList();
        // An area id of zero means no area filter; for a set area, maps whose enable value is not
        // 1 are dropped.
        if (selectRestStationDto.getAreaId() != 0) {
            AreaMapBo areaMapBo = new AreaMapBo();
            areaMapBo.setAreaIds(Lists.newArrayList(selectRestStationDto.getAreaId()));
            BaseResponse<Page<TopologyMapPo>> mapList = mapProcessService.getMapList(areaMapBo);
            // Reads the maps from the page inside the map service's response; the area filter is
            // passed as a one-element list.
            mapIds = mapList.getData().getData().stream().filter(topologyMapPo -> topologyMapPo.getEnable() == 1)
                    .map(TopologyMapPo::getId).collect(Collectors.toList());
        }

        if (selectRestStationDto.getMapId() != 0) {
            // The map id is added to the area's maps, not intersected with them. For example, an
            // area with maps 10 and 11 plus mapId 20 selects stations on maps 10, 11 and 20.
            mapIds.add(selectRestStationDto.getMapId());
        }

        // With no filter every station is listed; an area with no enabled maps has none.
        if (mapIds.size() > 0) {
            criteria.andFieldIn("map_id", mapIds);
        } else if (selectRestStationDto.getAreaId() != 0) {
            return BaseResponse.buildSuccessfulResponse(new PageInfo(Lists.newArrayList()));
        }

        filterExample.setOrderByClause("id desc");

        // Paging starts only when both page number and page size are positive, right before the
        // stations' query, so the area's map query is not paged. Otherwise every matching row is
        // returned.
        if (selectRestStationDto.getCurrentPage() > 0 && selectRestStationDto.getPageSize() > 0) {
            PageHelper.startPage(selectRestStationDto.getCurrentPage(), selectRestStationDto.getPageSize());
        }

        // PageHelper pages the first query run on this thread after startPage, which is this
        // select.
        List<AmrRestStationPo> amrRestStationPos = amrRestStationMapper.selectByExample(filterExample);
        // When paged, the list is PageHelper's page, so PageInfo takes the total and page counts
        // from it.
        return BaseResponse.buildSuccessfulResponse(new PageInfo(amrRestStationPos));

    }
}
