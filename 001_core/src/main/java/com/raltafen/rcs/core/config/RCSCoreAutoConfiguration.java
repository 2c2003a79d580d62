/*
 * Runs once this bean's dependencies are injected and copies configuration into the public static
 * fields of ProgramConstant in two passes: first from Spring Environment properties, then from the
 * database through GlobalConfigManager. Because the database pass runs second, a field set in both
 * places ends with the database value.
 */
package com.raltafen.rcs.core.config;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.config.biz.GlobalConfigManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * 核心自动配置类，将在服务启动时被构造
 *
 */
@Configuration
@ComponentScan(basePackages = "com.raltafen.rcs.core")
public class RCSCoreAutoConfiguration implements InitializingBean {

	public static final Logger logger = LoggerFactory.getLogger(RCSCoreAutoConfiguration.class);

	@Resource
	private Environment environment;

	@Resource
	private GlobalConfigManager globalConfigManager;

	@Override
	public void afterPropertiesSet() throws IllegalAccessException {
		autowire();
		globalConfigManager.autoWireConfigFormSql();
	}

	/**
	 * 将配置文件中定义的值赋给 ProgramConstant 类中对应的属性，配置文件未定义或为空时保留默认值
	 */
	private void autowire() throws IllegalAccessException {
		// A field named A_KEY is paired with the field A, and the String held in A_KEY is the
		// property name; if A_KEY holds "a.b" and the environment has a.b=5 for an int field A,
		// then A becomes 5.
		Class<ProgramConstant> programConstantClass = ProgramConstant.class;
		Map<String, Field> map = new HashMap<>();
		Field[] fields = programConstantClass.getFields();
		for (Field constantField : fields) {
			String name = constantField.getName();
			if (name.endsWith("_KEY")) {
				// 如果是常量 key，那么查找与之匹配的属性
				for (Field otherField : fields) {
					String otherName = otherField.getName();
					if (name.equals(otherName + "_KEY")) {
						String key = (String) constantField.get(null);
						map.put(key, otherField);
					}
				}
			}
		}

		for (Map.Entry<String, Field> entry : map.entrySet()) {
			String key = entry.getKey();
			Field entryField = entry.getValue();
			String stringValue = environment.getProperty(key);
			// A missing or blank property leaves the field at its current value.
			if (stringValue == null || "".equals(stringValue.trim())) {
				continue;
			}
			try {
				GlobalConfigManager.setValue(entryField, stringValue);
				logger.info("load configuration [" + key + "] = " + stringValue);
			} catch (Exception ex) {
				// A failed conversion only logs, so the field keeps its value and the remaining
				// keys still load.
				logger.error("load configuration [" + key + "] fail, will use default value.", ex);
			}
		}
	}

}
