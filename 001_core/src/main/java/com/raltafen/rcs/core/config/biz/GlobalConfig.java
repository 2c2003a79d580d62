/*
 * Wraps one row of the global configuration table and offers static helpers that read and write
 * that table through GlobalConfigMapper. Each helper builds a throwaway GlobalConfig only to reach
 * its @DomainInject mapper, then queries by the key column or by primary key.
 */
package com.raltafen.rcs.core.config.biz;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.config.mapper.GlobalConfigMapper;
import com.raltafen.rcs.core.config.model.GlobalConfigPo;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

/**
 * 全局配置表领域类（用于操作数据库）
 * 
 */
public class GlobalConfig extends AutoInjectDomain {

	private GlobalConfigPo globalConfigPo;

	@DomainInject
	private GlobalConfigMapper globalConfigMapper;

	public GlobalConfig() {
		
	}

	/**
	 * 根据配置key更新
	 * @param globalConfigPo
	 * @return
	 */
	public static boolean updateByKey(GlobalConfigPo globalConfigPo) {
		GlobalConfig globalConfig = new GlobalConfig();
		FilterExample filterExample = new FilterExample();
		// The column name is backtick-quoted because key is a reserved word in MySQL.
		filterExample.createCriteria().andFieldEqualTo("`key`", globalConfigPo.getKey());
		int i = globalConfig.globalConfigMapper.updateByExample(globalConfigPo, filterExample);
		// True only when exactly one row changed; no match or a duplicated key gives false.
		return i == 1;
	}
	
	public GlobalConfigPo getGlobalConfigPo() {
		return globalConfigPo;
	}

	public void setGlobalConfigPo(GlobalConfigPo globalConfigPo) {
		this.globalConfigPo = globalConfigPo;
	}

	public GlobalConfig(GlobalConfigPo globalConfigPo) {
		this.globalConfigPo = globalConfigPo;
	}

	/**
	 *全局配置表查询全部数据
	 * @return
	 */
	public static List<GlobalConfig> getAll() {
		GlobalConfig globalConfig = new GlobalConfig();
		List<GlobalConfigPo> globalConfigPos = globalConfig.globalConfigMapper.selectByExample(new FilterExample());
		// Each returned row is wrapped in its own GlobalConfig through the one-argument
		// constructor.
		return globalConfigPos.stream().map(GlobalConfig::new).collect(Collectors.toList());
	}

	/**
	 * 配置表根据key查询数据
	 * @param key
	 * @return
	 */
	public static GlobalConfig getByGlobalConfigkey(String key) {
		GlobalConfig globalConfig = new GlobalConfig();
		FilterExample filterExample = new FilterExample();
		filterExample.createCriteria().andFieldEqualTo("`key`", key);
		List<GlobalConfigPo> globalConfigPos = globalConfig.globalConfigMapper.selectByExample(filterExample);
		// With no match the returned object holds a null GlobalConfigPo, which callers treat as
		// not found; with several matches only the first row is kept.
		if (!CollectionUtils.isEmpty(globalConfigPos)) {
			globalConfig.setGlobalConfigPo(globalConfigPos.get(0));
		}
		return globalConfig;
	}
	
	
	/**
	 * 全局配置表新增或修改
	 * @param globalConfigPo
	 * @return
	 */
	public static boolean addOrUpdate(GlobalConfigPo globalConfigPo) {
		GlobalConfig globalConfig = new GlobalConfig();
		// A null id means a new row and it is inserted; otherwise the row with that id is
		// overwritten. The result is true whenever the mapper call does not throw.
		if (globalConfigPo.getId() == null) {
			globalConfig.globalConfigMapper.insert(globalConfigPo);
		} else {
			globalConfig.globalConfigMapper.updateByPrimaryKey(globalConfigPo);
		}
		return true;
	}
	

}
