/*
 * Web-facing service for areas: it creates and renames areas under a unique-name rule, pages
 * through the areas a user may see, deletes an area only when nothing is bound to it, and lists
 * areas for the monitor page. Name checks, delete guards and the monitor list read the in-memory
 * Area, Amr and Group registries. Inserts, updates and paged queries go through AreaMapper.
 * areaList passes each page to buildAreaDto, which attaches the area's maps, fetched through
 * MapProcessService, and the AMRs held in memory.
 */
package com.raltafen.rcs.web.plugin.map.service;

import com.github.pagehelper.PageRowBounds;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.brain.AmrDispatchManager;
import com.raltafen.rcs.core.fleet.Amr;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.mapper.AreaMapper;
import com.raltafen.rcs.core.graph.model.AreaPo;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.group.Group;
import com.raltafen.rcs.core.group.model.GroupPo;
import com.raltafen.rcs.web.plugin.map.model.AreaDto;
import com.raltafen.rcs.web.plugin.map.model.bo.AreaMapBo;
import com.raltafen.rcs.web.plugin.user.service.IdentityManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class AreaManageService {

    @Resource
    AreaMapper areaMapper;
    @Resource
    MapProcessService mapProcessService;
    @Resource
    IdentityManage identityManage;
    @Resource
    private AmrDispatchManager amrDispatchManager;

    /**
     * 创建区域/修改区域
     *
     * @param areaPo
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<String> areaUpdate(AreaPo areaPo) {
        if (areaPo == null) {
            return BaseResponse.buildFailedResponse("请求参数不能为空");
        }
        int status;
        Map<Long, String> idNameMap = new HashMap<>();
        List<Area> all = Area.getAll();
        if (!CollectionUtils.isEmpty(all)) {
            // Id-to-name map of every cached area, used only for the duplicate-name check;
            // Collectors.toMap throws if two cached areas share an id.
            idNameMap = all.stream().map(Area:: getAreaPo).collect(Collectors.toMap(AreaPo::getId, AreaPo::getName));
        }
        //新建区域 id 为空
        if (areaPo.getId() == null) {
            //判断区域名是否重复
            if (CollectionUtils.isEmpty(idNameMap.values()) || !idNameMap.values().contains(areaPo.getName())) {
                status = areaMapper.insert(areaPo);
                // The id is read back from areaPo after the insert, so binding an executor depends
                // on the mapper writing the generated key into it; since the method is
                // transactional with rollbackFor Exception, a failure here also undoes the insert.
                amrDispatchManager.bindExecutorForArea(areaPo.getId());
            } else {
                return BaseResponse.buildFailedResponse("区域不能重名");
            }
            //修改区域
        } else {
            // Drops the area's own entry so that keeping its current name is not a clash: with
            // cached {1:"A", 2:"B"}, renaming area 1 to "A" passes, while renaming it to "B" is
            // rejected.
            idNameMap.remove(areaPo.getId());
            if (CollectionUtils.isEmpty(idNameMap.values()) || !idNameMap.containsValue(areaPo.getName())) {
                FilterExample example = new FilterExample();
                FilterExample.Criteria criteria = example.createCriteria();
                criteria.andFieldEqualTo("ID", areaPo.getId());
                // Selective update matched on ID, so null fields of areaPo leave the stored
                // columns unchanged.
                status = areaMapper.updateByExampleSelective(areaPo, example);
            }else {
                return BaseResponse.buildFailedResponse("区域不能重名");
            }
        }
        // Success only when exactly one row was inserted or updated.
        return status == 1 ? BaseResponse.buildSuccessfulResponse(null) : BaseResponse.buildFailedResponse();
    }

    /**
     * 区域列表
     *
     * @param areaMapBo
     * @return
     */
    public BaseResponse<Page<AreaDto>> areaList(AreaMapBo areaMapBo) {
        if (areaMapBo == null) {
            return BaseResponse.buildFailedResponse();
        }
        Page<AreaDto> areaDtoPage = new Page<>();
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        if (areaMapBo.getName() != null && !"".equals(areaMapBo.getName())) {
            criteria.andFieldLike("name", "%" + areaMapBo.getName() + "%");
        }
        IdentityManage.CheckIdentity checkIdentity = new IdentityManage.CheckIdentity(identityManage);
        // A user with no permitted areas, or whose requested area ids fail the identity check,
        // gets an empty page reported as success rather than an error.
        if (CollectionUtils.isEmpty(checkIdentity.getAreaIds()) || !checkIdentity.checkAreaId(areaMapBo.getAreaIds())) {
            return BaseResponse.buildSuccessfulResponse(areaDtoPage);
        }
        // Without requested ids the query covers every area the user may see; otherwise it covers
        // only the requested ids, which passed the check above.
        if (CollectionUtils.isEmpty(areaMapBo.getAreaIds())) {
            criteria.andFieldIn("id", new ArrayList<>(checkIdentity.getAreaIds()));
        } else {
            criteria.andFieldIn("id", new ArrayList<>(areaMapBo.getAreaIds()));
        }
        example.setOrderByClause("ID DESC");
        PageParam pageParam = new PageParam();
        // A zero page size or page number turns paging off, giving one page of Integer.MAX_VALUE
        // rows: pageSize 0 with currentPage 3 still returns every matching area as page 1.
        if (areaMapBo.getPageSize() == 0 || areaMapBo.getCurrentPage() == 0) {
            pageParam.setPageSize(Integer.MAX_VALUE);
            pageParam.setPageNum(1);
        } else {
            pageParam.setPageSize(areaMapBo.getPageSize());
            pageParam.setPageNum(areaMapBo.getCurrentPage());
        }
        PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);
        List<AreaPo> areaPos = areaMapper.selectByExampleWithRowbounds(example, pageRowBounds);
        // buildAreaDto looks up maps by the request's area ids, not by the ids on this page, so
        // with no requested ids it loads the maps of all areas.
        List<AreaDto> results = buildAreaDto(areaPos, areaMapBo);
        areaDtoPage = PaginatorHelper.convertListToPage(results, pageRowBounds);
        return BaseResponse.buildSuccessfulResponse(areaDtoPage);
    }

    /**
     * 构造区域结合地图集合小车集合dto
     *
     * @param areaPos
     * @param areaMapBo
     * @return
     */
    private List<AreaDto> buildAreaDto(List<AreaPo> areaPos, AreaMapBo areaMapBo) {
        List<AreaDto> result = new ArrayList<>();
        // Maps and AMRs are grouped by area id first, so each area on the page finds its lists
        // with one lookup instead of a scan.
        Map<Long, List<TopologyMapPo>> listMap = new HashMap<>();
        Map<Long, List<AmrPo>> listAmr = new HashMap<>();
        List<TopologyMapPo> mapList = mapProcessService.getMapListPoByArea(areaMapBo.getAreaIds());
        for (TopologyMapPo topologyMapPo : mapList) {
            if (listMap.get(topologyMapPo.getAreaId()) == null) {
                List<TopologyMapPo> list = new ArrayList<>();
                list.add(topologyMapPo);
                listMap.put(topologyMapPo.getAreaId(), list);
            } else {
                listMap.get(topologyMapPo.getAreaId()).add(topologyMapPo);
            }
        }
        // AMRs come from the in-memory Amr registry, not from a mapper.
        List<AmrPo> amrPos = Amr.getAll().stream().map(Amr::getAmrPo).collect(Collectors.toList());
        for (AmrPo amrPo : amrPos) {
            if (listAmr.get(amrPo.getAreaId()) == null) {
                List<AmrPo> list = new ArrayList<>();
                list.add(amrPo);
                listAmr.put(amrPo.getAreaId(), list);
            } else {
                listAmr.get(amrPo.getAreaId()).add(amrPo);
            }
        }
        for (AreaPo areaPo : areaPos) {
            AreaDto areaDto = new AreaDto(areaPo);
            // An area with no maps or no AMRs gets null here, not an empty list, because
            // HashMap.get returns null for a missing key.
            areaDto.setTopologyMapPos(listMap.get(areaDto.getId()));
            areaDto.setAmrPos(listAmr.get(areaDto.getId()));
            result.add(areaDto);
        }
        return result;
    }

    /**
     * 删除区域
     *
     * @param areaId
     * @return
     */
    public BaseResponse<String> areaDelete(Long areaId) {
        Area area = Area.get(areaId);
        // An area with no stored record skips every check and falls through to the failure
        // response.
        if(area.getAreaPo()!=null){
            // The guards run in order (groups, AMRs, maps), and the first one that finds something
            // bound returns its own message without deleting.
            List<Long> collect = Group.getAll().stream().map(GroupPo::getAreaId).collect(Collectors.toList());
            if(collect.contains(areaId)){
                return BaseResponse.buildFailedResponse("请先解绑当前区域的组");
            }
            List<Amr> amrList = Amr.getByAreaId(areaId);
            if(!CollectionUtils.isEmpty(amrList)){
                return BaseResponse.buildFailedResponse("请先解绑当前区域的车");
            }
            List<TopologyMapPo> topologyMapPos = area.getTopologyMapPos();
            if(!CollectionUtils.isEmpty(topologyMapPos)){
                return BaseResponse.buildFailedResponse("请先解绑当前区域所有地图");
            }
            // If deleteArea returns false, the method also ends in the generic failure message
            // below.
            boolean deleted = area.deleteArea();
            if( deleted ){
                return BaseResponse.buildSuccessfulResponse("删除成功");
            }
        }
        return BaseResponse.buildFailedResponse("删除失败");
    }

    /**
     * 初始化监控页面
     * @param areaMapBo
     * @return
     */
    public BaseResponse<List<Area>> monitor(AreaMapBo areaMapBo) {
        List<Area> all = Area.getAll();
        // A null request or empty area ids returns all cached areas; otherwise the areas whose id
        // was not requested are removed from the list Area.getAll() returned.
        if( areaMapBo != null && !CollectionUtils.isEmpty(areaMapBo.getAreaIds()) ){
            all.removeIf(next -> !areaMapBo.getAreaIds().contains(next.getAreaPo().getId()));
        }
        return BaseResponse.buildSuccessfulResponse(all);
    }
}
