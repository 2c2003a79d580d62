/*
 * Wraps one persisted task row (TaskPo) and moves it through its status lifecycle: adoptedByAmr
 * binds a vehicle and sets EXECUTING, then finish, cancel or error close the task and broadcast an
 * event only when the guarded update hits exactly one row. Static lookups and getNeighborTask load
 * rows by id, by executing vehicle, or by chain sequence. The extend column is parsed lazily into
 * a cached JSON object. That object feeds the expand hooks, the expected next point, and the
 * search for neighbouring tasks in the same extend group ordered by extendPriority.
 */
package com.raltafen.rcs.core.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.annotations.AutoClear;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskStatusEnum;
import com.raltafen.rcs.core.base.exceptions.AmrExecuteTaskException;
import com.raltafen.rcs.core.event.Broadcaster;
import com.raltafen.rcs.core.event.TaskCancelEvent;
import com.raltafen.rcs.core.event.TaskErrorEvent;
import com.raltafen.rcs.core.event.TaskFinishEvent;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.task.expand.DockExpand;
import com.raltafen.rcs.core.task.expand.TaskExpandManager;
import com.raltafen.rcs.core.task.mapper.TaskMapper;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.service.TaskService;
import com.raltafen.rcs.core.task.utils.SplitUtils;
import com.raltafen.rcs.core.utils.FilterUtils;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AutoClear(mapperName = "taskMapper", biginDataField = "create_time", daysAgo = 360)
public class Task extends AutoInjectDomain {

    /**
     * The backing row; it is null when a lookup found nothing, and the lifecycle methods then
     * return false.
     */
    private TaskPo taskPo;

    @DomainInject
    TaskMapper taskMapper;

    @DomainInject
    TaskService taskService;

    @DomainInject
    Broadcaster broadcaster;

    @DomainInject
    TaskExpandManager taskExpandManager;

    /**
     * Parsed form of taskPo's extend text, filled on first use by parseExpand and then reused; it
     * is not refreshed if the row's extend changes later.
     */
    private JSONObject expandObject;
    /**
     * Fallback returned by getExpectNextTaskPoint when extend has no expectNextTaskPoint key; only
     * the two-argument constructor sets it.
     */
    private String nextTaskTarget;

    /**
     * Dock expand resolved on the first dockExpand call and reused for later calls on this
     * instance.
     */
    private DockExpand dockExpand;

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Returns empty when no row has this primary key; the fresh instance is built only to reach
     * its taskMapper before the row is attached.
     */
    public static Optional<Task> getTask(Long id) {
        Task task = new Task();
        TaskPo taskPo = task.taskMapper.selectByPrimaryKey(id);
        if (taskPo == null) {
            return Optional.empty();
        }
        task.taskPo = taskPo;
        return Optional.of(task);
    }
    
    public Task(TaskPo taskPo,String nextTaskTarget) {
        this.taskPo = taskPo;
        this.nextTaskTarget = nextTaskTarget;
    }

    public Task() {
    }

    public Task(TaskPo taskPo) {
        this.taskPo = taskPo;
    }

    /**
     * Never returns null: when the vehicle has zero or several EXECUTING rows, the returned task
     * has no row and its lifecycle methods return false.
     */
    public static Task getRunningTask(String amrId) {
        Task task = new Task();
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("amr_id", amrId).andFieldEqualTo("status", TaskStatusEnum.EXECUTING.getStatus());
        List<TaskPo> taskPos = task.taskMapper.selectByExample(filterExample);
        if (taskPos.size() == 1) {
            task.taskPo = taskPos.get(0);
        }
        return task;
    }

