/*
 * Holds a task's finish for an AMR based on the task's finish-pause value, which must be a
 * boolean, Boolean or String. A value not read as true makes an executing task push its identity
 * through TaskPush once per AMR and task, and keep holding the finish. A true value interrupts the
 * executing AMR, stamps the time, and holds the finish while the AMR reports a pause, resuming it
 * on its own after a timeout. The state sits in maps keyed by AMR id inside the hook that
 * getExpand returns, and it persists across calls on that hook.
 */
package com.raltafen.rcs.core.task.expand;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.TaskIdentity;
import com.raltafen.rcs.core.task.push.TaskPush;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 确认点位
 *  任务扩展 finish-pause = true
 * 特性：
 *  1. 任务执行中时 如果已经暂停过 则不再发送暂停信号
 *  2. 点位的执行时间 超时后，自动放行
 */
@Component
public class FinishPauseTaskExpand implements TaskBeforeOverExpand {

    public static final String KEY = "finish-pause";



    /**
     * 任务定制化的点位执行延时（优先级更高）
     */
    public static final String TIME_OUT_KEY = "finish-pause-time-out";

    private static final Logger logger = LoggerFactory.getLogger(FinishPauseTaskExpand.class);
    @Resource
    private TaskPush taskPush;

    @Override
    public BeforeOverExpand getExpand() {
        return new BeforeOverExpand() {
            // Per AMR id, the time the current pause began and the connection id it was made
            // under.
            private final Map<String, PauseTimeStamp> timeStampMap = new HashMap<>();
            // Per AMR id, the last task id pushed; entries are replaced but never removed here.
            private final Map<String, Long> pushedTaskMap = new HashMap<>();
            @Override
            public boolean expand(AbstractAmr amr, Task task) {
                // 需等待人的确认完毕
                Object expandValue = task.getExpandValue(getKey());
                String expandTimeOut;
                // A missing value, or one of another type such as a number, lets the task finish.
                if(expandValue == null || ! checkClass(expandValue, boolean.class, Boolean.class, String.class) ){
                    return false;
                }

                // 不为暂停
                if (!Boolean.valueOf(String.valueOf(expandValue))){
                    // 需下发push执行信号
                    if (TaskStatusEnum.EXECUTING.getStatus() == task.getTaskPo().getStatus()) {
                        // Reached when the value's text is anything but "true" (case ignored), for
                        // example false or "no", and the task is executing.
                        Long taskId = pushedTaskMap.get(amr.getId());
                        // 只下发一次
                        if (taskId == null || !taskId.equals(task.getTaskPo().getId())) {
                            // The push is sent only when this AMR's last pushed task differs. A
                            // repeat call for the same task skips the push but still holds the
                            // finish.
                            taskPush.addTaskPush(new TaskIdentity(task.getTaskPo().getTaskChainId(), task.getTaskPo().getId()), true);
                            pushedTaskMap.put(amr.getId(), task.getTaskPo().getId());
                        }
                        return true;
                    }
                    return false;
                }

                // The timeout is expected as text and read as whole seconds: "30" gives a 30000 ms
                // limit.
                expandTimeOut = (String) task.getExpandValue(TIME_OUT_KEY);

                // 点位执行超时时间配置（任务扩展信息优先级高于全局配置）
                Long timeOut = StringUtils.hasLength(expandTimeOut) ?  Long.valueOf(expandTimeOut) : null;

                if (TaskStatusEnum.EXECUTING.getStatus() == task.getTaskPo().getStatus()) {
                    // A missing stamp, or one taken under a different connection id, counts as a
                    // first pause. After a reconnect, the AMR is interrupted again and the timer
                    // restarts.
                    PauseTimeStamp timeStamp = timeStampMap.get(amr.getId());
                    // 首次暂停
                    if (timeStamp == null || !timeStamp.getUuid().equals(amr.getConnectionId())) {
                        amr.autoInterrupt();
                        timeStampMap.put(amr.getId(), new PauseTimeStamp(System.currentTimeMillis(), amr.getConnectionId()));
                        logger.info("amr [" + amr.getId() + "] execute FinishPauseTaskExpand had been intercepted ,cause : need use confirm!");
                        return true;
                    } else {
                        // Without a task timeout, the global TASK_FINISH_PAUSE_TIME is used, also
                        // in seconds. With "30", a check 31 s after the stamp resumes the AMR.
                        long current = System.currentTimeMillis();
                        // 自动放行
                        if (current - timeStamp.getTime() > (timeOut == null ? ProgramConstant.TASK_FINISH_PAUSE_TIME * 1000L : timeOut * 1000L)) {
                            amr.customerResume();
                        }
                        // 是否还是处于暂停状态
                        if (amr.isExpectionPause() || amr.isAutoInterrupet()) {
                            // The finish stays held while the AMR still reports either kind of
                            // pause, even right after the resume above. Otherwise the stamp is
                            // dropped, so the next pause starts fresh.
                            logger.info("amr [" + amr.getId() + "] execute FinishPauseTaskExpand , cause : amr is pausing!");
                            return true;
                        } else {
                            timeStampMap.remove(amr.getId());
                            return false;
                        }
                    }
                } else {
                    // A true value on a task that is not executing resumes the AMR and drops its
                    // stamp before releasing the finish.
                    amr.customerResume();
                    timeStampMap.remove(amr.getId());
                    return false;
                }
            }
        };
    }

    @Override
    public String getKey() {
        return KEY;
    }


    /**
     * Pause start in epoch milliseconds, paired with the AMR connection id at that moment.
     */
    class PauseTimeStamp{
        private Long time;
        private String uuid;

        public PauseTimeStamp(Long time, String uuid){
            this.time = time;
            this.uuid = uuid;
        }

        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

}
