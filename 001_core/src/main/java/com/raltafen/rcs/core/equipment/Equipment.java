/*
 * Domain wrapper around one EquipmentPo that works out which graph vertex ids the equipment is
 * bound to. The static findAll loads every equipment row through the DomainInject-marked mapper.
 * parseBindVertexIds reads the current EquipmentPo, so setEquipmentPo must be called first.
 */
package com.raltafen.rcs.core.equipment;

import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.equipment.mapper.EquipmentMapper;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;

import java.util.List;

import org.springframework.util.StringUtils;

public class Equipment extends AutoInjectDomain {

    @DomainInject
    private EquipmentMapper equipmentMapper;

    @DomainInject
    private Graph graph;

    private EquipmentPo equipmentPo;

    /**
     * getter
     * @return EquipmentPo
     */
    public EquipmentPo getEquipmentPo() {
        return equipmentPo;
    }

    /**
     * setter
     * @param equipmentPo EquipmentPo
     */
    public void setEquipmentPo(EquipmentPo equipmentPo) {
        this.equipmentPo = equipmentPo;
    }

    /**
     * A new instance is created only to reach its mapper, and it is passed a FilterExample with no
     * conditions added.
     */
    public static List<EquipmentPo> findAll(){
        Equipment equipment = new Equipment();
        return equipment.equipmentMapper.selectByExample(new FilterExample());
    }

    /**
     * With an empty or null vertexCodes, the result is the single vertexId, even when that is
     * null. Otherwise, for "A1,B2", codes A1 and B2 are looked up in the equipment's topology map,
     * and only present vertices add their ids. Codes are not trimmed, so "A1, B2" looks up " B2".
     */
    public List<Long> parseBindVertexIds(){
        List<Long> list = Lists.newArrayList();
        String vertexCodes = this.equipmentPo.getVertexCodes();
        if(!StringUtils.hasLength(vertexCodes)) {
            list.add(this.equipmentPo.getVertexId());
        } else {
            String[] split = vertexCodes.split(",");
            for (String s : split) {
                // The map is fetched again for every code. When it is null, that code adds
                // nothing, so a missing map yields an empty list.
                TopologyMap topologyMap = graph.getTopologyMap(this.equipmentPo.getMap());

                if(topologyMap != null){
                    Vertex vertex = topologyMap.getVertex(s);
                    if (vertex.isPresent()) {
                        list.add(vertex.getVertexPo().getId());
                    }
                }
            }
        }


        return list;
    }

}
