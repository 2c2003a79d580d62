/*
 * A domain object around one special vertex record, with an injected mapper for storage and a
 * service whose cache is refreshed after each successful write. save and update refuse a record
 * whose vertex code is already used by another row, and update also refuses a row whose stored
 * status is 1. The list methods build filter criteria only from the non-null fields of a sample
 * record.
 */
package com.raltafen.rcs.core.graph;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.graph.mapper.SpecialVertexMapper;
import com.raltafen.rcs.core.graph.model.SpecialVertexPo;
import com.raltafen.rcs.core.graph.service.SpecialVertexService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpecialVertex extends AutoInjectDomain {
    public final Logger logger = LoggerFactory.getLogger(SpecialVertex.class);

    private SpecialVertexPo specialVertexPo;

    @DomainInject
    private SpecialVertexMapper specialVertexMapper;
    @DomainInject
    private SpecialVertexService specialVertexService;

    public SpecialVertex(SpecialVertexPo specialVertexPo) {
        this.specialVertexPo = specialVertexPo;
    }

    public SpecialVertex() {
    }

    /**
     * Refreshes the cache and returns true whether or not a row was deleted.
     */
    public static boolean delete(long id) {
        SpecialVertex specialVertex = new SpecialVertex();
        specialVertex.specialVertexMapper.deleteByPrimaryKey(id);
        specialVertex.specialVertexService.updateCacheSpecialVertex();
        return true;
    }

    public BaseResponse save() {
        // Checked before the insert; on a match the message goes back as a failed response and
        // nothing is written.
        if (beRepeatedName()) {
            return BaseResponse.buildFailedResponse("避让点不可重复配置!");
        }
        // Only non-null fields are inserted, and the cache is refreshed only when a row was added.
        boolean add = specialVertexMapper.insertSelective(specialVertexPo) > 0;
        if (add) {
            this.specialVertexService.updateCacheSpecialVertex();
        }
        return add ? BaseResponse.buildSuccessfulResponse(null) : BaseResponse.buildFailedResponse();
    }

    public BaseResponse update() {
        // The stored row, not the incoming record, decides the status check, so a status change in
        // the request does not get past it.
        SpecialVertexPo _specialVertexPo = specialVertexMapper.selectByPrimaryKey(specialVertexPo.getId());
        if (_specialVertexPo == null) {
            return BaseResponse.buildFailedResponse();
        }
        if (_specialVertexPo.getStatus() == 1) {
            return BaseResponse.buildFailedResponse("避让点占用中不可编辑!");
        }
        if (beRepeatedName()) {
            return BaseResponse.buildFailedResponse("避让点不可重复配置!");
        }
        boolean update = specialVertexMapper.updateByPrimaryKeySelective(specialVertexPo) > 0;
        if (update) {
            this.specialVertexService.updateCacheSpecialVertex();
        }
        return update ? BaseResponse.buildSuccessfulResponse(null) : BaseResponse.buildFailedResponse();
    }

    public List<SpecialVertexPo> getApplySpecialVertexPoList(long mapId, int specialType) {
        SpecialVertexPo _specialVertexPo = new SpecialVertexPo();
        _specialVertexPo.setMapId(mapId);
        _specialVertexPo.setType(specialType);
        return getSpecialVertexPoList(_specialVertexPo);
    }

    public List<SpecialVertexPo> getSpecialVertexPoList(SpecialVertexPo _specialVertexPo) {
        if (_specialVertexPo == null) {
            // A null sample passes a null example to the mapper rather than an empty filter.
            return specialVertexMapper.selectByExample(null);
        }

        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria = filterExample.createCriteria();
        if (_specialVertexPo.getMapId() != null) {
            criteria.andFieldEqualTo("map_id", _specialVertexPo.getMapId());
        }
        if (_specialVertexPo.getVertexCode() != null) {
            // Substring match: code "A1" becomes "%A1%", which also matches "A12" or "BA1".
            criteria.andFieldLike("vertex_code", "%" + _specialVertexPo.getVertexCode() + "%");
        }
        if (_specialVertexPo.getType() != null) {
            criteria.andFieldEqualTo("type", _specialVertexPo.getType());
        }
        if (_specialVertexPo.getStatus() != null) {
            criteria.andFieldEqualTo("status", _specialVertexPo.getStatus());
        }

        return specialVertexMapper.selectByExample(filterExample);
    }

    public boolean beRepeatedName() {
        FilterExample filterExample = new FilterExample();
        // Compares the vertex code across all maps and types, since no map or type criterion is
        // added.
        FilterExample.Criteria criteria = filterExample.createCriteria().andFieldEqualTo("vertex_code", specialVertexPo.getVertexCode());
        // On update the record's own row is excluded, so saving it with an unchanged code does not
        // count as a duplicate.
        if (specialVertexPo.getId() != null) {
            criteria.andFieldNotEqualTo("id", specialVertexPo.getId());
        }
        return specialVertexMapper.selectByExample(filterExample).size() > 0;
    }

    public SpecialVertexPo getSpecialVertexPo() {
        return specialVertexPo;
    }

    public void setSpecialVertexPo(SpecialVertexPo specialVertexPo) {
        this.specialVertexPo = specialVertexPo;
    }
}
