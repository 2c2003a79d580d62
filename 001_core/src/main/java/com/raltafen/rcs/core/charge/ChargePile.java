/*
 * Wraps one persisted charge pile row (ChargePilePo) and resolves it against the topology graph.
 * Static finders create a blank instance only to reach its @DomainInject mapper. An instance whose
 * row is null stands for "not found": isPresent tests this, and callers check it before calling
 * anything else. A pile's location is a vertex code on a map or, if the code is empty, a vertex
 * id. transform and the duplicate check in add both use that same precedence. Administration
 * methods report failure through BaseResponse instead of throwing.
 */
package com.raltafen.rcs.core.charge;

import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.charge.mapper.ChargePileMapper;
import com.raltafen.rcs.core.charge.model.ChargePilePo;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.graph.model.VertexPo;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 充电桩
 * <pre>
 * 充电桩业务对象
 * </pre>
 */
public class ChargePile extends AutoInjectDomain {
    /*================================================================================
	 Instance Properties
	================================================================================*/
    private ChargePilePo chargePilePo;
    @DomainInject
    private ChargePileMapper chargePileMapper;
    @DomainInject
    private Graph graph;
	/*================================================================================
	 Constructors
	================================================================================*/
    public ChargePile() {
    }

    public ChargePile(ChargePilePo chargePilePo) {
        this.chargePilePo = chargePilePo;
    }

    /**
     * 获取所有充电桩
     */
    public static List<ChargePile> getAll() {
        // This instance is never returned; an empty FilterExample selects every row.
        ChargePile chargePile = new ChargePile();
        FilterExample filterExample = new FilterExample();
        List<ChargePilePo> chargePilePos = chargePile.chargePileMapper.selectByExample(filterExample);
        return chargePilePos.stream().map(ChargePile::new).collect(Collectors.toList());
    }

    /**
     * 获取区域内的充电桩
     */
    public static List<ChargePile> get(Long areaId) {
        ChargePile chargePile = new ChargePile();
        Area area = Area.get(areaId);
        // An area without topology maps yields an empty list and no query runs.
        if (area.getTopologyMapPos() != null && area.getTopologyMapPos().size() > 0) {
            List<Object> collect = area.getTopologyMapPos().stream().map(TopologyMapPo::getId).collect(Collectors.toList());
            FilterExample filterExample = new FilterExample();
            FilterExample.Criteria criteria = filterExample.createCriteria();
            // Matches piles on any of the area's maps; for example, maps 3 and 5 give map_id IN
            // (3, 5).
            criteria.andFieldIn("map_id",collect);
            List<ChargePilePo> chargePilePos = chargePile.chargePileMapper.selectByExample(filterExample);
            return chargePilePos.stream().map(ChargePile::new).collect(Collectors.toList());
        } else {
            return Lists.newArrayList();
        }
    }

    /**
     * Returns a not-present instance when no row matches, and the first row when several share the
     * vertex.
     */
    public static ChargePile getByVertexId(Long vertexId) {
        ChargePile chargePile = new ChargePile();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("vertex_id", vertexId);
        List<ChargePilePo> chargePilePos = chargePile.chargePileMapper.selectByExample(filterExample);
        if (!CollectionUtils.isEmpty(chargePilePos)) {
            chargePile.chargePilePo = chargePilePos.get(0);
        }
        return chargePile;
    }

    /**
     * Scans every pile and resolves each vertex, so the cost grows with the number of piles. Piles
     * whose vertex no longer resolves are skipped. With no match the result is a not-present
     * instance, never null.
     */
    public static ChargePile getByVertexCode(Long mapId, String vertexCode) {
        List<ChargePile> chargePiles = getAll();
        for (ChargePile chargePile : chargePiles) {
            Vertex transform = chargePile.transform();
            if (transform.isPresent()) {
                VertexPo vertexPo = transform.getVertexPo();
                if (vertexPo.getMapId().equals(mapId) && vertexPo.getCode().equals(vertexCode)) {
                    return chargePile;
                }
            } else {
                continue;
            }
        }
        return new ChargePile();
    }

    /**
     * A null id skips the query and yields a not-present instance; an unknown id leaves the row as
     * whatever selectByPrimaryKey returns.
     */
    public static ChargePile getById(Long chargePileId) {
        ChargePile chargePile = new ChargePile();
        if (chargePileId != null) {
            chargePile.chargePilePo = chargePile.chargePileMapper.selectByPrimaryKey(chargePileId);
        }
        return chargePile;
    }

