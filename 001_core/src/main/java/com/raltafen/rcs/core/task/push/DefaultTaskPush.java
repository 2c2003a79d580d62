/*
 * Every 3 seconds, sends each pending push entry whose chain is found to pushUrl, and closes the
 * entry once the receiver acknowledges it or after three failed attempts. repeatPush runs
 * pushHandle and catches any exception. pushHandle loads the entry's chain, builds a chain-only or
 * chain-plus-task payload with PushInfoBuild, posts it through doPostPush, and counts failures
 * with addIndex. doPostPush closes an acknowledged entry itself through finishTaskPush.
 */
package com.raltafen.rcs.core.task.push;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.common.utils.http.HttpUtil;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskPushEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.model.TaskPushPo;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.util.StringUtils;

public class DefaultTaskPush extends AbstractTaskPush {

    private static Logger logger = LoggerFactory.getLogger(DefaultTaskPush.class);

    @Override
    protected void pushHandle() {

        // Reassigned in both branches before use, so no payload carries over from an earlier
        // entry.
        JSONObject result = null;
        List<TaskPushPo> notPushTask = getNotPushTask();
        TaskChain taskChain;
        for(TaskPushPo taskPushPo : notPushTask) {

            // An entry whose chain is not found is left untouched at status 0 and is tried again
            // on the next run.
            Optional<TaskChain> taskChainOpt = TaskChain.get(taskPushPo.getTaskChainId());
            if (taskChainOpt.isPresent()) {

                taskChain = taskChainOpt.get();

                TaskChainPo taskChainPo = taskChain.getTaskChainPo();
                if(taskPushPo.getTaskId() != null) {
                    List<TaskPo> taskPos = taskChain.getTaskPos();
                    // If the task is no longer in the chain, the row counts as a failed attempt
                    // and the run goes on with the next row.
                    TaskPo taskPo= taskPos.stream().filter(po -> po.getId().equals(taskPushPo.getTaskId()) ).findFirst().orElse(null);
                    if(taskPo == null) {
                        addIndex(taskPushPo);
                        // The third miss closes the entry, which then drops out of the status-0
                        // set.
                        if(taskPushPo.getPushIndex() != null && taskPushPo.getPushIndex() >= 3) {
                            finishTaskPush(taskPushPo.getId());
                        }
                        continue;
                    }
                    // When this is the chain's last task, the task is EXECUTED and the chain is
                    // still EXECUTING, the status on the chain's own TaskChainPo object is changed
                    // to EXECUTED before the payload is built.
                    if(taskPos.get(taskPos.size() - 1).equals(taskPo)
                            && taskPo.getStatus() == TaskStatusEnum.EXECUTED.getStatus()
                            && taskChainPo.getStatus() == TaskChainStatusEnum.EXECUTING.getStatus()){

                        taskChainPo.setStatus(TaskChainStatusEnum.EXECUTED.getStatus());
                    }

                    result = new PushInfoBuild().taskChainId(taskChainPo.getId()).areaId(taskChainPo.getAreaId())
                            .amrId(taskChainPo.getAmrId()).chainStatus(taskChainPo.getStatus())
                            .createTime(taskChainPo.getCreateTime())

                            .taskId(taskPo.getId()).action(taskPo.getAction()).loadIng(taskPo.getLoading())
                            .mapId(taskPo.getMapId()).endPointCode(taskPo.getEndPointCode())
                                        //  执行中的不推送,往上推执行完成
                            .taskStatus(taskPo.getStatus() == TaskStatusEnum.EXECUTING.getStatus() ? TaskStatusEnum.EXECUTED.getStatus() :taskPo.getStatus())
                            .startTime(taskPo.getStartTime())
                            .finishTime(taskPo.getFinishTime())
                            .extend(taskPo.getExtend())
                            .buildTask();
                } else {

                    // An entry with no task id sends only the chain's fields.
                    result = new PushInfoBuild().taskChainId(taskChainPo.getId()).areaId(taskChainPo.getAreaId())
                            .amrId(taskChainPo.getAmrId()).chainStatus(taskChainPo.getStatus())
                            .createTime(taskChainPo.getCreateTime())
                            .buildChain();
                }
                logger.info("pushHandle param is ->[{}]", result);
                if(result != null) {
                    // True means doPostPush has already closed the entry through finishTaskPush.
                    boolean pushed = doPostPush(result, taskPushPo.getId());
                    if(!pushed) {
                        addIndex(taskPushPo);
                    }
                }
                // Counting from an unset index, failures set it to 1, then 2, then 3; the third
                // failure reaches this check and the entry is closed with status RECEIVE_YES.
                if(taskPushPo.getPushIndex() != null && taskPushPo.getPushIndex() >= 3) {
                   finishTaskPush(taskPushPo.getId());
                }
            }
        }

    }

    /**
     * Returns true only when the response carries "receive" equal to RECEIVE_YES. An empty
     * response, or a missing or different "receive", returns false. A reply that is not a JSON
     * object also returns false.
     */
    private boolean doPostPush(JSONObject result, Long id) {
        String response = HttpUtil.doPost(pushUrl, result.toJSONString());
        if(StringUtils.hasText(response)) {
            logger.info("push task response ->[{}] ", response);
            JSONObject json;
            try {
                json = JSON.parseObject(response);
            } catch (Exception e) {
                logger.warn("push task response is not a JSON object ->[{}] ", response);
                return false;
            }
            // fastjson's getIntValue returns 0 when "receive" is absent.
            if (json != null && json.getIntValue("receive") == TaskPushEnum.RECEIVE_YES.getCode()) {

               finishTaskPush(id);
               return true;
            }
        }
        return false;
    }

    /**
     * fixedDelay waits 3000 ms after one run ends before the next starts, so runs never overlap.
     */
    @Scheduled(fixedDelay = 3000)
     void repeatPush() {
        try {
            pushHandle();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
