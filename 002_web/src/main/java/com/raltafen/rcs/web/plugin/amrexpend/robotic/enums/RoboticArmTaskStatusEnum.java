/*
 * Arm task states; controller treats status at FINISHED's ordinal or above as done.
 */
package com.raltafen.rcs.web.plugin.amrexpend.robotic.enums;

public enum RoboticArmTaskStatusEnum {

    UN_FINISH,

    FINISHED,

    ERROR,
}
