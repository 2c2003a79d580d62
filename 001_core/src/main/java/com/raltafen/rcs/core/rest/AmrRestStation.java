/*
 * Manages rest station rows and turns an enabled station into the graph vertices an amr can be
 * sent to rest at. Static methods save, delete and read rows through the injected mapper, and
 * delete is refused while any AmrRestConfig row is bound to the station. get and getAll only yield
 * enabled stations. parseRestVertex resolves a station's comma-separated vertex codes on its map
 * through the injected Graph.
 */
package com.raltafen.rcs.core.rest;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.rest.mapper.AmrRestStationMapper;
import com.raltafen.rcs.core.rest.model.AmrRestConfigPo;
import com.raltafen.rcs.core.rest.model.AmrRestStationPo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AmrRestStation extends AutoInjectDomain {

    /**
     * Null after get finds a missing or disabled station; parseRestVertex and getMapId read it
     * without a check, so only call them on an instance holding a row.
     */
    private AmrRestStationPo amrRestStationPo;
    @DomainInject
    private AmrRestStationMapper amrRestStationMapper;
    @DomainInject
    private Graph graph;

    public AmrRestStation() {
    }

    public AmrRestStation(AmrRestStationPo amrRestStationPo) {
        this.amrRestStationPo = amrRestStationPo;
    }

    /**
     * 添加或者修改休息站配置
     */
    public static boolean addOrUpdate(AmrRestStationPo amrRestStationPo) {

        AmrRestStation amrRestStation = new AmrRestStation();
        // A null id inserts a new row and any other id overwrites the row with that key; true is
        // returned either way.
        if (amrRestStationPo.getId() == null) {
            //insert
            amrRestStation.amrRestStationMapper.insert(amrRestStationPo);
        } else {
            //update
            amrRestStation.amrRestStationMapper.updateByPrimaryKey(amrRestStationPo);
        }
        return true;
    }

    /**
     * 删除休息站配置
     */
    public static BaseResponse delete(long id) {

        AmrRestStation amrRestStation = new AmrRestStation();

        List<AmrRestConfigPo> amrRestConfigPos = AmrRestConfig.getByRestStationId(id);
        // Example: configs for amrs 3 and 7 point at this station, so the failure names [3, 7] and
        // the row stays.
        if (!amrRestConfigPos.isEmpty()) {
            List<Long> collect = amrRestConfigPos.stream().map(AmrRestConfigPo::getAmrId).collect(Collectors.toList());
            return BaseResponse.buildFailedResponse("休息站已被" + Arrays.toString(collect.toArray()) + "号小车绑定");
        } else {
            amrRestStation.amrRestStationMapper.deleteByPrimaryKey(id);
            return BaseResponse.buildSuccessfulResponse(null);
        }
    }

    public static AmrRestStation get(long id) {
        AmrRestStation amrRestStation = new AmrRestStation();
        AmrRestStationPo amrRestStationPo = amrRestStation.amrRestStationMapper.selectByPrimaryKey(id);
        // A missing station and a disabled one look the same to callers: a non-null instance whose
        // row is null.
        if (amrRestStationPo != null && amrRestStationPo.getEnable()) {
            amrRestStation.amrRestStationPo = amrRestStationPo;
        }
        return amrRestStation;
    }

    public static List<AmrRestStation> getAll() {

        AmrRestStation amrRestStation = new AmrRestStation();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("enable", 1);//0-休息站不可用,1-休息站可用
        List<AmrRestStationPo> amrRestStationPos = amrRestStation.amrRestStationMapper.selectByExample(filterExample);
        // Each enabled row gets its own instance so callers can resolve its vertices; the list is
        // empty when none are enabled.
        List<AmrRestStation> amrRestStations = new ArrayList<>(amrRestStationPos.size());
        amrRestStationPos.forEach(amrRestStationPo -> {
            AmrRestStation amrRestStation1 = new AmrRestStation();
            amrRestStation1.setAmrRestStationPo(amrRestStationPo);
            amrRestStations.add(amrRestStation1);
        });
        return amrRestStations;
    }

    /**
     * Returns vertices in the order of the codes and drops codes not found on the station's map,
     * e.g. codes A1,B2,C3 with B2 unknown give [A1, C3]. A disabled station gives an empty list,
     * which TimeRestJob skips.
     */
    public LinkedList<Vertex> parseRestVertex() {
        LinkedList<Vertex> vertices = new LinkedList<>();
        if(amrRestStationPo.getEnable()){
            TopologyMap topologyMap = graph.getTopologyMap(amrRestStationPo.getMapId());
            String[] split = amrRestStationPo.getRestVertexCodes().split(",");
            Stream.of(split).forEach(vertexCode->{
                Vertex vertex = topologyMap.getVertex(vertexCode);
                if(vertex != null){
                    vertices.addLast(vertex);
                }
            });
        }
        return vertices;
    }

    public long getMapId() {
        return amrRestStationPo.getMapId();
    }

    public AmrRestStationPo getAmrRestStationPo() {
        return amrRestStationPo;
    }

    public void setAmrRestStationPo(AmrRestStationPo amrRestStationPo) {
        this.amrRestStationPo = amrRestStationPo;
    }
}
