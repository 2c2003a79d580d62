/*
 * Manages equipment protocol definitions stored as several rows that share a protocol id and name.
 * Reads come from EquipmentProtocol.findAll(). Writes go through EquipmentProtocolMapper, and
 * syncDB() on the protocol container is called only when a statement changed rows. Update is a
 * delete of the id's rows followed by add under the same id, inside one transaction. Add, update
 * and delete are synchronized on the service, so they do not interleave with each other. Enable
 * and the list methods are not synchronized.
 */
package com.raltafen.rcs.web.plugin.equipment.services;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.equipment.EquipmentProtocol;
import com.raltafen.rcs.core.equipment.EquipmentProtocolContainer;
import com.raltafen.rcs.core.equipment.ProtocolKeywordEnum;
import com.raltafen.rcs.core.equipment.mapper.EquipmentMapper;
import com.raltafen.rcs.core.equipment.mapper.EquipmentProtocolMapper;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.core.equipment.model.EquipmentProtocolPo;
import com.raltafen.rcs.web.plugin.equipment.model.vo.EquipmentProtocolVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class EquipmentProtocolService {

    @Autowired
    private EquipmentProtocolMapper equipmentProtocolMapper;

    @Autowired
    private EquipmentProtocolContainer equipmentProtocolContainer;

    @Autowired
    private EquipmentMapper equipmentMapper;


    /**
     * Rejects a name any existing row already uses. Keeps a nonzero caller id, and otherwise takes
     * max+1: existing ids 1, 2 and 5 give 6, and an empty table gives 1. A null row list throws in
     * forEach.
     */
    public synchronized BaseResponse add(EquipmentProtocolVo equipmentProtocolVo){

        //重复,最大值
        List<EquipmentProtocolPo> all = EquipmentProtocol.findAll();
        final int max = all.stream().mapToInt(EquipmentProtocolPo::getProtocolId).max().orElse(0);
        // Grouping by name yields the set of distinct names; a row with a null name makes
        // groupingBy throw.
        Set<String> protocolNames = all.stream().collect(Collectors.groupingBy(EquipmentProtocolPo::getProtocolName)).keySet();

        if(protocolNames.contains(equipmentProtocolVo.getProtocolName())){
            return BaseResponse.buildFailedResponse("协议名称重复");
        }
        // A nonzero id is kept so that update can re-insert the rows under the id it just deleted.
        if(equipmentProtocolVo.getProtocolId() == 0){
            equipmentProtocolVo.setProtocolId(max + 1);
        }
        equipmentProtocolVo.getEquipmentProtocolPos().forEach(equipmentProtocolPo -> {
            equipmentProtocolPo.setEnable(true);
            equipmentProtocolPo.setProtocolId(equipmentProtocolVo.getProtocolId());
            equipmentProtocolPo.setProtocolName(equipmentProtocolVo.getProtocolName());
        });
        // Success is returned even when no row was inserted; only the cache sync depends on the
        // count.
        if(equipmentProtocolMapper.batchInsert(equipmentProtocolVo.getEquipmentProtocolPos()) > 0){
            equipmentProtocolContainer.syncDB();
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }

    @Transactional(rollbackFor = Exception.class)
    public synchronized BaseResponse update(EquipmentProtocolVo equipmentProtocolVo){

        // A name held by another protocol is refused before any row is deleted.
        if (EquipmentProtocol.findAll().stream().anyMatch(po -> Objects.equals(po.getProtocolName(), equipmentProtocolVo.getProtocolName())
                && !Objects.equals(po.getProtocolId(), equipmentProtocolVo.getProtocolId()))) {
            return BaseResponse.buildFailedResponse("协议名称重复");
        }
        //删除关联数据
        BaseResponse response = delete(equipmentProtocolVo.getProtocolId(), false);
        if (response.isState()) {
            return add(equipmentProtocolVo);
        }
        return BaseResponse.buildFailedResponse(null);
    }

    /**
     * When use is true, refuses if any equipment row has this protocol_id. Deleting an id with no
     * rows still reports success, and the container sync runs only when rows were removed.
     */
    public synchronized BaseResponse delete(int protocolId, boolean use){

        FilterExample example = new FilterExample();
        // The same example filters both the equipment table and the protocol table on their
        // protocol_id columns.
        example.createCriteria().andFieldEqualTo("protocol_id",protocolId);
        List<EquipmentPo> equipmentPos = equipmentMapper.selectByExample(example);
        if(!CollectionUtils.isEmpty(equipmentPos) && use){
            return BaseResponse.buildFailedResponse("协议已被设备绑定,不允许删除!");
        }
        if(equipmentProtocolMapper.deleteByExample(example) > 0){
            equipmentProtocolContainer.syncDB();
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }

    public List<EquipmentProtocolVo> listEquipmentProtocol(){

        List<EquipmentProtocolPo> all = EquipmentProtocol.findAll();
        // groupingBy builds a HashMap, whose iteration order the API does not define; the reverse
        // below only flips that order.
        Map<Integer, List<EquipmentProtocolPo>> collect = all.stream().collect(Collectors.groupingBy(EquipmentProtocolPo::getProtocolId));
        List<EquipmentProtocolVo> list = new ArrayList<>(collect.size());
        collect.forEach((k,v) -> {
            EquipmentProtocolVo equipmentProtocolVo = new EquipmentProtocolVo();
            equipmentProtocolVo.setProtocolId(k);
            // Enable and name come from the first row, relying on add having stamped the same
            // values on every row.
            equipmentProtocolVo.setEnable(v.get(0).getEnable());
            equipmentProtocolVo.setProtocolName(v.get(0).getProtocolName());
            equipmentProtocolVo.setEquipmentProtocolPos(v);
            list.add(equipmentProtocolVo);
        });
        Collections.reverse(list);
        return list;
    }

    /**
     * Maps each keyword except FLOOR_CALL to its required flag, in enum declaration order, because
     * LinkedHashMap keeps insertion order. If two constants share a keyword, the later one
     * overwrites the earlier.
     */
    public LinkedHashMap<String,Boolean> keywordList(){

        ProtocolKeywordEnum[] values = ProtocolKeywordEnum.values();
        LinkedHashMap<String,Boolean> linkedHashMap = new LinkedHashMap<>(values.length);
        for (int i = 0; i < values.length; i++) {
            if(!values[i].equals(ProtocolKeywordEnum.FLOOR_CALL)){
                linkedHashMap.put(values[i].getKeyword(),values[i].isRequired());
            }
        }
        return linkedHashMap;
    }

    public BaseResponse enable(int protocolId,boolean enable){

        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("protocol_id",protocolId);

        // The row carries only the enable flag, and the selective update writes just the non-null
        // fields, so every row of this id changes only its enable column.
        EquipmentProtocolPo equipmentProtocolPo = new EquipmentProtocolPo();
        equipmentProtocolPo.setEnable(enable);
        if(equipmentProtocolMapper.updateByExampleSelective(equipmentProtocolPo, example) > 0){
            equipmentProtocolContainer.syncDB();
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }
}
