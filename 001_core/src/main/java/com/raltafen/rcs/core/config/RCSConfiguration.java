/*
 * Registers the default core collaborators as Spring beans: the brain, graph, fleet manager, AMR
 * chooser, traffic strategy, task splitter, route calculator, equipment traffic manager and task
 * push. Every factory method is guarded by @ConditionalOnMissingBean, so a bean of the same
 * declared type defined elsewhere in the context takes the place of the default here.
 * @EnableScheduling turns on @Scheduled processing for the whole application context.
 */
package com.raltafen.rcs.core.config;

import com.raltafen.rcs.core.brain.RCSBrain;
import com.raltafen.rcs.core.brain.chooser.AmrChooser;
import com.raltafen.rcs.core.brain.chooser.TimeAndRouteDistanceFactorAmrChooser;
import com.raltafen.rcs.core.equipment.DefaultEquipmentTrafficManager;
import com.raltafen.rcs.core.equipment.EquipmentTrafficManager;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.router.DijkstraRouteCalculator;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.task.push.DefaultTaskPush;
import com.raltafen.rcs.core.task.push.TaskPush;
import com.raltafen.rcs.core.task.splitter.DefaultFullTaskSplitter;
import com.raltafen.rcs.core.task.splitter.TaskSplitter;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.core.traffic.TrafficManager;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
public class RCSConfiguration {

	@Bean
	@ConditionalOnMissingBean
	public RCSBrain rcsBrain() {
		return new RCSBrain();
	}

	@Bean
	@ConditionalOnMissingBean
	public Graph graph() {
		return new Graph();
	}

	@Bean
	@ConditionalOnMissingBean
	public FleetManager fleetManager() {
		return new FleetManager();
	}

	/**
	 * Declared as the AmrChooser interface, so any other AmrChooser bean suppresses this default;
	 * the interface-typed beans below follow the same rule.
	 */
	@Bean
	@ConditionalOnMissingBean
	public AmrChooser amrChooser() {
		return new TimeAndRouteDistanceFactorAmrChooser();
	}

	/**
	 * The condition checks the declared return type ITrafficStrategy, not TrafficManager, so
	 * another ITrafficStrategy bean replaces this one.
	 */
	@Bean
	@ConditionalOnMissingBean
	public ITrafficStrategy iTrafficStrategy() {
		return new TrafficManager();
	}

	@Bean
	@ConditionalOnMissingBean
	public TaskSplitter taskSplitter() {
		return new DefaultFullTaskSplitter();
	}

	@Bean
	@ConditionalOnMissingBean
	public RouteCalculator routeCalculator() {
		return new DijkstraRouteCalculator();
	}

	@Bean
	@ConditionalOnMissingBean
	public EquipmentTrafficManager equipmentTrafficManager() {
		return new DefaultEquipmentTrafficManager();
	}

	@Bean
	@ConditionalOnMissingBean
	public TaskPush taskPush() {
		return new DefaultTaskPush();
	}

}