    /**
     * Amr interface, which is used to bind the task.
     *
     * @param amr amr
     * @return successful binding or failing binding.
     */
    public boolean adoptedByAmr(AbstractAmr amr) throws AmrExecuteTaskException {
        // Checks run in a fixed order: the full-load checks throw even for a task already EXECUTED
        // or later, while the status and vehicle-mismatch checks return false without throwing.
        if(!checkPo()){
            logger.warn("task was not exist!");
            return false;
        }
        //满载却执行装载行为
        if (amr.getLoadStatus().equals(LoadStatusEnum.FULL) && SplitUtils.isLoadTask(taskPo.getAction())) {
            logger.warn("Full state expected load task, and task id is:" + taskPo.getId());
            throw new AmrExecuteTaskException("amr [" + amr.getId() + "] not execute task ,cause amr full load!");
        }

        //满载却执行充电任务
        if (amr.getLoadStatus().equals(LoadStatusEnum.FULL) && SplitUtils.isChargeTask(taskPo.getAction())) {
            logger.warn("Full state expected charge task, and task id is:" + taskPo.getId());
            throw new AmrExecuteTaskException("amr [" + amr.getId() + "] can't execute charge task ,cause amr full load!");
        }

        //一旦任务状态已经大于等于已执行了，直接返回
        if (TaskStatusEnum.EXECUTED.getStatus() <= taskPo.getStatus()) {
            // Any status numerically at or above EXECUTED's value ends adoption here, so a
            // finished task is not rebound.
            return false;
        }

        //查询车辆当前空载状态
        if (!ProgramConstant.UNLOAD_WHEN_EMPTY && amr.getLoadStatus().equals(LoadStatusEnum.EMPTY) && SplitUtils.isUnloadTask(taskPo.getAction())) {
            logger.warn("empty state expected unload task, and task id is:" + taskPo.getId());
            throw new AmrExecuteTaskException("amr [" + amr.getId() + "] can't execute unload task ,cause amr empty!");
        }

        //检查执行车辆是否是指定车辆或者没指定车辆
        Long amrId = taskPo.getAmrId();
        Long actualId = amr.getLongId();
        // A task with no preassigned vehicle accepts any vehicle, while an assigned id accepts
        // only that vehicle; for example, amrId 7 rejects a vehicle whose long id is 8.
        if (amrId != null && !actualId.equals(amrId)) {
            logger.warn(
                    "the vehicle id specified by the task chain [" + taskPo.getTaskChainId() + "]-task [" + taskPo.getId()
                            + "] is inconsistent with the actual vehicle");
            return false;
        }
        // Binding the vehicle before the update records a task that had no preassigned vehicle
        // against this one.
        taskPo.setAmrId(actualId);

        Date date = new Date();
        // The start time is kept from the first adoption, while the modify time changes on every
        // adoption of a not-yet-executed task.
        if (Objects.isNull(taskPo.getStartTime())) {
            taskPo.setStartTime(date);
        }
        taskPo.setModifyTime(date);
        taskPo.setStatus(TaskStatusEnum.EXECUTING.getStatus());
        // Success requires exactly one row matched by the id-and-uuid filter; on zero rows the
        // in-memory taskPo still holds the new values.
        return taskMapper.updateByExample(taskPo, FilterUtils.getCommonFilterExample(taskPo.getId(), taskPo.getUuid())) == 1;
    }

    /**
     * Amr interface, which is used to finish the task.
     *
     * @return successful finish or failing finish.
     */
    public boolean finish() {
        if(!checkPo()){
            logger.warn("task was not exist!");
            return false;
        }
        // Only an EXECUTING task can finish; any other status returns false with nothing written.
        if (TaskStatusEnum.EXECUTING.getStatus() != taskPo.getStatus()) {
            return false;
        }
        taskPo.setFinishTime(new Date());
        taskPo.setStatus(TaskStatusEnum.EXECUTED.getStatus());
        boolean ret = taskMapper.updateByExample(taskPo, FilterUtils.getCommonFilterExample(taskPo.getId(), taskPo.getUuid())) == 1;
        // The finish event carries the chain id and task id and is sent only after the one-row
        // update succeeds.
        if (ret) broadcaster.broadcast(new TaskFinishEvent(createIdentity()));
        return ret;
    }

    /**
     * Create or update saving tasks.
     */
    public void saveOrUpdate(){
        // A null id means the row was never stored, so it is inserted; otherwise it is updated
        // through the id-and-uuid filter and the row count is ignored.
        if(taskPo.getId() == null){
            taskMapper.insert(taskPo);
        }else{
            taskMapper.updateByExample(taskPo, FilterUtils.getCommonFilterExample(taskPo.getId(), taskPo.getUuid()));
        }
    }

