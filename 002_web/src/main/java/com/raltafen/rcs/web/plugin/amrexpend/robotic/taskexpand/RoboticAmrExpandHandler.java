/*
 * Runs before a task ends on an arm AMR. It reads the arm task type and count from the task's
 * expand values, then polls RoboticAmrController with the task's id.
 */
package com.raltafen.rcs.web.plugin.amrexpend.robotic.taskexpand;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.expand.BeforeOverExpand;
import com.raltafen.rcs.web.plugin.amrexpend.robotic.enums.RoboticArmTaskTypeEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class RoboticAmrExpandHandler implements BeforeOverExpand {

    private static final Logger log = LoggerFactory.getLogger(RoboticAmrExpandHandler.class);

    public static final String ROBOTIC_TASK_TYPE_KEY = "robotic-arm";
    public static final String ROBOTIC_TASK_COUNT_KEY = "robotic-arm-count";

    private RoboticAmrController roboticAmrController;

    public RoboticAmrExpandHandler(RoboticAmrController roboticAmrController) {
        this.roboticAmrController = roboticAmrController;
    }

    @Override
    public boolean expand(AbstractAmr amr, Task task) {
        // The expand value is cast to String, so a stored value of another type throws
        // ClassCastException.
        String taskTpye = (String) task.getExpandValue(ROBOTIC_TASK_TYPE_KEY);

        RoboticArmTaskTypeEnum typeEnum = RoboticArmTaskTypeEnum.exchange(taskTpye);
        // An absent or unknown type code returns false without contacting the arm.
        if (typeEnum == null) {
            log.info("机械臂任务类型不匹配 taskTpye {}", taskTpye);

            return false;
        }
        String taskCount = (String) task.getExpandValue(ROBOTIC_TASK_COUNT_KEY);
        // A missing or empty count means 1, and a non-numeric count makes Integer.valueOf throw
        // NumberFormatException.
        int count = StringUtils.hasLength(taskCount) ? Integer.valueOf(taskCount) : 1;
        // The call that first writes the task to the arm also returns false from the controller,
        // so this method returns true then as well.
        if (roboticAmrController.controlCatchOrPlace(amr, task.getTaskPo().getId(), count, typeEnum)) {
            //机械臂动作已完成
            return false;
        }
        //机械臂动作未完成
        return true;
    }


}
