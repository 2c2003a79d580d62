/*
 * Wraps one persisted vertex record with runtime state: a busy-degree counter, a fake flag, an
 * optional create code and per-AMR info. The static lookups run queries through the injected
 * mapper and may return a Vertex whose record is null, which isPresent reports. The boolean checks
 * classify the vertex from the coordinates and type in its record.
 */
package com.raltafen.rcs.core.graph;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AtomicDouble;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.base.enums.VertexTypeEnum;
import com.raltafen.rcs.core.graph.mapper.VertexMapper;
import com.raltafen.rcs.core.graph.model.VertexPo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 顶点
 * 
 */
public class Vertex extends AutoInjectDomain implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Null after a lookup that found no single row; getId reads it without a check.
     */
    private VertexPo vertexPo;
    /**瞬时拥挤度*/
    private AtomicDouble busyDegree;
    /** 是否是隐藏的虚拟点位*/
    private boolean isFake;

    private String createCode;

    /**
     * Per-AMR runtime info keyed by AMR code, filled lazily by getAmrVertexInfo.
     */
    private final ConcurrentHashMap<String, AmrVertexInfo> amrVertexInfoMap = new ConcurrentHashMap<>(64);

    @DomainInject
    private VertexMapper vertexMapper;

    public Vertex() {

    }

    /**
     * The counter is stored as given, not copied, so every holder of the same AtomicDouble sees
     * inc and dec.
     */
    public Vertex(VertexPo vertexPo, AtomicDouble atomicDouble) {
        this.busyDegree = atomicDouble;
        this.vertexPo = vertexPo;
    }

    /**
     * Leaves busyDegree null, so inc and dec need setBusyDegree first.
     */
    public Vertex(VertexPo vertexPo) {
        this.vertexPo = vertexPo;
    }

    public static Vertex get(Long id) {
        Vertex vertex = new Vertex();
        // The mapper is read straight after construction, so injection must be done by then; a
        // missing row leaves the record null.
        vertex.vertexPo = vertex.vertexMapper.selectByPrimaryKey(id);
        return vertex;
    }

    public static List<VertexPo> getVertexListByMapIds(List<Long> mapIds) {
        Vertex vertex = new Vertex();
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // A null or empty list adds no condition, so the query returns every vertex in every map.
        if (!CollectionUtils.isEmpty(mapIds)) {
            criteria.andFieldIn("map_id", new ArrayList<>(mapIds));
        }
        List<VertexPo> vertexPos = vertex.vertexMapper.selectByExample(example);
        return vertexPos;
    }

    public static List<Vertex> getVertexListIds(List<Long> ids) {
        List<Vertex> list = Lists.newArrayList();
        // Null or empty ids skip the query and return an empty list; the vertices built here have
        // no busy-degree counter.
        if (!CollectionUtils.isEmpty(ids)) {
            Vertex vertex = new Vertex();
            FilterExample example = new FilterExample();
            FilterExample.Criteria criteria = example.createCriteria();
            criteria.andFieldIn("id", new ArrayList<>(ids));
            List<VertexPo> vertexPos = vertex.vertexMapper.selectByExample(example);
            vertexPos.forEach(po -> {
                Vertex v = new Vertex();
                v.setVertexPo(po);
                list.add(v);
            });
        }
        return list;
    }

    public static Vertex get(long mapId, String vertexCode) {
        Vertex vertex = new Vertex();
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("map_id", mapId)
                .andFieldEqualTo("code", vertexCode);
        List<VertexPo> vertexPos = vertex.vertexMapper.selectByExample(example);
        // Only a single match is kept; no match or several matches leave the record null.
        if (vertexPos.size() == 1) {
            vertex.vertexPo = vertexPos.get(0);
        }
        return vertex;
    }

    public Long getId() {
        return this.vertexPo.getId();
    }

    public VertexPo getVertexPo() {
        return vertexPo;
    }

    public void setVertexPo(VertexPo vertexPo) {
        this.vertexPo = vertexPo;
    }

    public AtomicDouble getBusyDegree() {
        return busyDegree;
    }

    public void setBusyDegree(AtomicDouble busyDegree) {
        this.busyDegree = busyDegree;
    }

    public double inc(double inc) {
        // Atomic add that returns the new value.
        return this.busyDegree.addAndGet(inc);
    }

    public double dec(double inc) {
        // Subtracts atomically; for example, 2.0 with dec(0.5) gives 1.5.
        return this.busyDegree.addAndGet(-inc);
    }

    public void setFake(boolean fake) {
        this.isFake = fake;
    }


    public boolean isPresent() {
        return this.vertexPo != null;
    }
    public boolean isFake() {
        return isFake;
    }

    public String getCreateCode() {
        // Falls back to the record's code until a create code is set.
        if (null == this.createCode) {
            return this.vertexPo.getCode();
        }
        return this.createCode;
    }

    public void setCreateCode(String createCode) {
        this.createCode = createCode;
    }

    /**
     * 是否是对接点位
     */
    public boolean isDocking() {
        // A docking vertex needs both docking coordinates present.
        return this.vertexPo != null && this.vertexPo.getDockingX() != null
                && this.vertexPo.getDockingY() != null;
    }

    /**
     * 是否是出货点
     */
    public boolean isOutbound() {
        // Needs both outbound coordinates with at least one of them non-zero: (0.0, 3.2) counts,
        // (0.0, 0.0) does not.
        return this.vertexPo != null && this.vertexPo.getOutboundX() != null
                && this.vertexPo.getOutboundY() != null
                && (this.vertexPo.getOutboundX() != 0.0 || this.vertexPo.getOutboundY() != 0.0);
    }

    /**
     * 是否是办公点 VertexTypeEnum
     */
    public boolean isWorkPoint() {
       // Compares the record's type to the WORK status.
       return this.vertexPo != null && this.vertexPo.getType().intValue() == VertexTypeEnum.WORK.getStatus();
    }

    @Override
    public String toString() {
        return "Vertex{" +
                "vertexPo=" + vertexPo +
                '}';
    }

    /**
     * 根据amr为维度的路点运行时信息
     * @param amrId amr的code
     * @return amr在路点的运行信息
     */
    public AmrVertexInfo getAmrVertexInfo(String amrId) {
        // computeIfAbsent creates one AmrVertexInfo per AMR code and returns the same instance
        // afterwards. A null code throws NullPointerException, since ConcurrentHashMap rejects
        // null keys. The info's own fields are plain and unsynchronized.
        return amrVertexInfoMap.computeIfAbsent(amrId, k -> new AmrVertexInfo());
    }

    /**
     * Mutable per-AMR angles and a shelf flag; the angles stay null and the flag false until set.
     */
    public static class AmrVertexInfo {
        private Double finalAngle;
        private Double rotateAngle;
        private Double shelfAngle;
        private boolean shelfAdjustable;
        private Double enterAngle;

        public Double getFinalAngle() {
            return finalAngle;
        }

        public void setFinalAngle(Double finalAngle) {
            this.finalAngle = finalAngle;
        }

        public Double getRotateAngle() {
            return rotateAngle;
        }

        public void setRotateAngle(Double rotateAngle) {
            this.rotateAngle = rotateAngle;
        }

        public Double getShelfAngle() {
            return shelfAngle;
        }

        public void setShelfAngle(Double shelfAngle) {
            this.shelfAngle = shelfAngle;
        }

        public boolean isShelfAdjustable() {
            return shelfAdjustable;
        }

        public void setShelfAdjustable(boolean shelfAdjustable) {
            this.shelfAdjustable = shelfAdjustable;
        }

        public Double getEnterAngle() {
            return enterAngle;
        }

        public void setEnterAngle(Double enterAngle) {
            this.enterAngle = enterAngle;
        }
    }
}
