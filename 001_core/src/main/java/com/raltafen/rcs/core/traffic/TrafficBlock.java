/*
 * Wraps one stored traffic block row and offers static helpers that read, insert and delete such
 * rows through the mapper field. A block counts only when its blockVertex text is non-empty, and
 * parseBlockVertexes reads that text as a JSON array of vertex ids. Each static helper makes an
 * instance only to reach its mapper.
 */
package com.raltafen.rcs.core.traffic;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.traffic.mapper.TrafficBlockMapper;
import com.raltafen.rcs.core.traffic.model.TrafficBlockPo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class TrafficBlock extends AutoInjectDomain {

	private TrafficBlockPo trafficBlockPo;

	@DomainInject
	private TrafficBlockMapper trafficBlockMapper;

	private Logger log = LoggerFactory.getLogger(getClass());

	public TrafficBlockPo getTrafficBlockPo() {
		return trafficBlockPo;
	}

	public void setTrafficBlockPo(TrafficBlockPo trafficBlockPo) {
		this.trafficBlockPo = trafficBlockPo;
	}

	public boolean isEffective() {
		return trafficBlockPo != null && StringUtils.hasLength(trafficBlockPo.getBlockVertex());
	}

	/**
	 * Returns null both for an unusable block and for text that is not a JSON array of numbers, so
	 * the result does not say which case happened.
	 */
	public List<Long> parseBlockVertexes() {
		if (!isEffective()) {
			return null;
		}
		try {
			String vertexStr = trafficBlockPo.getBlockVertex();
			return JSONArray.parseArray(vertexStr, Long.class);
		} catch (Exception e) {
			log.info("parse block {} vertexs error {}", trafficBlockPo, e);
			return null;
		}
	}

	public static List<TrafficBlock> selectAll() {
		List<TrafficBlock> trafficBlocks = Lists.newArrayList();
		TrafficBlock trafficBlock = new TrafficBlock();
		// An empty FilterExample puts no condition on the query, so this reads every block row.
		List<TrafficBlockPo> blocks = trafficBlock.trafficBlockMapper.selectByExample(new FilterExample());
		for (TrafficBlockPo block : blocks) {
			// Each row gets a new wrapper holding its own row object.
			trafficBlock = new TrafficBlock();
			trafficBlock.trafficBlockPo = block;
			trafficBlocks.add(trafficBlock);
		}
		return trafficBlocks;
	}

	public static boolean batchAdd(List<TrafficBlockPo> trafficBlockPoList) {
		TrafficBlock trafficBlock = new TrafficBlock();
		trafficBlock.trafficBlockMapper.batchInsert(trafficBlockPoList);
		// Returns true whatever the insert does, so the result carries no outcome.
		return true;
	}

	public static boolean deleteByArea(Long areaId) {
		TrafficBlock trafficBlock = new TrafficBlock();
		FilterExample example = new FilterExample();
		// Deletes every block row whose area_id column equals the given area.
		example.createCriteria().andFieldEqualTo("area_id", areaId);
		trafficBlock.trafficBlockMapper.deleteByExample(example);
		return true;
	}

}
