/*
 * Holds lists bound by Spring Boot from the configuration properties under the "web" prefix: map
 * layers, robot status, robot detail status, task status, task state and order priority. Each list
 * is filled through its setter at startup and read through its getter. A list with no matching
 * properties stays null.
 */
package com.raltafen.rcs.web.plugin.map.config;

import com.raltafen.rcs.web.plugin.map.model.MapLayers;
import com.raltafen.rcs.web.plugin.map.model.OrderPriority;
import com.raltafen.rcs.web.plugin.map.model.RobotDetailStatus;
import com.raltafen.rcs.web.plugin.map.model.RobotStatus;
import com.raltafen.rcs.web.plugin.map.model.TaskState;
import com.raltafen.rcs.web.plugin.map.model.TaskStatus;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix="web")
public class WebConfiguration {


    /**
     * Each field binds to the property named after it under the prefix, for example web.map-layers
     * or web.robot-status, with list items given as indexed entries such as web.map-layers[0].
     */
    private List<MapLayers> mapLayers;
    private List<RobotStatus> robotStatus;
    private List<RobotDetailStatus> robotDetailStatus;
    private List<TaskStatus> taskStatus;
    private List<TaskState> taskState;
    private List<OrderPriority> orderPriority;
    public List<MapLayers> getMapLayers() {
        return mapLayers;
    }
    public void setMapLayers(List<MapLayers> mapLayers) {
        this.mapLayers = mapLayers;
    }
    public List<RobotStatus> getRobotStatus() {
        return robotStatus;
    }
    public void setRobotStatus(List<RobotStatus> robotStatus) {
        this.robotStatus = robotStatus;
    }
    public List<RobotDetailStatus> getRobotDetailStatus() {
        return robotDetailStatus;
    }
    public void setRobotDetailStatus(List<RobotDetailStatus> robotDetailStatus) {
        this.robotDetailStatus = robotDetailStatus;
    }
    public List<TaskStatus> getTaskStatus() {
        return taskStatus;
    }
    public void setTaskStatus(List<TaskStatus> taskStatus) {
        this.taskStatus = taskStatus;
    }

    public List<TaskState> getTaskState() {
        return taskState;
    }
    public void setTaskState(List<TaskState> taskState) {
        this.taskState = taskState;
    }

    public List<OrderPriority> getOrderPriority() {
        return orderPriority;
    }
    public void setOrderPriority(List<OrderPriority> orderPriority) {
        this.orderPriority = orderPriority;
    }
}
