/*
 * AMR model registered under the name Robotic. Its reset call goes to the injected
 * RoboticAmrController, passing this AMR so the controller can look up its host.
 */
package com.raltafen.rcs.web.plugin.amrexpend.robotic.modelexpand;

import com.raltafen.rcs.core.base.annotations.AmrModel;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.web.plugin.amrexpend.robotic.taskexpand.RoboticAmrController;

@AmrModel(name = "Robotic")
public class RoboticAmr extends AbstractAmr {

    @DomainInject
    private RoboticAmrController roboticAmrController;

    /**
     * 机构复位, 执行前需要判断机构状态是否处于归零状态
     */
    public boolean actuatorReset(){
        return roboticAmrController.actuatorReset(this);
    }



}
