/*
 * Serves front-end display settings at GET /web/setting. It copies six properties from the
 * injected WebConfiguration bean into a new instance and returns that instance under the key
 * "data".
 */
package com.raltafen.rcs.web.plugin.map.controller;

import com.raltafen.rcs.web.common.Result;
import com.raltafen.rcs.web.plugin.map.config.WebConfiguration;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/web")
@CrossOrigin
public class WebSettingController {
    /**
     * Despite its name, this field holds the whole WebConfiguration bean, not only status
     * settings.
     */
    @Resource
    private WebConfiguration statusSettings;

    /**
     * 获取其它配置(前端配置)
     */
    @RequestMapping(value = "/setting", method = RequestMethod.GET)
    public Result getStatusOptions() {
        // Copying into a new object means only these six properties carry the bean's values; any
        // other property keeps whatever a new WebConfiguration holds.
        WebConfiguration configuration = new WebConfiguration();
        configuration.setMapLayers(statusSettings.getMapLayers());
        configuration.setRobotDetailStatus(statusSettings.getRobotDetailStatus());
        configuration.setRobotStatus(statusSettings.getRobotStatus());
        configuration.setTaskStatus(statusSettings.getTaskStatus());
        configuration.setTaskState(statusSettings.getTaskState());
        configuration.setOrderPriority(statusSettings.getOrderPriority());
        return Result.success("data", configuration);
    }

}
