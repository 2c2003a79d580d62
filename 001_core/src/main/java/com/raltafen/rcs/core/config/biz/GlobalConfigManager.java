/*
 * Keeps the public static fields of ProgramConstant in step with the global configuration table.
 * At startup autoWireConfigFormSql pushes each stored non-empty value into the field of the same
 * name. At runtime addConfigValue and updateConfigValue set the field through assignment first and
 * only then write the row, while selectAll reports rows whose empty values are filled from the
 * live field. Conversions go through setValue, which RCSCoreAutoConfiguration also uses for its
 * properties pass.
 */
package com.raltafen.rcs.core.config.biz;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.config.model.GlobalConfigPo;
import com.raltafen.rcs.core.router.BuildGraph;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 全局配置管理器：将数据库全局配置表中的值赋给 ProgramConstant 类中对应的属性，
 * 未定义或为空时保留默认值。
 */
@Component
public class GlobalConfigManager {

	private final static Logger log = LoggerFactory.getLogger(GlobalConfigManager.class);

	@Resource
	private BuildGraph buildGraph;

	/**
	 * 自动装配sql全局配置参数
	 */
	public void autoWireConfigFormSql() {
		log.info("GlobalConfigManager---write globalconfig----start");
		List<GlobalConfig> all = GlobalConfig.getAll();
		// With no rows nothing changes and every field keeps its default.
		if (all == null || all.size() < 1) {
			log.warn("no find globalconfig data");
			return;
		}
		Class<ProgramConstant> programConstantClass = ProgramConstant.class;
		Field[] fields = programConstantClass.getFields();
		for (Field field : fields) {
			try {

				field.setAccessible(true);

				// Fields form the outer loop and rows the inner one, so if several rows share a
				// name the last non-empty one wins.
				for (GlobalConfig globalConfig : all) {
					if (globalConfig.getGlobalConfigPo() != null
							&& StringUtils.hasLength(globalConfig.getGlobalConfigPo().getKey())) {
						// A row with an empty value never overrides anything; when it names this
						// field, the kept default is logged instead.
						if (!StringUtils.hasLength(globalConfig.getGlobalConfigPo().getValue())) {
							if (field.getName().equals(globalConfig.getGlobalConfigPo().getKey())) {
								String value = field.get(null).toString();
								log.warn("set ProgramConstant value fail . this default value is ={},key={}", value,
										field.getName());
							}
							continue;
						}
						if (globalConfig.getGlobalConfigPo().getKey().equals(field.getName())) {
							String stringValue = globalConfig.getGlobalConfigPo().getValue();
							setValue(field, stringValue);
							log.info("set ProgramConstant success key={},value={}", field.getName(), stringValue);
						}
					}
				}

			} catch (Exception exception) {
				// A conversion failure stops only this field's remaining rows, and the loop moves
				// on to the next field.
				log.error("globalconfigmanager set field exception  field={}", field, exception);
			}

		}
	}

	/**
	 * 映射属性到字段
	 * 
	 * @param field
	 * @param stringValue
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public static void setValue(Field field, String stringValue) throws IllegalAccessException, IllegalArgumentException {

		// The field type picks the parser: for an int field "12" becomes 12 and "abc" throws
		// NumberFormatException, while a boolean is true only for "true" in any case. Fields of
		// any other type are left unchanged with no error.
		if (field.getType() == boolean.class || field.getType() == Boolean.class) {
			boolean value = Boolean.parseBoolean(stringValue);
			field.set(null, value);
		}
		if (field.getType() == int.class || field.getType() == Integer.class) {
			int value = Integer.parseInt(stringValue);
			field.set(null, value);
		}
		if (field.getType() == double.class || field.getType() == Double.class) {
			double value = Double.parseDouble(stringValue);
			field.set(null, value);
		}

		if (field.getType() == long.class || field.getType() == Long.class) {
			long value = Long.parseLong(stringValue);
			field.set(null, value);
		}
		if (field.getType() == String.class) {
			field.set(null, stringValue);
		}
	}

	/**
	 * 添加全局配置参数
	 * 
	 * @param globalConfigPo
	 * @return
	 */
	public BaseResponse addConfigValue(GlobalConfigPo globalConfigPo) {
		if (globalConfigPo == null || !StringUtils.hasLength(globalConfigPo.getKey())) {
			log.error("addConfigValue is null or key == null");
			return BaseResponse.buildFailedResponse("参数错误");
		}

		GlobalConfig globalConfig = GlobalConfig.getByGlobalConfigkey(globalConfigPo.getKey());
		// An existing row with this key blocks the add; changes go through updateConfigValue.
		if (globalConfig.getGlobalConfigPo() != null) {
			return BaseResponse.buildFailedResponse("key已经存在");
		}
		try {
			// The key is found and the value converted before the row is saved, so an unknown key
			// or an unconvertible value stores nothing.
			assignment(globalConfigPo);
		} catch (Exception e) {
			log.error("add globalConfig err key is error or value error");
			return BaseResponse.buildFailedResponse("没有这个Key或者value类型错误");
		}
		if (!GlobalConfig.addOrUpdate(globalConfigPo)) {
			return BaseResponse.buildFailedResponse("新增失败");
		}
		return BaseResponse.buildSuccessfulResponse("新增成功");
	}

