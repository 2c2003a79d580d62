/*
 * Registers the arm behaviour under the key robotic-amr. Each getExpand call builds a new
 * RoboticAmrExpandHandler that shares the one injected controller.
 */
package com.raltafen.rcs.web.plugin.amrexpend.robotic.taskexpand;

import com.raltafen.rcs.core.task.expand.BeforeOverExpand;
import com.raltafen.rcs.core.task.expand.TaskBeforeOverExpand;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 机械臂车型任务结束前扩展
 */
@Component
public class RoboticAmrExpand implements TaskBeforeOverExpand {

    @Autowired
    private RoboticAmrController roboticAmrController;


    @Override
    public BeforeOverExpand getExpand() {
        return new RoboticAmrExpandHandler(roboticAmrController);
    }

    @Override
    public String getKey() {
        return "robotic-amr";
    }
}
