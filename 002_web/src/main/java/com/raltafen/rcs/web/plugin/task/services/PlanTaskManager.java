/*
 * Reads, through the custom mapper, the plan tasks that need an execution record and the execution
 * records that are not yet finished. It also settles the status of an execution record and its
 * plan task after each scheduler pass. globalUpdate runs in one transaction that rolls back on any
 * exception. It derives the execution status from execute count versus loop count, then the plan
 * status from the loop type and the end times, and writes both rows with selective updates.
 */
package com.raltafen.rcs.web.plugin.task.services;

import com.raltafen.rcs.web.plugin.task.emun.PlanTaskEnum;
import com.raltafen.rcs.web.plugin.task.emun.PlanTaskExecuteEnum;
import com.raltafen.rcs.web.plugin.task.mapper.PlanTaskExecuteMapper;
import com.raltafen.rcs.web.plugin.task.mapper.custom.CustomPlanTaskMapper;
import com.raltafen.rcs.web.plugin.task.models.PlanTask;
import com.raltafen.rcs.web.plugin.task.models.dto.PlanTaskDto;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskExecutePo;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskPo;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PlanTaskManager {

    @Autowired
    private CustomPlanTaskMapper customPlanTaskMapper;
    @Autowired
    private PlanTaskExecuteMapper planTaskExecuteMapper;

    /**
     *
     * 获取需要插入执行信息的Plan Task
     * @return
     */
    public List<PlanTaskDto> getNeedInsertPlanTaskExecute() {
        return customPlanTaskMapper.getNeedInsertPlanTaskExecute();
    }


    public List<PlanTaskExecutePo> getNotFinishedPlanExecute() {
        return customPlanTaskMapper.getNotFinishedPlanExecute();
    }

    @Transactional(rollbackFor = Exception.class)
    public void globalUpdate(PlanTaskExecutePo planTaskExecutePo) {
        // If the plan task cannot be loaded, nothing is written, including the execute count the
        // caller has just set.
        Optional<PlanTask> optional = PlanTask.get(planTaskExecutePo.getPlanTaskId());
        if (optional.isPresent()) {
            // The counts are compared by value. Execute 3 with loop 3 marks the execution
            // finished; execute 2 with loop 3 marks it waiting.
            planTaskExecutePo.setStatus(planTaskExecutePo.getExecuteCount().equals(planTaskExecutePo.getLoopCount())
                    ? PlanTaskExecuteEnum.RUNNING_NED.getStatus() :
                    PlanTaskExecuteEnum.WAIT_RUNNING.getStatus());
            // 如果执行次数和循环到此次数一致
            int status = planTaskExecutePo.getStatus();
            PlanTask planTask = optional.get();
            PlanTaskPo planTaskPo = planTask.getPlanTaskPo();
            // With loop type 0 the plan status follows the execution directly: finished when the
            // counts match, otherwise running.
            if (planTaskPo.getLoopType() == 0) {
                planTaskPo.setStatus(status == PlanTaskExecuteEnum.RUNNING_NED.getStatus() ?
                        PlanTaskEnum.NED.getStatus() : PlanTaskEnum.RUNNING.getStatus());
            } else {
                // 循环次数只有数为有效参数了，需要判断是否循环结束
                // 只要超过了今天的结束时间，则认为执行完成了
                if (planTask.isEndExecuteTime(planTaskExecutePo.getEndTime())) {
                    // This is reached only when PlanTask reports the execution's end time as past
                    // the daily end. The plan then becomes finished or running according to the
                    // count result.
                    planTaskPo.setStatus(status == PlanTaskExecuteEnum.RUNNING_NED.getStatus() ?
                            PlanTaskEnum.NED.getStatus() : PlanTaskEnum.RUNNING.getStatus());
                } else if (planTaskExecutePo.getEndTime().getTime() <= System.currentTimeMillis()){
                    // 如果没有超过今天的结束时间，但是其已经超过了当前时间
                    planTaskExecutePo.setStatus(PlanTaskExecuteEnum.RUNNING_NED.getStatus());
                }
            }

            // 不管循环了几次，只要检测到超过了整整的结束时间，则将这个定时任务标志为已结束
            if (planTaskPo.getEndTime().getTime() < System.currentTimeMillis()) {
                // This overrides every earlier branch. Once the plan's overall end time has
                // passed, both the plan and this execution are marked finished, whatever the
                // counts are.
                planTaskPo.setStatus(PlanTaskEnum.NED.getStatus());
                planTaskExecutePo.setStatus(PlanTaskExecuteEnum.RUNNING_NED.getStatus());
            }
            // 更新正在运行的任务计划的状态
            customPlanTaskMapper.updateByPrimaryKeySelective(planTaskPo);
            // Both rows are written inside the same transaction, so an exception in either write
            // rolls back both.
            planTaskExecuteMapper.updateByPrimaryKeySelective(planTaskExecutePo);
        }
    }
}