	/**
	 * 根据全局配置 Po 对象为程序常量赋值。
	 *
	 * @param globalConfigPo 全局配置 Po 对象，包含要赋值的键值对。
	 * @throws Exception 如果找不到对应的程序常量或无法访问该变量，则抛出异常。
	 */
	private void assignment(GlobalConfigPo globalConfigPo) throws Exception {
		Class<ProgramConstant> programConstantClass = ProgramConstant.class;
		// getField finds only public fields, so an unknown or non-public name throws
		// NoSuchFieldException, which callers turn into a failed response.
		Field field = programConstantClass.getField(globalConfigPo.getKey());
		field.setAccessible(true);
		String stringValue = globalConfigPo.getValue();
		setValue(field, stringValue);
		// The graph is rebuilt only for this key, and only after the new value is set, so the
		// rebuild sees it.
		if("OPEN_PATH_WIDTH_CHECK".equals(globalConfigPo.getKey())){
			buildGraph.updateGraph();
		}
		
	}

	/**
	 * 查询全部全局配置，值为空时填入程序常量的当前值
	 * @return
	 */
	public List<GlobalConfigPo> selectAll() {
		List<GlobalConfig> all = GlobalConfig.getAll();
		Class<ProgramConstant> programConstantClass = ProgramConstant.class;
		List<GlobalConfigPo> globalConfigPos = all.stream().map(globalConfig -> {
			GlobalConfigPo globalConfigPo = globalConfig.getGlobalConfigPo();
			// Only rows with an empty value are filled, and only in the returned objects; the
			// stored row stays empty, so startup keeps the default.
			if (globalConfigPo != null && !StringUtils.hasLength(globalConfigPo.getValue())) {
				try {
					// 获取配置的string值
					String value = programConstantClass.getField(globalConfigPo.getKey()).get(null).toString();
					globalConfigPo.setValue(value);
				} catch (Exception ex) {
					// A key without a matching public static field leaves the value empty and is
					// only logged.
					log.error(
							"sql`s global_config key is exist but Programconstant`s field not exist  or field no use static");
				}

			}
			return globalConfigPo;
		}).collect(Collectors.toList());

		return globalConfigPos;
	}

	/**
	 * 更新全局配置
	 * @param globalConfigPo
	 * @return
	 */
	public BaseResponse updateConfigValue(GlobalConfigPo globalConfigPo) {
		// 获取该 key 的全局配置数据
		GlobalConfig byGlobalConfigkey = GlobalConfig.getByGlobalConfigkey(globalConfigPo.getKey());

		if (byGlobalConfigkey.getGlobalConfigPo() == null) {
			return BaseResponse.buildFailedResponse("key不存在");
		}
		// The stored row takes the new value and update time, while assignment below works from
		// the request's own key and value.
		byGlobalConfigkey.getGlobalConfigPo().setValue(globalConfigPo.getValue());
		byGlobalConfigkey.getGlobalConfigPo().setUpdateTime(new Date());
		// The constant is set before the value is stored, so a value that fails to convert is not
		// saved.
		try {
			assignment(globalConfigPo);
		} catch (Exception e) {
			log.error("edit globalConfig err  value error");
			return BaseResponse.buildFailedResponse("value没有定义或者value类型错误");
		}
		GlobalConfig.updateByKey(byGlobalConfigkey.getGlobalConfigPo());
		return BaseResponse.buildSuccessfulResponse("编辑成功");
	}

}