    /**
     * 添加充电桩
     */
    public static BaseResponse<Long> add(ChargePilePo chargePilePo) {
        ChargePile chargePile;
        // The duplicate check uses the same key transform uses: the vertex code when non-empty,
        // otherwise the vertex id.
        if (StringUtils.hasLength(chargePilePo.getVertexCode())) {
            chargePile = ChargePile.getByVertexCode(chargePilePo.getMapId(), chargePilePo.getVertexCode());
        } else {
            chargePile = getByVertexId(chargePilePo.getVertexId());
        }
        if (chargePile.isPresent()) {
            return BaseResponse.buildFailedResponse("此充电点已存在充电桩");
        }
        // New piles start enabled and unoccupied; an occupy value of 0 is what
        // ChargePileManager.occupy treats as free.
        chargePilePo.setEnable(true);
        chargePilePo.setOccupy(0L);
        // Uses the mapper of the lookup result. The response carries whatever id the insert leaves
        // in chargePilePo.
        chargePile.chargePileMapper.insert(chargePilePo);
        return BaseResponse.buildSuccessfulResponse(chargePilePo.getId());
    }

    /**
     * 删除充电桩
     */
    public BaseResponse<Long> delete() {
        if (!isPresent()) {
            return BaseResponse.buildFailedResponse("充电桩不存在");
        }
        // Deletion and model binding both require the pile to be disabled first.
        if (this.chargePilePo.getEnable()) {
            return BaseResponse.buildFailedResponse("请禁用此充电桩后重试");
        }
        Long id = this.chargePilePo.getId();
        chargePileMapper.deleteByPrimaryKey(id);
        return BaseResponse.buildSuccessfulResponse(id);
    }

    /**
     * 启用或禁用充电桩
     */
    public BaseResponse<Long> enable(boolean state) {
        if (!isPresent()) {
            return BaseResponse.buildFailedResponse("充电桩不存在");
        }
        // A loaded row has an id, so saveOrUpdate takes the update path here.
        this.chargePilePo.setEnable(state);
        this.saveOrUpdate();
        return BaseResponse.buildSuccessfulResponse(this.chargePilePo.getId());
    }

    /**
     * 绑定充电模型
     */
    public BaseResponse<Long> bindModel(Long modelId) {
        if (!isPresent()) {
            return BaseResponse.buildFailedResponse("充电桩不存在");
        }
        if (this.chargePilePo.getEnable()) {
            return BaseResponse.buildFailedResponse("请禁用此充电桩后重试");
        }
        this.chargePilePo.setChargeModelId(modelId);
        this.saveOrUpdate();
        return BaseResponse.buildSuccessfulResponse(this.chargePilePo.getId());
    }

    /**
     * A code is looked up in the map held by the injected graph, while an id goes through
     * Vertex.get. A null result becomes an empty Vertex, so callers test isPresent rather than
     * null.
     */
    public Vertex transform() {
        Vertex vertex;
        if (StringUtils.hasLength(chargePilePo.getVertexCode())) {
            vertex = graph.getTopologyMap(chargePilePo.getMapId()).getVertex(this.chargePilePo.getVertexCode());
        } else {
            vertex = Vertex.get(getChargePilePo().getVertexId());
        }
        return vertex == null ? new Vertex() : vertex;
    }

    public boolean isPresent() {
        return this.chargePilePo != null;
    }

    /**
     * The pile counts as enabled only while both its own flag and its topology map are enabled.
     */
    public boolean isEnable() {
        Long mapId = this.chargePilePo.getMapId();
        TopologyMap topologyMap = graph.getTopologyMap(mapId);
        return topologyMap.isEnable() && this.chargePilePo.getEnable();
    }

    public ChargePilePo getChargePilePo() {
        return chargePilePo;
    }

    public void setChargePilePo(ChargePilePo chargePilePo) {
        this.chargePilePo = chargePilePo;
    }

    /**
     * The id chooses update or insert. ChargePileManager.release sets taskChainId to null and
     * relies on this full-row update rather than a selective one.
     */
    public void saveOrUpdate() {
        if (this.chargePilePo.getId() != null) {
            chargePileMapper.updateByPrimaryKey(this.chargePilePo);
        } else {
            chargePileMapper.insert(this.chargePilePo);
        }
    }

    /**
     * 配置的充电点是否还存在
     */
    public boolean isVertexExists() {
        // Returns false once the configured vertex has been removed from the map or from storage.
        return this.transform().isPresent();
    }
}
