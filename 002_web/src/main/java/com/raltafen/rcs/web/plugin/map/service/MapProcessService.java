/*
 * Serves topology maps: filtered lists by area, a paged list limited to the caller's permitted
 * areas, a JSON detail view built from the in-memory Graph, and updates. updateMap writes the map
 * row and then reloads the map into Graph. When the map moves to another area, it first cancels
 * the unfinished task chains of the old area, and their tasks, through TaskChainMapper and
 * TaskMapper. AreaManageService uses getMapListPoByArea to attach maps to areas.
 */
package com.raltafen.rcs.web.plugin.map.service;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageRowBounds;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.mapper.TopologyMapMapper;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.task.mapper.TaskChainMapper;
import com.raltafen.rcs.core.task.mapper.TaskMapper;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.web.plugin.map.model.bo.AreaMapBo;
import com.raltafen.rcs.web.plugin.user.service.IdentityManage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class MapProcessService {

    @Resource
    TopologyMapMapper topologyMapMapper;
    @Resource
    TaskChainMapper taskChainMapper;
    @Resource
    TaskMapper taskMapper;
    @Resource
    IdentityManage identityManage;

    @Autowired
    Graph graph;

    /**
     * Returns only the enabled maps (enable = 1) of the given area.
     */
    public List<TopologyMapPo> getMapsByAreaId(Long id) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("area_id", id);
        criteria.andFieldEqualTo("enable", 1);
        return topologyMapMapper.selectByExample(example);
    }

    public BaseResponse<JSONObject> getMapDetailById(Long mapId) {
        if (mapId == null) {
            return BaseResponse.buildFailedResponse("请求参数为空");
        }
        // The map is read from the in-memory Graph rather than the database; an entry without a
        // map record leads to the "no such map" failure.
        TopologyMapPo topologyMapPo = graph.getTopologyMap(mapId).getMapPo();
        if(topologyMapPo != null){
            JSONObject jsonObject = new JSONObject();
            Area area = Area.get(topologyMapPo.getAreaId());
            TopologyMap topologyMap = graph.getTopologyMap(topologyMapPo.getId());

            // Each vertex and each edge is wrapped in its own object under the key vertexPo or
            // edgePo, giving {Vertex:[{vertexPo}], Edge:[{edgePo}], topologyMap, area}.
            List<JSONObject> VertexPo = topologyMap.getVertexes().stream().map(vertex -> {
                JSONObject jo = new JSONObject();
                jo.put("vertexPo", vertex.getVertexPo());
                return jo;
            }).collect(Collectors.toList());
            jsonObject.put("Vertex", VertexPo);

            List<JSONObject> EdgePo = topologyMap.getEdges().stream().map(edge -> {
                JSONObject jo = new JSONObject();
                jo.put("edgePo", edge.getEdgePo());
                return jo;
            }).collect(Collectors.toList());
            jsonObject.put("Edge", EdgePo);
            jsonObject.put("topologyMap", topologyMapPo);
            jsonObject.put("area", area.getAreaPo());
            return BaseResponse.buildSuccessfulResponse(jsonObject);
        }

        return BaseResponse.buildFailedResponse("没有此地图");
    }


    public BaseResponse<Page<TopologyMapPo>> getMapList(AreaMapBo areaMapBo) {
        // A null request throws IllegalArgumentException instead of returning a failure response.
        Assert.notNull(areaMapBo, "请求参数不能为空");

        Page<TopologyMapPo> topologyMapPoPage = new Page<>();
        PageParam pageParam = new PageParam();
        // A zero page size or page number returns all matching maps as page 1, the same rule as
        // the area list.
        if (areaMapBo.getPageSize() == 0 || areaMapBo.getCurrentPage() == 0) {
            pageParam.setPageSize(Integer.MAX_VALUE);
            pageParam.setPageNum(1);
        } else {
            pageParam.setPageSize(areaMapBo.getPageSize());
            pageParam.setPageNum(areaMapBo.getCurrentPage());
        }

        PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        IdentityManage.CheckIdentity checkIdentity = new IdentityManage.CheckIdentity(identityManage);
        // Same permission rule as the area list: no permitted areas, or a failed check, yields an
        // empty successful page.
        if (CollectionUtils.isEmpty(checkIdentity.getAreaIds()) || !checkIdentity.checkAreaId(areaMapBo.getAreaIds())) {
            return BaseResponse.buildSuccessfulResponse(topologyMapPoPage);
        }

        if(CollectionUtils.isEmpty(areaMapBo.getAreaIds())){
            criteria.andFieldIn("area_id", new ArrayList<>(checkIdentity.getAreaIds()));
        }else {
            criteria.andFieldIn("area_id", new ArrayList<>(areaMapBo.getAreaIds()));
        }
        if (StringUtils.hasText(areaMapBo.getName())) {
            criteria.andFieldLike("name", "%" + areaMapBo.getName() + "%");
        }
        example.setOrderByClause("ID DESC");
        List<TopologyMapPo> mapPos = topologyMapMapper.selectByExampleWithRowbounds(example, pageRowBounds);
        topologyMapPoPage = PaginatorHelper.convertListToPage(mapPos, pageRowBounds);
        return BaseResponse.buildSuccessfulResponse(topologyMapPoPage);
    }

    public BaseResponse updateMap(TopologyMapPo requestParam) {
        TopologyMapPo topologyMapPo = topologyMapMapper.selectByPrimaryKey(requestParam.getId());
        if (topologyMapPo == null) {
            return BaseResponse.buildFailedResponse("无此地图");
        }
        FilterExample filterExample = new FilterExample();
        // Task cleanup runs only when a non-null new area id differs from the stored one; a
        // request without an area id leaves tasks untouched.
        if(requestParam.getAreaId() != null && !requestParam.getAreaId().equals(topologyMapPo.getAreaId())){
            // Matches chains of the old area whose status code is at most EXECUTING's, so it
            // relies on unfinished statuses having codes no greater than EXECUTING.
            filterExample.createCriteria()
                    .andFieldEqualTo("area_id", topologyMapPo.getAreaId())
                    .andFieldLessThanOrEqualTo("status", TaskChainStatusEnum.EXECUTING.getStatus());
            List<TaskChainPo> taskChainPos = taskChainMapper.selectByExample(filterExample);
            // Chain ids are read before the bulk cancel, which returns only a row count, so the
            // tasks of exactly these chains can be cancelled next.
            List<Object> taskChainIds = taskChainPos.stream().map(TaskChainPo::getId).collect(Collectors.toList());
            TaskChainPo taskChainPo = new TaskChainPo();
            taskChainPo.setStatus(TaskChainStatusEnum.CANCEL.getStatus());
            taskChainMapper.updateByExampleSelective(taskChainPo, filterExample);
            if(taskChainIds.size() != 0){
                // One FilterExample is reused throughout; clear() must run before each new
                // criteria, or the earlier area and status conditions would still apply.
                filterExample.clear();
                filterExample.createCriteria().andFieldIn("task_chain_id", taskChainIds);
                TaskPo taskPo = new TaskPo();
                taskPo.setStatus(TaskStatusEnum.CANCEL.getStatus());
                taskMapper.updateByExampleSelective(taskPo,filterExample);
            }
        }
        // Cleared again because the branch above may have left criteria on the example.
        filterExample.clear();
        filterExample.createCriteria().andFieldEqualTo("id", topologyMapPo.getId());
        // updateTime is set on the request so the selective update writes it along with the
        // changed fields.
        requestParam.setUpdateTime(new Date());
        int update = topologyMapMapper.updateByExampleSelective(requestParam, filterExample);
        // Graph is refreshed after the row write, whether or not exactly one row changed.
        graph.updateTopologyMap(TopologyMap.get(topologyMapPo.getId()));
        return update == 1 ? BaseResponse.buildSuccessfulResponse(null) : BaseResponse.buildFailedResponse("更新失败");
    }


    public List<TopologyMapPo> getMapListPoByArea(List<Long> areaIds) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // A null or empty id list adds no condition, so every map is returned.
        if (!CollectionUtils.isEmpty(areaIds)) {
            criteria.andFieldIn("area_Id", new ArrayList<>(areaIds));
        }
        return topologyMapMapper.selectByExample(example);
    }
}