    /**
     * Amr interface, which is used to cancel the task.
     *
     * @return successful cancel or failing cancel.
     */
    public boolean cancel() {
        if(!checkPo()){
            logger.warn("task was not exist!");
            return false;
        }
        // Same transition rule as finish, ending in CANCEL instead of EXECUTED.
        if (TaskStatusEnum.EXECUTING.getStatus() != taskPo.getStatus()) {
            return false;
        }
        taskPo.setFinishTime(new Date());
        taskPo.setStatus(TaskStatusEnum.CANCEL.getStatus());
        boolean ret = taskMapper.updateByExample(taskPo, FilterUtils.getCommonFilterExample(taskPo.getId(), taskPo.getUuid())) == 1;
        if (ret) broadcaster.broadcast(new TaskCancelEvent(createIdentity()));
        return ret;
    }

    /**
     * Amr interface, which is used to error the task.
     *
     * @return successful error marking or failing error marking.
     */
    public boolean error() {
        if(!checkPo()){
            logger.warn("task was not exist!");
            return false;
        }
        if (TaskStatusEnum.EXECUTING.getStatus() != taskPo.getStatus()) {
            return false;
        }
        taskPo.setFinishTime(new Date());
        taskPo.setStatus(TaskStatusEnum.ERROR.getStatus());
        // Related tasks are handed to taskService before the error event is broadcast.
        if (taskMapper.updateByExample(taskPo, FilterUtils.getCommonFilterExample(taskPo.getId(), taskPo.getUuid())) == 1) {
           handleRefTaskAfterError();
            broadcaster.broadcast(new TaskErrorEvent(createIdentity()));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks as ERROR the later tasks in the same chain that share this task's refTaskSequence,
     * whatever their current status; for example, sequence 3 with refTaskSequence 1 affects chain
     * tasks of sequence 4 and above that carry refTaskSequence 1.
     */
    private void handleRefTaskAfterError() {
        if (taskPo.getRefTaskSequence() == null) {
            return;
        }
        FilterExample example = new FilterExample();
        example.createCriteria()
                .andFieldEqualTo("task_chain_id", taskPo.getTaskChainId())
                .andFieldEqualTo("ref_task_sequence", taskPo.getRefTaskSequence())
                .andFieldGreaterThan("sequence", taskPo.getSequence());
        List<TaskPo> taskPos = taskMapper.selectByExample(example);
        // The lambda parameter shadows the field, so these writes touch only the fetched rows.
        taskPos.forEach(taskPo -> {
            taskPo.setFinishTime(new Date());
            taskPo.setStatus(TaskStatusEnum.ERROR.getStatus());
        });
        taskService.updateTaskPos(taskPos);
    }

    /**
     * Find the previous task.
     */
    public Task findPrev() {
        return getNeighborTask(true);
    }

    /**
     * Find the next task.
     */
    public Task findNext() {
        return getNeighborTask(false);
    }

    /**
     * Queries the chain for sequences on one side of this task and sorts so the nearest comes
     * first. With sequences 1, 2 and 5 and current 2, prev yields 1 and next yields 5; when no row
     * exists on that side, the result is null.
     */
    private Task getNeighborTask(boolean prev) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria().andFieldEqualTo("task_chain_id", taskPo.getTaskChainId());
        if (prev)
            criteria.andFieldLessThan("sequence", taskPo.getSequence());
        else
            criteria.andFieldGreaterThan("sequence", taskPo.getSequence());
        example.setOrderByClause(prev ? "sequence desc" : "sequence");
        List<TaskPo> taskPoList = taskMapper.selectByExample(example);
        if (taskPoList.size() == 0) {
            return null;
        } else {
            Task task = new Task();
            task.taskPo = taskPoList.get(0);
            return task;
        }
    }

    /**
     * Replacing the row does not clear the cached expandObject or dockExpand.
     */
    public void setTaskPo(TaskPo taskPo) {
        this.taskPo = taskPo;
    }

    public TaskPo getTaskPo() {
        return taskPo;
    }

    /**
     * Runs the before-run expand only for a stored task (id above zero) that has extend text.
     */
    public void beforeRun(AbstractAmr amr) {
        if (checkPo() && checkExtraPo() && taskPo.getExtend() != null)
            taskExpandManager.getBeforeRunExpand(this).expand(amr, this);
    }


    /**
     * Returns false when the hook is skipped, the same value an expand returning false would give.
     */
    public boolean beforeOver(AbstractAmr amr) {
        if (checkPo() && checkExtraPo() && taskPo.getExtend() != null) {
            boolean expandStatus = taskExpandManager.getBeforeOverExpand(this).expand(amr, this);
            logger.info("amr [{}] with task [{}] beforeOver expand interception status: [{}]", amr.getId(), getTaskPo().getId(), expandStatus);
            return expandStatus;
        }
        return false;
    }



    public void dockExpand(AbstractAmr amr) {
        if (checkPo() && checkExtraPo() && taskPo.getExtend() != null) {
            // The dock expand is looked up once per instance; later calls reuse it even if
            // setTaskPo changed the row.
            if (null == dockExpand) {
                dockExpand = taskExpandManager.getDockExpand(this);
            }
            boolean expandStatus = dockExpand.expand(amr, this);
            logger.info("amr [{}] with task [{}] beforeOver expand interception status: [{}]", amr.getId(), getTaskPo().getId(), expandStatus);

        }
    }

    private boolean checkPo() {
        return taskPo != null;
    }

    /**
     * Callers test checkPo first because this dereferences taskPo.
     */
    private boolean checkExtraPo() {
        return taskPo.getId() > 0;
    }

    private TaskIdentity createIdentity() {
        return new TaskIdentity(taskPo.getTaskChainId(), taskPo.getId());
    }

    public Set<String> getExpandKeySet(){
        // Triggers the lazy parse; the method returns null only if the parse left no object.
        if(expandObject == null) parseExpand();
        return expandObject == null ? null : expandObject.keySet();
    }

    public Object getExpandValue(String key){
        if(expandObject == null) parseExpand();
        return expandObject == null ? null : expandObject.get(key);
    }

    /**
     * Blank or unparseable extend text, and a missing row, all yield an empty object, so a bad
     * extend value behaves like one with no entries.
     */
    protected void parseExpand() {
        if(checkPo()) {
            String extend = taskPo.getExtend();
            if (StringUtils.isBlank(taskPo.getExtend())) {
                expandObject = new JSONObject();
            } else {
                try {
                    expandObject = JSON.parseObject(extend);
                } catch (Exception e) {
                    expandObject = new JSONObject();
                }
            }
        } else{
            expandObject = new JSONObject();
        }
    }

    public boolean extendPreTaskExists() {
        return getExtendPreTask() != null;
    }

    /**
     * Among unfinished tasks sharing this task's extendGroup entry, returns the one whose
     * extendPriority is the smallest value above this task's. For example, current 2 with group
     * priorities 1, 3 and 5 gives the task at 3; the result is null if none is higher.
     */
    public TaskPo getExtendPreTask() {
        if(expandObject == null){
            parseExpand();
        }

        if (expandObject.containsKey("extendGroup") && expandObject.containsKey("extendPriority")) {
            // Priority is re-read from the raw extend text rather than from expandObject.
            String currPriority = JSONObject.parseObject(this.taskPo.getExtend()).get("extendPriority").toString();
            List<TaskPo> extendGroupTasks = getContainExtendGroupTasks(this.taskPo.getExtend());
            Map<Integer, TaskPo> preTaskPoMap = new HashMap<>();
            extendGroupTasks.forEach(taskPo -> {
                String extend = taskPo.getExtend();
                JSONObject jsonObject = JSONObject.parseObject(extend);
                Object priority = jsonObject.get("extendPriority");
                // The current task has equal priority, so it is never chosen; when two tasks share
                // a priority, the later one in the result overwrites the earlier one in the map.
                int parseInt = Integer.parseInt(priority.toString());
                if (parseInt > Integer.parseInt(currPriority)) {
                    preTaskPoMap.put(parseInt, taskPo);
                }
            });
            if (preTaskPoMap.size() > 0) {
                Integer next = preTaskPoMap.keySet().stream().min(Comparator.comparingInt(Integer::intValue)).get();
                TaskPo taskPo = preTaskPoMap.get(next);
                logger.info("current task id :{},task chain id:{}", this.taskPo.getId(), this.taskPo.getTaskChainId());
                logger.info("find pre task po :{},task chain id:{}", taskPo, taskPo.getTaskChainId());
                return taskPo;
            }
        }
        return null;
    }

    /**
     * Mirror of getExtendPreTask that picks the largest priority below the current one, so
     * priorities 1, 3 and 5 around current 4 give 3.
     */
    public TaskPo getExtendAfterTask () {
        if (expandObject == null) {
            parseExpand();
        }

        if (expandObject.containsKey("extendGroup") && expandObject.containsKey("extendPriority")) {
            String currPriority = JSONObject.parseObject(this.taskPo.getExtend()).get("extendPriority").toString();
            List<TaskPo> extendGroupTasks = getContainExtendGroupTasks(this.taskPo.getExtend());
            Map<Integer, TaskPo> afterTaskPoMap = new HashMap<>();
            extendGroupTasks.forEach(taskPo -> {
                String extend = taskPo.getExtend();
                JSONObject jsonObject = JSONObject.parseObject(extend);
                Object priority = jsonObject.get("extendPriority");
                int parseInt = Integer.parseInt(priority.toString());
                if (parseInt < Integer.parseInt(currPriority)) {
                    afterTaskPoMap.put(parseInt, taskPo);
                }
            });

            if (afterTaskPoMap.size() > 0) {
                // Sorting in descending order and taking the first element yields the maximum of
                // the lower priorities.
                List<Integer> collect = afterTaskPoMap.keySet().stream().sorted(Comparator.comparingInt(Integer::intValue).reversed()).collect(Collectors.toList());
                TaskPo taskPo = afterTaskPoMap.get(collect.get(0));
                logger.info("current task id :{},task chain id:{}", this.taskPo.getId(), this.taskPo.getTaskChainId());
                logger.info("find after task po :{},task chain id:{}", taskPo, taskPo.getTaskChainId());
                return taskPo;
            }
        }
        return null;
    }

    /**
     * Builds the group filter by text matching: braces are stripped, the text is split on commas,
     * and the first fragment mentioning extendGroup becomes a LIKE pattern. So
     * {"extendGroup":"A","extendPriority":2} matches rows whose extend contains "extendGroup":"A".
     * Only rows with status below EXECUTED and non-null extend are returned, across all chains.
     */
    private List<TaskPo> getContainExtendGroupTasks (String extend) {
        FilterExample filterExample = new FilterExample();
        extend = extend.replace("{", "").replace("}", "");
        FilterExample.Criteria criteria = filterExample.createCriteria();
        criteria.andFieldLessThan("status", TaskStatusEnum.EXECUTED.getStatus()).andFieldIsNotNull("extend");
        String[] split = extend.split(",");
        // If no fragment mentions extendGroup, no LIKE is added and every unfinished row with
        // extend text is returned.
        for (String s : split) {
            if (s.contains("extendGroup")) {
                criteria.andFieldLike("extend", "%" + s + "%");
                break;
            }
        }
        List<TaskPo> taskPos = taskMapper.selectByExample(filterExample);
        return taskPos;
    }


    public String getExpectNextTaskPoint() {
        if(expandObject == null){
            parseExpand();
        }
        // An expectNextTaskPoint entry in extend takes precedence over the constructor-supplied
        // nextTaskTarget.
        if(expandObject.containsKey("expectNextTaskPoint")){
            return expandObject.get("expectNextTaskPoint").toString();
        }
        return nextTaskTarget;
    }
}
