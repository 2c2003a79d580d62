/*
 * Records pending push entries for task chains and single tasks, and gives subclasses the helpers
 * to read, count and close them. addTaskPush inserts a TaskPushPo with status 0 when the chain
 * exists and is flagged to return data. getNotPushTask reads those status-0 entries back, addIndex
 * bumps an entry's pushIndex attempt counter, and finishTaskPush marks it RECEIVE_YES with a
 * finish time. A nightly job deletes entries whose finish_time is more than eight hours old.
 * PushInfoBuild assembles the chain-only or chain-plus-task JSON payload that a subclass posts to
 * pushUrl.
 */
package com.raltafen.rcs.core.task.push;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskPushEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.task.AbstractTaskIdentity;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.TaskIdentity;
import com.raltafen.rcs.core.task.mapper.TaskPushMapper;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.model.TaskPushPo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 增加任务推送消息
 *
 */
public abstract class AbstractTaskPush implements TaskPush {

    private static Logger logger = LoggerFactory.getLogger(AbstractTaskPush.class);

    /**
     * Read from the task.push.url property; DefaultTaskPush posts every payload to this address.
     */
    @Value("${task.push.url}")
    protected String pushUrl;

    @Resource
    TaskPushMapper taskPushMapper;

    /**
     * One pass over the pending entries; DefaultTaskPush runs it on a fixed delay.
     */
    protected abstract void pushHandle();

    /**
     * The method catches every Exception itself, so a failure is printed and never rethrown to the
     * caller.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void addTaskPush(AbstractTaskIdentity taskIdentity, boolean isPause) {
        try {
            // If no chain has this id, nothing is inserted.
            Optional<TaskChain> taskChainOpt = TaskChain.get(taskIdentity.getTaskChainId());
            if(taskChainOpt.isPresent()) {

                TaskChain taskChain = taskChainOpt.get();
                // 非返回数据不增加推送任务
                Integer isReturn = taskChain.getTaskChainPo().getIsReturn();
                // A null flag is treated the same as 0.
                if(isReturn == null || isReturn == 0) {
                    return;
                }
                TaskPushPo taskPushPo = new TaskPushPo();

                // A TaskIdentity names one task inside the chain; any other identity stands for
                // the whole chain.
                if(taskIdentity instanceof TaskIdentity) {

                    TaskIdentity ti = (TaskIdentity) taskIdentity;
                    // Collectors.toMap throws on a duplicate task id; that exception reaches the
                    // outer catch and no entry is written.
                    Map<Long, TaskPo> taskPoMap = taskChain.getTaskPos().stream().collect(Collectors.toMap(TaskPo::getId, Function.identity()));

                    // A task id missing from the chain leaves taskPo null; the exception that
                    // follows is caught below and no entry is written.
                    TaskPo taskPo = taskPoMap.get(ti.getTaskId());
                    String extend = taskPo.getExtend();
                    if(StringUtils.hasText(extend)) {

                        // The extend text must be a JSON object; a parse failure is caught below
                        // and no entry is written.
                        JSONObject extendObj = JSONObject.parseObject(extend);
                        Object pause = extendObj.get("finish-pause");
                        // Skips the entry only when finish-pause is present and parses as false
                        // and the caller did not pass isPause. For example,
                        // {"finish-pause":"false"} with isPause false returns here, while the same
                        // extend with isPause true, or a value of "true", or no key at all, adds
                        // the entry. Any text other than "true", ignoring case, parses as false.
                        if(pause != null && !(Boolean.parseBoolean(pause.toString())) && !isPause) {
                            logger.info("task push finish so is not add");
                            return;
                        }
                    }


                    taskPushPo.setTaskId(ti.getTaskId());

                } else {
                    // At chain level, an entry is skipped when the chain and its last task are
                    // both EXECUTED; in every other status combination it is added.
                    if(taskChain.getTaskChainPo().getStatus() == TaskChainStatusEnum.EXECUTED.getStatus()) {

                        List<TaskPo> taskPos = taskChain.getTaskPos();
                        // An empty task list throws here, is swallowed by the catch, and no entry
                        // is written.
                        TaskPo taskPo = taskPos.get(taskPos.size() - 1);
                        if(taskPo.getStatus() == TaskStatusEnum.EXECUTED.getStatus()) {
                            return;
                        }

                    }
                }
                // Status 0 is exactly what getNotPushTask selects. pushIndex is left unset, so the
                // first addIndex call sets it to 1.
                taskPushPo.setStatus(0);
                taskPushPo.setInsertTime(new Date());
                taskPushPo.setTaskChainId(taskIdentity.getTaskChainId());
                logger.info("addTaskPush ->[{}]", taskPushPo);
                taskPushMapper.insert(taskPushPo);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns every status-0 entry, with no limit, in whatever order the repository yields them.
     */
    public List<TaskPushPo> getNotPushTask() {

        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("status", 0);

        return taskPushMapper.selectByExample(example );
    }

