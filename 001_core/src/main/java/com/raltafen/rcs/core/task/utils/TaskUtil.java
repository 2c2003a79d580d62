/*
 * Classifies task records and task chains for the scheduler: whether a task is an origin task,
 * finished, a load or unload, waiting for reassignment or not yet run, and whether a chain loads
 * before it unloads or the reverse. The load and unload checks read the task's action code and,
 * for dock tasks, the "roller" value in the JSON extension text read by getExpandValueByKey. The
 * ordering checks reuse those load and unload tests over a task list. They compare sequence
 * numbers when both are set, and list positions otherwise. All methods are static and keep no
 * state besides the logger.
 */
package com.raltafen.rcs.core.task.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.OriginRunningTask;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.model.TaskPo;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskUtil {

    /**
     * 日志
     */
    private static final Logger logger=LoggerFactory.getLogger(TaskUtil.class);

    /**
     * 判断当前任务是否为原点任务
     * @param task：任务
     * @return boolean
     */
    public static boolean isOriginTask(Task task){
        // Unwraps the task's record; a null record makes the private overload return false.
        return isOriginTask(task.getTaskPo());
    }

    /**
     * 判断当前任务是否为原点任务
     * @param taskPo：任务
     * @return boolean
     */
    private static boolean isOriginTask(TaskPo taskPo) {
        // Objects.equals keeps a null action from throwing, so it simply counts as not an origin
        // task.
        return null!=taskPo && Objects.equals(TaskTypeEnum.ORIGIN.getStatus(),taskPo.getAction());
    }

    /**
     * 判断目标amr是否带有原点任务
     * @param amr :目标amr
     * @return boolean
     */
    public static boolean withOriginRunningTask(AbstractAmr amr) {
        RunningTask runningTask = amr.getRunningTask();
        if(null==runningTask){
            return false;
        }
        // A null running task was already answered above; here only the origin subtype counts.
        return runningTask instanceof OriginRunningTask;
    }

    /**
     * 判断目标amr与目标任务链是否一致
     * @param amr
     * @param taskChain
     * @return boolean
     */
    public static boolean sameTaskChainWithAmr(AbstractAmr amr, TaskChain taskChain) {
        TaskChain amrTaskChain = amr.getTaskChain();
        if(null==amrTaskChain || null==taskChain){
            return false;
        }
        // Chains match by their record ids only; a null record on either side gives false, while
        // two records whose ids are both null count as the same chain.
        return checkTaskChainPo(amrTaskChain) && checkTaskChainPo(taskChain) && Objects.equals(amrTaskChain.getTaskChainPo().getId(), taskChain.getTaskChainPo().getId());
    }

    /**
     * 校验taskChain中的taskChainPo非空
     * @param taskChain：任务链
     * @return boolean
     */
    private static boolean checkTaskChainPo(TaskChain taskChain){
        return null!=taskChain.getTaskChainPo();
    }


    /**
     * 判断任务是否已结束（已执行、已取消或已跳过）
     * @param task
     * @return boolean
     */
    public static boolean isFinished(Task task) {
        // Any status outside the three end states, null included, counts as not finished.
        Integer status = task.getTaskPo().getStatus();
        return Objects.equals(TaskStatusEnum.EXECUTED.getStatus(), status)
                || Objects.equals(TaskStatusEnum.CANCEL.getStatus(), status)
                || Objects.equals(TaskStatusEnum.SKIP.getStatus(), status);
    }
    /**
     * 判断当前任务是否是卸货
     * @param task
     * @return boolean
     */
    public static boolean isUnloadTask(Task task){
        return isUnloadTask(task.getTaskPo());
    }

    public static boolean isUnloadTask(TaskPo taskPo){
        if(null==taskPo){
            return false;
        }
        // The three unload action codes are checked first; a match returns without looking at the
        // extension text.
        int unloadSign=TaskTypeEnum.UNLOAD.getStatus();
        int highUnloadSign=TaskTypeEnum.HIGH_UNLOAD.getStatus();
        int directUnloadSign=TaskTypeEnum.DIRECT_UNLOAD.getStatus();

        int action = taskPo.getAction();
        boolean bool=false;
        bool=action==unloadSign || action==highUnloadSign || action==directUnloadSign;
        if(bool){
            return true;
        }
        // 如果不是卸货任务就看看是否是滚筒dock
        if(Objects.equals(TaskTypeEnum.DOCK.getStatus(),taskPo.getAction())){
            // 是否是滚筒上报
            return isUnloadRollerDock(taskPo);
        }
        return false;
    }

    /**
     * 判断当前任务是否是装货
     * @param task
     * @return boolean
     */
    public static boolean isLoadTask(Task task){
        return isLoadTask(task.getTaskPo());
    }

    public static boolean isLoadTask(TaskPo taskPo){
        if(null==taskPo){
            return false;
        }
        // Mirrors isUnloadTask with the three load action codes; only dock tasks reach the roller
        // check.
        int loadSign=TaskTypeEnum.LOAD.getStatus();
        int highLoadSign=TaskTypeEnum.HIGH_LOAD.getStatus();
        int directLoadSign=TaskTypeEnum.DIRECT_LOAD.getStatus();

        int action = taskPo.getAction();
        boolean bool=false;
        bool=action==loadSign || action==highLoadSign || action==directLoadSign;
        if(bool){
            return true;
        }
        // 如果不是装货任务就看看是否是滚筒dock
        if(Objects.equals(TaskTypeEnum.DOCK.getStatus(),taskPo.getAction())){
            // 是否是滚筒上报
            return isLoadRollerDock(taskPo);
        }
        return false;
    }

    /**
     * 判断当前滚筒dock是否是卸货相关
     * @param taskPo
     * @return boolean
     */
    private static boolean isUnloadRollerDock(TaskPo taskPo){
        // A roller value of 1 marks a dock as unload-related; 0 marks it as load-related in
        // isLoadRollerDock.
        int unloadSign=1;
        try {
            Object expand=getExpandValueByKey(taskPo,"roller");
            if(null==expand){
                return  false;
            }
            // A value that is not an Integer, such as a string, throws ClassCastException here,
            // which is caught below and treated as false.
            Integer rollerTaskInfo=(Integer)expand;
            return Objects.equals(unloadSign,rollerTaskInfo);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断当前滚筒dock是否是装货相关
     * @param taskPo
     * @return boolean
     */
    private static boolean isLoadRollerDock(TaskPo taskPo){
        // Same steps as isUnloadRollerDock, but only a roller value of 0 counts.
        int loadSign=0;
        try {
            Object expand=getExpandValueByKey(taskPo,"roller");
            if(null==expand){
                return  false;
            }
            Integer rollerTaskInfo=(Integer)expand;
            return Objects.equals(loadSign,rollerTaskInfo);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 从拓展属性中获取对应key的值
     * @param taskPo：任务
     * @param key：键
     * @return Object
     */
    public static Object getExpandValueByKey(TaskPo taskPo,String key){
        if(null==taskPo){
            return null;
        }
        String extend = taskPo.getExtend();
        // A blank or null extension yields null for every key without parsing.
        if(StringUtils.isBlank(taskPo.getExtend())){
            return null;
        }

        JSONObject expandObject ;
        try {
            // Text that fails to parse is replaced by an empty object, so a lookup on bad JSON
            // quietly returns null instead of throwing.
            expandObject = JSON.parseObject(extend);
        } catch (Exception e) {
            expandObject = new JSONObject();
        }
        return expandObject==null?null:expandObject.get(key);
    }


    /**
     * 判断任务链中是否装货任务在卸货任务之前
     * @param taskChain：当任务链
     * @return boolean
     */
    public static boolean isLoadFirstTaskChain(TaskChain taskChain){

        List<TaskPo> taskPos = taskChain.getTaskPos();
        return isLoadFirstTask(taskPos);
    }

    /**
     * 判断是否是先装货后卸货
     * @param taskPos
     * @return boolean
     */
    public static boolean isLoadFirstTask(List<TaskPo> taskPos) {
        // The loop keeps the last load and the last unload task it sees in list order, so with
        // several of each only the final ones are compared.
        TaskPo loadTask=null;
        TaskPo unloadTask=null;
        for (TaskPo taskPo : taskPos) {
            if(isLoadTask(taskPo)){
               loadTask=taskPo;
            }
            if(isUnloadTask(taskPo)){
                unloadTask=taskPo;
            }
        }
        // With no load task the chain cannot load first; with a load but no unload it counts as
        // load-first.
        if(null==loadTask){
            return false;
        }
        if(null==unloadTask){
            return true;
        }
        Double unloadTaskSequence = unloadTask.getSequence();
        Double loadTaskSequence = loadTask.getSequence();
        int unloadTaskIndex=taskPos.indexOf(unloadTask);
        int loadTaskIndex=taskPos.indexOf(loadTask);
        // Sequences win when both are set: a load at sequence 2.0 and an unload at 1.0 give false
        // even if the load appears earlier in the list; otherwise list positions are compared.
        if(null!=unloadTaskSequence && null!=loadTaskSequence){
            return unloadTaskSequence>loadTaskSequence;
        }
        return unloadTaskIndex>loadTaskIndex;
    }

    /**
     * 判断任务链中是否卸货任务在装货任务之前
     * @param taskChain：当任务链
     * @return boolean
     */
    public static boolean isUnloadFirstTaskChain(TaskChain taskChain){

        List<TaskPo> taskPos = taskChain.getTaskPos();
        return isUnloadFirstTask(taskPos);
    }

    /**
     * 判断是否是先卸货后装货
     * @param taskPos
     * @return boolean
     */
    public static boolean isUnloadFirstTask(List<TaskPo> taskPos) {
        TaskPo loadTask=null;
        TaskPo unloadTask=null;
        for (TaskPo taskPo : taskPos) {
            if(isLoadTask(taskPo)){
               loadTask=taskPo;
            }
            if(isUnloadTask(taskPo)){
                unloadTask=taskPo;
            }
        }
        // Mirror of isLoadFirstTask: no unload gives false, and an unload with no load gives true.
        if(null==unloadTask){
            return false;
        }
        if(null==loadTask){
            return true;
        }
        Double unloadTaskSequence = unloadTask.getSequence();
        Double loadTaskSequence = loadTask.getSequence();
        int unloadTaskIndex=taskPos.indexOf(unloadTask);
        int loadTaskIndex=taskPos.indexOf(loadTask);
        if(null!=unloadTaskSequence && null!=loadTaskSequence){
            // Example: an unload at sequence 1.0 and a load at 3.0 give true; equal sequences give
            // false.
            return unloadTaskSequence<loadTaskSequence;
        }
        return unloadTaskIndex<loadTaskIndex;
    }


    /**
     * 查看task是否属于等待重新设置中的任务
     * @param taskPo
     * @return boolean
     */
    public static boolean isTaskWaitForReassign(TaskPo taskPo){
        // Origin tasks always count as waiting for reassignment.
        if(Objects.equals(TaskTypeEnum.ORIGIN.getStatus(),taskPo.getAction())){
            return true;
        }

        // Any non-null value under "finish-pause" counts, whatever it is, even false or 0.
        Object expandValue = getExpandValueByKey(taskPo, "finish-pause");
        if(null!=expandValue){
            return true;
        }
        return false;
    }

    /**
     * 当前任务是否是未执行任务
     * @param taskPo
     * @return boolean
     */
    public static boolean isNoExecuteTask(TaskPo taskPo){
        // Unlike isFinished, this reads the status only through Objects.equals, so a null status
        // gives false.
        return Objects.equals(taskPo.getStatus(),TaskStatusEnum.NO_EXECUTE.getStatus());
    }
}
