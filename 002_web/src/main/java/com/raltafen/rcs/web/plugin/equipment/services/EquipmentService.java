/*
 * Handles equipment records. Add, update and delete write through EquipmentMapper and then call
 * syncDB() on the equipment container, so later lookups see the change. Add and update first run
 * checkVertex, which parses the record's bound vertices and refuses any vertex the container
 * already maps to a different equipment id. Listing builds a FilterExample from area, map and type
 * parameters and queries CustomEquipmentMapper, either one page via row bounds or the full list.
 * clearEquipmentByAmr loads one record and hands it, with the given amr id, to the traffic
 * manager's release. Add, update and delete are synchronized on the service, so a vertex check and
 * the write that follows it are not interleaved by another of these calls.
 */
package com.raltafen.rcs.web.plugin.equipment.services;

import com.github.pagehelper.PageRowBounds;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.equipment.Equipment;
import com.raltafen.rcs.core.equipment.EquipmentContainer;
import com.raltafen.rcs.core.equipment.EquipmentTrafficManager;
import com.raltafen.rcs.core.equipment.mapper.EquipmentMapper;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.web.plugin.equipment.mapper.custom.CustomEquipmentMapper;
import com.raltafen.rcs.web.plugin.equipment.model.param.SelectEquipmentParams;
import com.raltafen.rcs.web.plugin.equipment.model.vo.EquipmentPageVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EquipmentService {

    @Autowired
    private EquipmentMapper equipmentMapper;

    @Autowired
    private CustomEquipmentMapper customEquipmentMapper;

    @Autowired
    private EquipmentContainer equipmentContainer;

    @Autowired
    private EquipmentTrafficManager equipmentTrafficManager;

    /**
     * Forces the new record enabled, inserts only its non-null fields, and returns the id read
     * from the record after the insert.
     */
    public synchronized BaseResponse<Long> add(EquipmentPo equipmentPo){

        //合法
        if(!checkVertex(equipmentPo)){
            return BaseResponse.buildFailedResponse("绑定点位重复或非法");
        }
        equipmentPo.setEnable(true);
        equipmentMapper.insertSelective(equipmentPo);
        equipmentContainer.syncDB();
        return BaseResponse.buildSuccessfulResponse(equipmentPo.getId());
    }

    public synchronized BaseResponse update(EquipmentPo equipmentPo){

        //合法
        if(!checkVertex(equipmentPo)){
            return BaseResponse.buildFailedResponse("绑定点位重复或非法");
        }
        // The full-row update writes every field of the given record, unlike add's selective
        // insert.
        equipmentMapper.updateByPrimaryKey(equipmentPo);
        equipmentContainer.syncDB();
        return BaseResponse.buildSuccessfulResponse(null);
    }

    public synchronized BaseResponse delete(Long id){

        // No existence or binding check; the cache is resynced whether or not a row was removed.
        equipmentMapper.deleteByPrimaryKey(id);
        equipmentContainer.syncDB();
        return BaseResponse.buildSuccessfulResponse(null);
    }

    public Page<EquipmentPageVo> listEquipment(SelectEquipmentParams param){

        // No area ids means an empty page with total 0, and no query runs.
        if (CollectionUtils.isEmpty(param.getAreaIds())) {
            return new Page<>(0, Lists.newArrayList());
        }
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        List<Long> mapIds = param.getMapIds();
        // Map ids take precedence over area ids: mapIds [3] with areaIds [1, 2] filters only on
        // vertex.map_id in [3].
        if(!CollectionUtils.isEmpty(mapIds)){
            criteria.andFieldIn("vertex.map_id", Lists.newArrayList(mapIds));
        } else {
            criteria.andFieldIn("area_id", Lists.newArrayList(param.getAreaIds()));
        }
        if(param.getTypeId() != null){
            criteria.andFieldEqualTo("type_id",param.getTypeId());
        }
        Page<EquipmentPageVo> page;
        // Paging runs only when both current page and page size are positive. Otherwise the whole
        // list is returned and its size is used as the total.
        if(param.getCurrentPage() > 0 && param.getPageSize() > 0 ){
            PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(param.getCurrentPage(), param.getPageSize());
            List<EquipmentPageVo> equipmentPageVos = customEquipmentMapper.selectEquipmentListWithRowbounds(example, pageRowBounds);
            page = PaginatorHelper.convertListToPage(equipmentPageVos, pageRowBounds);
        } else{
            List<EquipmentPageVo> equipmentPageVos =  customEquipmentMapper.selectEquipmentList(example);
            page = new Page<>(equipmentPageVos.size(), equipmentPageVos);
        }
        return page;
    }
    

    public boolean clearEquipmentByAmr(Long id, Long amrId){

        EquipmentPo equipmentPo = equipmentMapper.selectByPrimaryKey(id);
        // An unknown id returns false without calling the traffic manager.
        if (equipmentPo == null) {
            return false;
        }
      return equipmentTrafficManager.releaseEquipment(amrId,equipmentPo);
    }

    /**
     * 判断绑定点位是否正确：点位可解析，且未被其他设备绑定
     */
    private boolean checkVertex(EquipmentPo equipmentPo){

        Equipment equipment = new Equipment();
        equipment.setEquipmentPo(equipmentPo);
        try {
            List<Long> list = equipment.parseBindVertexIds();
            for (Long vertexId : list) {
                EquipmentPo boundEquipmentPo = equipmentContainer.getEquipment(vertexId);
                if(boundEquipmentPo != null && !boundEquipmentPo.getId().equals(equipmentPo.getId())){
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
