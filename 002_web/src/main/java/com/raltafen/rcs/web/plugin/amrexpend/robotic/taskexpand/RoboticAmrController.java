/*
 * Drives an arm AMR over Modbus TCP, using the host and port from RoboticAmrHostProvider.
 * controlCatchOrPlace works as a poll: a call that finds a different code at address 0 writes this
 * task there. A call that finds this task's code reads its status instead, and returns true once
 * that status shows finished. actuatorReset checks a flag before work is sent, and it writes to
 * the address where the status poll starts reading.
 */
package com.raltafen.rcs.web.plugin.amrexpend.robotic.taskexpand;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.web.plugin.amrexpend.robotic.enums.RoboticArmTaskStatusEnum;
import com.raltafen.rcs.web.plugin.amrexpend.robotic.enums.RoboticArmTaskTypeEnum;
import com.raltafen.rcs.web.plugin.amrexpend.robotic.modelexpand.RoboticAmr;
import com.raltafen.rcs.web.plugin.amrexpend.robotic.modelexpand.RoboticAmrHostProvider;
import com.raltafen.rcs.web.plugin.equipment.protocol.modbus.ModbusTCPUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RoboticAmrController {

    @Autowired
    private RoboticAmrHostProvider roboticAmrHostProvider;

    private static final Logger log = LoggerFactory.getLogger(RoboticAmr.class);

    public boolean controlCatchOrPlace(AbstractAmr amr, long taskId, int taskCount, RoboticArmTaskTypeEnum typeEnum) {
        String ip = roboticAmrHostProvider.getRoboticAmrHost(amr);
        int port = roboticAmrHostProvider.getRoboticAmrPort(amr);
        int readTaskCode = ModbusTCPUtils.readOneAddr(ip, port, 0);
        int taskCode = paserTaskId(taskId);
        int taskType = Integer.valueOf(typeEnum.getCode()).intValue();
        // For example, task id 32771 gives code 3. If address 0 already holds 3, the task was
        // written before, so only its status is read.
        if (readTaskCode == taskCode) {
            //返回机械臂任务状态
            int[] ints = ModbusTCPUtils.readMultiAddrInt(ip, port, 10, 2);
            // The two values read from address 10 onward must be this task's code and a status of
            // at least FINISHED's ordinal, 1; ERROR's ordinal, 2, also passes.
            if ((ints != null) && (ints[0] == taskCode) && (ints[1] >= RoboticArmTaskStatusEnum.FINISHED.ordinal())) {
                log.info("结束任务task {} , task type {} , taskCount {}", taskId, taskType, taskCount);
                return true;
            }

        } else {
            // Writes code, type and count from address 0 onward and falls through to return false,
            // so the task only counts as finished on a later poll.
            ModbusTCPUtils.writeMultiAddrs(ip, port, 0, new int[]{taskCode, taskType, taskCount});
            log.info("下发任务task {} , task type {} , taskCount {}", taskId, taskType, taskCount);
        }

        return false;
    }


    /**
     * @return false: 不可下发(未归零), true: 可下发
     */
    public boolean actuatorReset(AbstractAmr amr) {
        String ip = roboticAmrHostProvider.getRoboticAmrHost(amr);
        int port = roboticAmrHostProvider.getRoboticAmrPort(amr);
        int readReset = ModbusTCPUtils.readOneAddr(ip, port, 19);
        // Only a value of 1 at address 19 allows work; in that case 0 is written to address 10 and
        // the result of that write is returned.
        if(1 == readReset){
            return ModbusTCPUtils.writeOneAddr(ip,port, 10, 0);
        }else {
            log.info("机械臂车型 amr {} 机构未归零, 不允许下发任务", amr.getId());
            // Otherwise 1 is written to address 10, the first address the status poll reads.
            ModbusTCPUtils.writeOneAddr(ip, port, 10, 1);
            return false;
        }
    }


    /**
     * Keeps the low 15 bits, so codes range from 0 to 32767; ids 5 and 32773 both give code 5.
     */
    private int paserTaskId(Long taskId) {
        return (int) (taskId & 0x7FFFL);
    }


}
