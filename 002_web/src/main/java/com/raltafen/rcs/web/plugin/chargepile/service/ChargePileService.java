/*
 * Handles listing and adding charge piles. selectChargePliePage turns the optional map, area and
 * model filters into one FilterExample. It returns an empty page early when a filter cannot match
 * anything, then fetches either every match or one page through PaginatorHelper bounds. add
 * rejects a pile whose name equals that of a pile already held by ChargePile, and otherwise
 * delegates to ChargePile.add.
 */
package com.raltafen.rcs.web.plugin.chargepile.service;

import com.github.pagehelper.PageRowBounds;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.charge.ChargePile;
import com.raltafen.rcs.core.charge.model.ChargePilePo;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.web.plugin.chargepile.mapper.custom.CustomChargePileMapper;
import com.raltafen.rcs.web.plugin.chargepile.model.param.SelectChargePileParam;
import com.raltafen.rcs.web.plugin.chargepile.model.vo.ChargePileVo;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ChargePileService {

    @Autowired
    private CustomChargePileMapper customChargePileMapper;

    public Page<ChargePileVo> selectChargePliePage(SelectChargePileParam pileParam) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();

        // The map and area filters both add conditions on charge_pile.map_id to the same criteria.
        if (pileParam.getMapId() != null) {
            criteria.andFieldEqualTo("charge_pile.map_id", pileParam.getMapId());
        }
        if (pileParam.getAreaId() != null) {
            Area area = Area.get(pileParam.getAreaId());
            // An area without topology maps would give an empty IN list, so an empty page is
            // returned without querying.
            if (area.getTopologyMapPos() == null || area.getTopologyMapPos().size() <= 0) {
                return new Page<>(0, Lists.newArrayList());
            }
            List<Object> collect = area.getTopologyMapPos().stream().map(TopologyMapPo::getId).collect(Collectors.toList());
            criteria.andFieldIn("charge_pile.map_id", collect);
        }
        // 充电桩型号
        if (pileParam.getChargeModelIds() != null) {
            // Null means no model filter, but an empty list means no model was selected, so the
            // result is empty rather than unfiltered.
            if (CollectionUtils.isEmpty(pileParam.getChargeModelIds())) {
                return new Page<>(0, Lists.newArrayList());
            }
            criteria.andFieldIn("charge_model_id", Lists.newArrayList(pileParam.getChargeModelIds()));
        }
        example.setOrderByClause("id DESC");
        Page<ChargePileVo> page;
        // If either paging value is zero, an unpaged query runs and the total is the list size;
        // for example, 37 matches give a Page with total 37 holding all 37 rows.
        if (pileParam.getPageSize() == 0 || pileParam.getCurrentPage() == 0) {
            List<ChargePileVo> chargePilePos = customChargePileMapper.selectChargePileList(example);
            page = new Page<>(chargePilePos.size(), chargePilePos);
        } else {
            PageParam pageParam = new PageParam();
            pageParam.setPageSize(pileParam.getPageSize());
            pageParam.setPageNum(pileParam.getCurrentPage());
            // The same bounds object feeds both the query and convertListToPage, so the page
            // matches the queried window.
            PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);

            List<ChargePileVo> chargePilePos = customChargePileMapper.selectChargePileListWithRowbounds(example, pageRowBounds);
            page = PaginatorHelper.convertListToPage(chargePilePos, pageRowBounds);
        }

        return page;
    }

    public BaseResponse add(ChargePilePo chargePilePo) {
        if (!saveChecked(chargePilePo)) {
            // A duplicate name returns a failure response and nothing is added.
            return BaseResponse.buildFailedResponse("充电桩名称重复");
        }
        return ChargePile.add(chargePilePo);
    }

    private boolean saveChecked(ChargePilePo chargePilePo) {
        // The new pile's name must be non-null because equals is called on it; existing piles with
        // a null name just don't match.
        List<ChargePilePo> list = ChargePile.getAll().stream()
                .map(ChargePile::getChargePilePo)
                .filter(po -> chargePilePo.getName().equals(po.getName()))
                .collect(Collectors.toList());
        // Names are compared exactly and case-sensitively, so "Pile A" and "pile a" count as
        // different names.
        return list.size() == 0;
    }
}
