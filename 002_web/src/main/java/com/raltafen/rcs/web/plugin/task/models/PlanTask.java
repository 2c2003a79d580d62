/*
 * Domain model for a plan task: a PlanTaskPo header plus its PlanTaskDetailPo rows. Static helpers
 * load or patch a task by id, and instance methods check names and time windows or hand the object
 * to PlanTaskService. The static methods build a bare instance only to reach its @DomainInject
 * mappers and keep no state between calls. Instance checks read planTaskPo, so it must first be
 * set by the two-argument constructor or by get.
 */
package com.raltafen.rcs.web.plugin.task.models;

import com.raltafen.common.utils.date.DateUtil;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.web.plugin.task.mapper.PlanTaskDetailMapper;
import com.raltafen.rcs.web.plugin.task.mapper.custom.CustomPlanTaskMapper;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskDetailPo;
import com.raltafen.rcs.web.plugin.task.models.po.PlanTaskPo;
import com.raltafen.rcs.web.plugin.task.services.PlanTaskService;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * @Description 计划任务模型
 */
public class PlanTask extends AutoInjectDomain {
    /**
     * 计划任务po
     */
    private PlanTaskPo planTaskPo;
    /**
     * 计划任务详情PoList
     */
    private List<PlanTaskDetailPo> planTaskDetailPos;

    /**
     * 计划任务处理service
     */
    @DomainInject
    private PlanTaskService planTaskService;
    /**
     * 计划任务操作mapper
     */
    @DomainInject
    private CustomPlanTaskMapper planTaskMapper;
    /**
     * 计划任务详情操作mapper
     */
    @DomainInject
    private PlanTaskDetailMapper planTaskDetailMapper;


    public PlanTask() {
    }

    /**
     * Stores the given po and detail list as passed, without loading or checking them.
     */
    public PlanTask(PlanTaskPo planTaskPo, List<PlanTaskDetailPo> planTaskDetailPos) {
        this.planTaskPo = planTaskPo;
        this.planTaskDetailPos = planTaskDetailPos;
    }

    /**
     * Returns empty when no header row has this id. Otherwise it loads every detail row whose
     * plan_task_id is the id, so a task without details is still returned.
     */
    public static Optional<PlanTask> get(Long id) {
        PlanTask planTask = new PlanTask();
        PlanTaskPo planTaskPo = planTask.planTaskMapper.selectByPrimaryKey(id);
        if (planTaskPo == null) {
            return Optional.empty();
        }
        planTask.planTaskPo = planTaskPo;
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("plan_task_id", id);
        planTask.planTaskDetailPos = planTask.planTaskDetailMapper.selectByExample(example);
        return Optional.of(planTask);
    }

    /**
     * A fresh po holding only id and status goes to the selective update. The task is not loaded
     * first, and a missing id is not reported.
     */
    public static void updateStatus(Long id, int status) {
        PlanTask planTask = new PlanTask();
        PlanTaskPo planTaskPo = new PlanTaskPo();
        planTaskPo.setId(id);
        planTaskPo.setStatus(status);
        planTask.planTaskMapper.updateByPrimaryKeySelective(planTaskPo);
    }

    /**
     * Writes nothing and returns false when either argument is null. Only enable 1 stores true, so
     * 0 or any other value disables.
     */
    public static boolean enable(Integer enable, Long id) {
        if (enable != null && id != null) {
            PlanTask planTask = new PlanTask();
            PlanTaskPo planTaskPo = new PlanTaskPo();
            planTaskPo.setId(id);
            planTaskPo.setEnable(enable == 1);
            planTask.planTaskMapper.updateByPrimaryKeySelective(planTaskPo);
            return true;
        }
        return false;
    }

    public PlanTaskPo getPlanTaskPo() {
        return planTaskPo;
    }

    public List<PlanTaskDetailPo> getPlanTaskDetailPos() {
        return planTaskDetailPos;
    }

    /**
     * @return
     * @Description 添加计划任务
     */
    public BaseResponse add() {
        return planTaskService.add(this);
    }

    /**
     * @param id
     * @return
     * @Description 通过id删除指定计划任务
     */
    public boolean delete(Long id) {
        return planTaskService.delete(id);
    }

    /**
     * @return 是否重名 true：重名 false：不重名
     * @Description 计划任务名不能和其他存在计划任务记录的重名
     */
    public boolean beRepeatedName() {
        // When the po has an id, as on an edit, that row is excluded, so keeping the task's own
        // name is no clash. A new task clashes with any row of that name.
        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria = filterExample.createCriteria();
        criteria.andFieldEqualTo("name", planTaskPo.getName());
        if (planTaskPo.getId() != null) {
            criteria.andFieldNotEqualTo("id", planTaskPo.getId());
        }
        return !(planTaskMapper.selectByExample(filterExample).size() == 0);
    }

    /**
     * @return 开始时分秒是否大于结束时分秒
     * @Description 比较计划任务开始时间和结束时间的时分秒
     */
    public boolean startHMSMoreThanEndHMS() {
        //取出对应字段
        Date endTime = planTaskPo.getEndTime();
        Date startTime = planTaskPo.getStartTime();
        //进行比较
        ZoneId zone = ZoneId.systemDefault();
        // Dates are dropped and only the time of day in the system default zone is compared. Start
        // 22:00 and end 06:00 give true because the window crosses midnight. Equal times give
        // false.
        LocalTime endLocalTime = LocalDateTime.ofInstant(endTime.toInstant(), zone).toLocalTime();
        LocalTime startLocalTime = LocalDateTime.ofInstant(startTime.toInstant(), zone).toLocalTime();
        return endLocalTime.isBefore(startLocalTime);
    }

    /**
     * @param originDate
     * @return
     * @Description 判断给定日期是否为只执行一次的计划任务的最后执行日期
     */
    public boolean isEndExecuteTime(Date originDate) {
        // Only loop type 1 can have a last execution day; other types return false.
        if (planTaskPo.getLoopType() == 1) {
            //只执行一次
            Date endDate = planTaskPo.getEndTime();
            Date startDate = planTaskPo.getStartTime();
            //计划结束日期、给定日期、计划开始日期
            Date planEnd = DateUtil.parseToDate(DateUtil.formatToTheDay(endDate), "yyyy-MM-dd");
            Date date = DateUtil.parseToDate(DateUtil.formatToTheDay(originDate), "yyyy-MM-dd");
            Date planStart = DateUtil.parseToDate(DateUtil.formatToTheDay(startDate), "yyyy-MM-dd");
            //计划结束日期和计划开始日期相同
            if (planEnd.getTime() == planStart.getTime()) {
                return true;
            }
            //开始时分秒不大于结束时分秒且计划结束日期和给定日期相同
            if (!startHMSMoreThanEndHMS() && planEnd.getTime() == date.getTime()) {
                return true;
            }
            return false;
        }
        return false;
    }
}
