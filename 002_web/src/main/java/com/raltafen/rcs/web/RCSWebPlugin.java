/*
 * Registers the web module as a plugin of type WEB with order 1 under a fixed name. Its
 * annotations make Spring scan this package and its subpackages for components and import
 * DBAConfiguration.
 */
package com.raltafen.rcs.web;

import com.raltafen.dba.DBAConfiguration;
import com.raltafen.jlego.core.JLegoPlugin;
import com.raltafen.jlego.core.JLegoPluginType;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;

/**
 * RCS WEB模块插件
 *
 */
@ComponentScan
@Import({ DBAConfiguration.class })
public class RCSWebPlugin implements JLegoPlugin {

	@Override
	public int getOrder() {
		return 1;
	}

	@Override
	public String getName() {
		return "rcs.web.plugin";
	}

	// The ApplicationContext is left untouched here; all setup comes from the class annotations.
	@Override
	public void build(ApplicationContext applicationContext) {

	}

	@Override
	public JLegoPluginType getType() {
		return JLegoPluginType.WEB;
	}
}
