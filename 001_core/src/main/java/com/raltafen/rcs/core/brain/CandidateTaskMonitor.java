/*
 * Every CANDIDATE_TASK_MONITOR_TIME seconds, finds task chains that stay assigned as a candidate
 * to the same AMR across two checks in a row and removes that AMR's candidate task so it can be
 * offered again. taskCandidateRecord carries what the previous check saw, per task chain id,
 * between runs of the single scheduler thread. Setting CLOSE_CANDIDATE_TASK_MONITOR makes the next
 * run shut the scheduler down for good.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.task.TaskManager;
import com.raltafen.rcs.core.task.model.TaskChainPo;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 候选任务监控器
 */
@Component
public class CandidateTaskMonitor {
    private final static Logger logger = LoggerFactory.getLogger(CandidateTaskMonitor.class);

    /**
     * 单线程定时调度
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(
            r -> {
                Thread thread = new Thread(r);
                thread.setName("candidate-task-schedule");
                return thread;
            });

    /**
     * Task chain id to the candidate AMR seen at the last check; an entry is dropped when the
     * chain is flagged, so the count starts over.
     */
    private final ConcurrentHashMap<Long, Candidate> taskCandidateRecord = new ConcurrentHashMap<>();

    @Resource
    private TaskManager taskManager;

    @PostConstruct
    public void record() {
        scheduledExecutorService.scheduleAtFixedRate(() -> {
            // shutdown stops all later periodic runs, so the monitor cannot be turned back on
            // without a restart.
            if (ProgramConstant.CLOSE_CANDIDATE_TASK_MONITOR) {
                logger.info("long time candidate task check has been closed");
                scheduledExecutorService.shutdown();
                return;
            }

            // The catch keeps one failing check from cancelling every later run of this fixed-rate
            // task.
            try {
                logger.info("long time candidate task check");
                List<TaskChainPo> candidateTask = taskManager.getCandidateTask();
                if (CollectionUtils.isEmpty(candidateTask)) {
                    return;
                }
                for (TaskChainPo taskChainPo : candidateTask) {
                    if (isLongTimeCandidate(taskChainPo)) {
                        // 发现一个长时间不执行的任务，取消该车辆的候选任务，等待下一次执行
                        logger.warn("taskChain [{}] candidate by amr [{}], has long time wait, candidate cancel", taskChainPo.getId(), taskChainPo.getCandidateAmrId());
                        // The AMR's candidate task is removed by AMR id, turned into a string for
                        // TaskManager.
                        taskManager.removeAmrCandidateTask(String.valueOf(taskChainPo.getCandidateAmrId()));
                        taskCandidateRecord.remove(taskChainPo.getId());
                    }
                }

            } catch (Exception e) {
                logger.warn("candidate task monitor happen error", e);
            }
        }, 0, ProgramConstant.CANDIDATE_TASK_MONITOR_TIME, TimeUnit.SECONDS);
    }

    @PreDestroy
    private void destroy() {
        scheduledExecutorService.shutdownNow();
    }

    /**
     * 判断这个候选任务是否长时间被同一车辆候选
     */
    private boolean isLongTimeCandidate(TaskChainPo taskChainPo) {

        Long taskChainId = taskChainPo.getId();
        // Reads the previous state before any update; a chain not seen before gets a non-candidate
        // default that is not stored.
        Candidate ret = taskCandidateRecord.getOrDefault(taskChainId, new Candidate(false, taskChainPo.getCandidateAmrId()));
        // 候选车辆id不为0，还未记录
        if (taskChainPo.getCandidateAmrId() > 0 && (!ret.isCandidate || !ret.sameCandidateAmr(taskChainPo.getCandidateAmrId()))) {
            taskCandidateRecord.put(taskChainId, new Candidate(true, taskChainPo.getCandidateAmrId()));
        }

        // 长时间占用<taskId,小车id>对
        return ret.isCandidate && ret.sameCandidateAmr(taskChainPo.getCandidateAmrId());
    }

    static class Candidate {
        boolean isCandidate;

        Long candidateAmrId;

        Candidate(boolean isCandidate, Long candidateAmrId) {
            this.isCandidate = isCandidate;
            this.candidateAmrId = candidateAmrId;
        }

        boolean sameCandidateAmr(Long candidateAmrId) {
            return Objects.equals(candidateAmrId, this.candidateAmrId);
        }
    }
}