    /**
     * A null counter becomes 1; otherwise it goes up by one. The object passed in is changed in
     * place, so the caller reads the new count from it afterwards, and DefaultTaskPush compares it
     * with 3.
     */
    protected void addIndex(TaskPushPo taskPushPo) {
        taskPushPo.setPushIndex((taskPushPo.getPushIndex() == null ? 1 : taskPushPo.getPushIndex()+1));

        taskPushMapper.updateByPrimaryKeySelective(taskPushPo);
    }

    protected void finishTaskPush(Long id) {

        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldIsNull("finish_time");

        // Only the id, status and finish time are set on the object handed to the update.
        TaskPushPo taskPushPo = new TaskPushPo();
        taskPushPo.setId(id);
        taskPushPo.setStatus(TaskPushEnum.RECEIVE_YES.getCode());
        taskPushPo.setFinishTime(new Date());
        logger.info("finishTaskPush -> [{}]", taskPushPo);

        taskPushMapper.updateByPrimaryKeySelective(taskPushPo );
    }

    /**
     * Runs once a day at 23:00:00 server time.
     */
    @Scheduled(cron = "0 0 23 * * ?")
    public void deleteFinishPush() {

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar instance = Calendar.getInstance();
            // Calendar is lenient, so subtracting 8 hours also works past midnight: at 23:00 the
            // cutoff is 15:00 the same day, and at 03:00 it would roll back to 19:00 the previous
            // day.
            instance.set(Calendar.HOUR_OF_DAY, instance.get(Calendar.HOUR_OF_DAY) - 8);
            // The cutoff is formatted as text in the default time zone because the criterion
            // compares finish_time against a string.
            String format = dateFormat.format(instance.getTime());

            FilterExample example = new FilterExample();
            FilterExample.Criteria criteria = example.createCriteria();
            // Only entries whose finish_time is before the cutoff are deleted.
            criteria.andFieldLessThan("finish_time", format);

            taskPushMapper.deleteByExample(example);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * task push info build
     */
    public static class PushInfoBuild {

        /**
         * The first five fields feed buildChain; the fields from taskId onward are used only by
         * buildTask.
         */
        private Long taskChainId;
        private Long areaId;
        private Date createTime;
        private Long amrId;
        private Integer chainStatus;
        private Long taskId;
        private Integer action;
        private String endPointCode;
        private Long mapId;
        private Integer taskStatus;
        private Date startTime;
        private Date finishTime;
        /**
         * Copied into TaskPo.loading by buildTask.
         */
        private Integer loadIng;
        private String extend;

        public  PushInfoBuild taskChainId(Long taskChainId) {

            this.taskChainId = taskChainId;
            return this;
        }

        public PushInfoBuild areaId(Long areaId) {
            this.areaId = areaId;
            return this;
        }

        public PushInfoBuild createTime(Date createTime) {
            this.createTime = createTime;
            return this;
        }

         public PushInfoBuild amrId(Long amrId) {
            this.amrId = amrId;
            return this;
         }

         public PushInfoBuild chainStatus(Integer chainStatus) {
            this.chainStatus = chainStatus;
            return this;
         }

         public PushInfoBuild taskId(Long taskId) {
            this.taskId = taskId;
            return this;
         }

         public PushInfoBuild action(Integer action) {
            this.action = action;
            return this;
         }

         public PushInfoBuild endPointCode(String endPointCode) {
            this.endPointCode = endPointCode;
            return this;
         }

         public PushInfoBuild mapId(Long mapId) {
            this.mapId = mapId;
            return this;
         }

         public PushInfoBuild taskStatus(Integer taskStatus) {
            this.taskStatus = taskStatus;
            return this;
         }

         public PushInfoBuild startTime(Date startTime) {
            this.startTime = startTime;
            return this;
         }

         public PushInfoBuild finishTime(Date finishTime) {
            this.finishTime = finishTime;
            return this;
         }

        public PushInfoBuild loadIng(Integer loadIng) {
            this.loadIng = loadIng;
            return this;
        }

        public PushInfoBuild extend(String extend) {
            this.extend = extend;
            return this;
        }

        /**
         * Puts the five chain fields on a fresh TaskChainPo and places it under the key
         * "taskChainPo"; any setter not called leaves its field null.
         */
        public JSONObject buildChain() {
            TaskChainPo po = new TaskChainPo();
            po.setId(taskChainId);
            po.setAreaId(areaId);
            po.setAmrId(amrId);
            po.setCreateTime(createTime);
            po.setStatus(chainStatus);

            JSONObject pushObject = new JSONObject();
            pushObject.put("taskChainPo", JSONObject.toJSON(po));

            return pushObject;
        }

        /**
         * Starts from buildChain, so the payload carries both "taskChainPo" and "taskPo".
         */
        public JSONObject buildTask() {

            JSONObject pushObject = buildChain();

            TaskPo taskPo = new TaskPo();
            taskPo.setId(taskId);
            taskPo.setAction(action);
            taskPo.setEndPointCode(endPointCode);
            taskPo.setMapId(mapId);
            taskPo.setStatus(taskStatus);
            taskPo.setStartTime(startTime);
            taskPo.setFinishTime(finishTime);
            taskPo.setLoading(loadIng);
            taskPo.setExtend(extend);

            pushObject.put("taskPo", JSONObject.toJSON(taskPo));
            return pushObject;
        }
    }


}
