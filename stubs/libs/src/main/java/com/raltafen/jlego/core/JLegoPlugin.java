package com.raltafen.jlego.core;

import org.springframework.context.ApplicationContext;

/**
 * Stand-in for the JLego host's plug-in contract: the members the RCS plug-ins implement.
 * The host ({@link JLegoApplication}) finds plug-ins through java.util.ServiceLoader.
 */
public interface JLegoPlugin {

	int getOrder();

	String getName();

	void build(ApplicationContext applicationContext);

	JLegoPluginType getType();
}
