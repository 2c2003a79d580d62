package com.raltafen.dba;

import com.raltafen.dba.repository.GenericRepository;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.Map;

import org.apache.ibatis.mapping.MappedStatement;
import org.springframework.core.GenericTypeResolver;
import org.springframework.util.ReflectionUtils;

import tk.mybatis.mapper.common.Mapper;
import tk.mybatis.mapper.mapperhelper.EntityHelper;
import tk.mybatis.mapper.mapperhelper.MapperHelper;
import tk.mybatis.mapper.mapperhelper.MapperTemplate;
import tk.mybatis.mapper.util.MsUtil;

/**
 * Part of the dba stand-in. tk.mybatis finds a mapper's row class only among the mapper's own
 * generic interfaces; a repository may also extend another repository (CustomPlanTaskMapper
 * extends PlanTaskMapper), so for such a mapper the row class is resolved along its interfaces.
 */
public class DBAMapperHelper extends MapperHelper {

	public DBAMapperHelper() {
		registerMapper(Mapper.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setSqlSource(MappedStatement ms, MapperTemplate mapperTemplate) {
		Class<?> mapperClass = MsUtil.getMapperClass(ms.getId());
		if (mapperTemplate != null && Arrays.stream(mapperClass.getGenericInterfaces()).noneMatch(ParameterizedType.class::isInstance)) {
			Class<?> entityClass = GenericTypeResolver.resolveTypeArgument(mapperClass, GenericRepository.class);
			EntityHelper.initEntityNameMap(entityClass, getConfig());
			Field entityClassMap = ReflectionUtils.findField(MapperTemplate.class, "entityClassMap");
			ReflectionUtils.makeAccessible(entityClassMap);
			((Map<String, Class<?>>) ReflectionUtils.getField(entityClassMap, mapperTemplate)).put(ms.getId(), entityClass);
		}
		super.setSqlSource(ms, mapperTemplate);
	}
}
