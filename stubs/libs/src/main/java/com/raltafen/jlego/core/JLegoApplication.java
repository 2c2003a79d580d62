package com.raltafen.jlego.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Stand-in for the JLego host program: finds the plug-ins listed under
 * META-INF/services/com.raltafen.jlego.core.JLegoPlugin, starts Spring Boot with them as sources
 * and then calls each plug-in's build(context) in getOrder() order.
 */
@SpringBootApplication
public class JLegoApplication {

	private static final Logger logger = LoggerFactory.getLogger(JLegoApplication.class);

	public static void main(String[] args) {
		run(args);
	}

	public static ConfigurableApplicationContext run(String... args) {
		List<JLegoPlugin> plugins = new ArrayList<>();
		ServiceLoader.load(JLegoPlugin.class).forEach(plugins::add);
		plugins.sort(Comparator.comparingInt(JLegoPlugin::getOrder));
		List<Class<?>> sources = new ArrayList<>();
		sources.add(JLegoApplication.class);
		plugins.forEach(plugin -> sources.add(plugin.getClass()));
		ConfigurableApplicationContext context = SpringApplication.run(sources.toArray(new Class<?>[0]), args);
		for (JLegoPlugin plugin : plugins) {
			logger.info("build plugin [{}] of type {}", plugin.getName(), plugin.getType());
			plugin.build(context);
		}
		return context;
	}
}
