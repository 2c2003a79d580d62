/*
 * Drives plan tasks through three scheduled jobs. Every 5 seconds after its previous run ends,
 * insertExecute turns each plan task the mapper reports into an execution record and marks the
 * plan running. On the same delay, doExecute submits the linked task chain template for each
 * unfinished execution, counts the successful submits, and passes the record to
 * PlanTaskManager.globalUpdate to settle statuses. At midnight and noon, clearHistoryPlan deletes
 * finished plans that ended more than seven days earlier.
 */
package com.raltafen.rcs.web.plugin.task.services;

import com.raltafen.common.utils.date.DateUtil;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.task.emun.PlanTaskEnum;
import com.raltafen.rcs.web.plugin.task.emun.PlanTaskExecuteEnum;
import com.raltafen.rcs.web.plugin.task.mapper.PlanTaskExecuteMapper;
import com.raltafen.rcs.web.plugin.task.mapper.PlanTaskMapper;
import com.raltafen.rcs.web.plugin.task.models.PlanTask;
import com.raltafen.rcs.web.plugin.task.models.TaskChainTemplate;
import com.raltafen.rcs.web.plugin.task.models.dto.PlanTaskDto;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskExecutePo;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskPo;
import com.raltafen.rcs.web.plugin.task.models.po.TaskChainTemplatePo;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class PlanTaskScheduled {

    private static final Logger logger = LoggerFactory.getLogger(PlanTaskScheduled.class);
    @Autowired
    private PlanTaskManager planTaskManager;
    @Autowired
    private PlanTaskExecuteMapper planTaskExecuteMapper;
    @Autowired
    private PlanTaskMapper planTaskMapper;

    /** 
     * 将任务计划下发至任务执行器中
     */
    @Scheduled(fixedDelay = 5000)
    public void insertExecute() {
        // When convert returns null, nothing is written for that plan. Whether it comes back on
        // the next run depends on the mapper's query.
        List<PlanTaskDto> executablePlanTask = planTaskManager.getNeedInsertPlanTaskExecute();
        // 获取到后，循环处理
        executablePlanTask.forEach(planTaskDto -> {
            PlanTaskExecutePo convert = convert(planTaskDto);
            if (convert != null) {
                planTaskExecuteMapper.insertSelective(convert);
                // 设置当前计划任务为运行状态
                PlanTask.updateStatus(planTaskDto.getPlanTaskPo().getId(), PlanTaskEnum.RUNNING.getStatus());
            }
        });

    }

    /**
     *
     * 执行任务
     * @return void
     */
    @Scheduled(fixedDelay = 5000)
    public void doExecute() {
        List<PlanTaskExecutePo> notFinishedPlanExecute = planTaskManager.getNotFinishedPlanExecute();
        notFinishedPlanExecute.forEach(planTaskExecutePo -> {
            // 循环次数
            int loopCount = planTaskExecutePo.getLoopCount();
            // 执行次数
            int executeCount = planTaskExecutePo.getExecuteCount();
            // 模板ID
            Long taskChainTemplateId = planTaskExecutePo.getTaskChainTemplateId();
            // If the template cannot be loaded, no submit is tried, but the record still goes
            // through globalUpdate with its count unchanged.
            Optional<TaskChainTemplate> template = TaskChainTemplate.get(taskChainTemplateId);
            if (template.isPresent()) {
                TaskChainTemplate taskChainTemplate = template.get();
                TaskChainTemplatePo taskChainTemplatePo = template.get().getTaskChainTemplatePo();
                if (taskChainTemplatePo.getRepeatFlag()) {
                    // 如果是重复接收，则将当前执行次数和循环次数之差的任务下发到任务链中，避免出现应下发60个任务，但是程序出现问题，只下发了20个
                    int cycle = loopCount - executeCount;
                    // Submits the whole shortfall in one pass: loop 60 with execute 20 gives 40
                    // tries. The first failure stops the loop and keeps the count of submits that
                    // succeeded. A count already at or above the loop count makes no tries.
                    for (int i = 0; i < cycle; i++) {
                        BaseResponse<?> submit = template.get().submit(taskChainTemplateId);
                        if (submit.isState()) {
                            executeCount++;
                        } else {
                            logger.info("planTask [{}] submit failed because [{}]", planTaskExecutePo.getPlanTaskId(), submit.getErrMsg());
                            break;
                        }
                    }

                } else {
                    // A non-repeating template is submitted at most once per run, and only when it
                    // allows it. Reaching the loop count therefore takes one run per submit, each
                    // at least 5 seconds after the previous run ended.
                    if (taskChainTemplate.allowSubmit()) {
                        BaseResponse<?> submit = taskChainTemplate.submit(taskChainTemplateId);
                        if (submit.isState()) {
                            executeCount++;
                        } else {
                            logger.info("planTask [{}] submit failed because [{}]", planTaskExecutePo.getPlanTaskId(), submit.getErrMsg());
                        }

                    }
                }
            }
            // 无论如何，先更改次数
            planTaskExecutePo.setExecuteCount(executeCount);
            // globalUpdate runs for every record, so statuses are checked against the end times
            // even on runs that submitted nothing.
            planTaskManager.globalUpdate(planTaskExecutePo);
        });
    }

    /**
     * 更新执行生成对应的执行任务表
     */
    private PlanTaskExecutePo convert(PlanTaskDto planTaskDto) {
        // Returning null means skip this plan for now, and insertExecute then inserts nothing.
        // Plans of other loop types keep their own start and end times unchanged.
        PlanTaskExecutePo executePo = new PlanTaskExecutePo();
        PlanTaskPo planTaskPo = planTaskDto.getPlanTaskPo();
        Date startTime = planTaskPo.getStartTime();
        Date endTime = planTaskPo.getEndTime();
        // 这里用于判断是否是每天执行的计划任务
        if (planTaskDto.getPlanTaskPo().getLoopType() == 1) {
            // 如果当前执行任务的开始时间超过了现在这一时间，则说明不需要执行
            Date currentDate = new Date();
            // 查询是否早与当前时间
            LocalTime startLocalTime = LocalDateTime.ofInstant(startTime.toInstant(), ZoneId.systemDefault()).toLocalTime();
            LocalTime currentLocalTime = LocalDateTime.ofInstant(currentDate.toInstant(), ZoneId.systemDefault()).toLocalTime();
            // For loop type 1 only the time of day is compared. A plan starting at 08:30 gives
            // null at 08:00 on any day and is converted from 08:30 on.
            if (startLocalTime.isAfter(currentLocalTime)) {
                return null;
            }
            // 需要判断当前是否超过了最大时间,比较时分秒
            PlanTask planTask = new PlanTask(planTaskPo, planTaskDto.getPlanTaskDetailPos());
            // When isEndExecuteTime reports the current time as past the window, the plan's end
            // time is kept. The exception is when startHMSMoreThanEndHMS is true: then the end
            // becomes the end of the day before the plan's end date. When the window is still
            // open, the end becomes the end of the current day.
            boolean endExecuteTime = planTask.isEndExecuteTime(currentDate);
            if (endExecuteTime) {
                if (planTask.startHMSMoreThanEndHMS()) {
                    endTime = DateUtil.getDayEnd(DateUtil.getBeforeDaysDate(endTime, 1));
                }
            } else {
                // 选择当天的最后
                endTime = DateUtil.getDayEnd(currentDate);
            }
            String theDay = DateUtil.formatToTheDay(currentDate);
            // 拿到秒及更细粒度的数值
            String theSecond = DateUtil.formatToTheSecond(startTime).substring(10);
            // The current day string is joined with the plan start's formatted text after its
            // first ten characters. The result is parsed with the yyyy-MM-dd HH:mm:ss pattern, so
            // the execution starts on the current day at the plan's own time of day.
            startTime = DateUtil.parseToDate(theDay+theSecond, "yyyy-MM-dd HH:mm:ss");
        }
        executePo.setPlanTaskId(planTaskPo.getId());
        executePo.setStartTime(startTime);
        executePo.setEndTime(endTime);
        executePo.setLoopCount(planTaskPo.getLoopCount());
        executePo.setStatus(PlanTaskExecuteEnum.WAIT_RUNNING.getStatus());
        // Only the first detail's template is used. An empty detail list throws here, before
        // anything is inserted.
        executePo.setTaskChainTemplateId(planTaskDto.getPlanTaskDetailPos().get(0).getTaskChainTemplateId());
        return executePo;
    }

    /**
     * 清除历史计划执行信息,这里放到12点与24点执行，数据删除不能立即删除，不然执行相关的东西就没有记录了，这里定义7天删除
     * 这里不用删除已经生成了的plan，因为本身插入的是历史所有的plan即可
     * @return void
     */
    @Scheduled(cron = "0 0 0,12 * * ?")
    public void clearHistoryPlan() {
        // 暂时定义为7天前的状态为完成的plan删除掉
        int offset = 7;
        // Selects plans with finished status whose end_time is before the date seven days back
        // from now. For example, a noon run removes finished plans that ended before noon seven
        // days earlier.
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria()
                .andFieldEqualTo("status", PlanTaskEnum.NED.getStatus())
                .andFieldLessThan("end_time", DateUtil.getBeforeDaysDate(new Date(), offset));
        List<PlanTaskPo> planTaskPos = planTaskMapper.selectByExample(filterExample);
        // One PlanTask built with the no-argument constructor is reused to delete each selected
        // plan by its id.
        PlanTask planTask = new PlanTask();
        planTaskPos.forEach(planTaskPo -> planTask.delete(planTaskPo.getId()));
    }
}
