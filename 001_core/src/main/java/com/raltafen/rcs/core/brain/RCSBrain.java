/*
 * Decides which AMR runs which task chain and handles traffic-lock requests for AMRs, using the
 * fleet, task, traffic and charge services that Spring injects. A single AMR goes through
 * dispatch, which picks one chain for that AMR's area and starts it. A full pass goes through
 * doFullDispatch, which submits each area to that area's executor and then filters the idle AMRs
 * and waiting chains before a configured strategy pairs them. noticeTraffic locks the next route
 * points for an AMR and appends them to its running task, but only once the startup wait has
 * passed.
 */
package com.raltafen.rcs.core.brain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskDispatchStrategyEnum;
import com.raltafen.rcs.core.brain.executor.AmrDispatchExecutor;
import com.raltafen.rcs.core.brain.strategy.TaskDispatchStrategy;
import com.raltafen.rcs.core.brain.strategy.TaskDispatchStrategyFactory;
import com.raltafen.rcs.core.charge.ChargeBrain;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.AmrIdentity;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.service.SpecialVertexService;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.TaskManager;
import com.raltafen.rcs.core.task.TaskMatcher;
import com.raltafen.rcs.core.traffic.TrafficWrap;
import com.raltafen.rcs.core.traffic.passageway.PassageWayManager;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RCSBrain {

    @Resource
    private FleetManager fleetManager;

    @Resource
    private TaskManager taskManager;

    @Resource
    private ChargeBrain chargeBrain;

    @Resource
    private TrafficWrap trafficWrap;

    @Resource
    private TaskMatcher taskMatcher;

    @Resource
    private PassageWayManager passageWayManager;

    @Resource
    private SpecialVertexService specialVertexService;

    @Resource
    private AmrDispatchManager amrDispatchManager;

    /**
     * Static, so it is set once when the class is initialised; noticeTraffic measures its startup
     * wait from this moment.
     */
    private final static long startTime = System.currentTimeMillis();

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Entry point for one AMR: unknown or non-dispatchable AMRs are logged and skipped, and the
     * result of the partial dispatch is not reported back.
     */
    public void dispatch(AmrIdentity amrIdentity) {
        // 1. Get amr
        String amrId = amrIdentity.getAmrId();
        AbstractAmr amr = fleetManager.getAmr(amrId);
        if (amr == null) {
            logger.warn("can not find amr by [" + amrId + "] when dispatching");
            return;
        }

        // 2. Check dispatchable
        if (!amr.dispatchable()) {
            logger.warn("amr [" + amrId + "] is not dispatched");
            return;
        }

        // 3. Do partial dispatch
        logger.info("amr [" + amrId + "] trigger partial dispatch");
        Long areaId = amr.getAreaId();
        this.doPartialDispatch(amrId, areaId);
    }

    /**
     * Asks the task manager for a chain that fits this AMR and area. It returns true only when a
     * chain was found and the private overload started it; with no chain it returns false.
     */
    protected boolean doPartialDispatch (String amrId, Long areaId) {
        AbstractAmr amr = fleetManager.getAmr(amrId);

        Optional<TaskChain> optionalTaskChain = this.taskManager.chooseTaskForAmr(amrId, areaId);

        return optionalTaskChain.isPresent() && this.doPartialDispatch(optionalTaskChain.get(), amr);
    }

    /**
     * Starts a chosen chain on an AMR. A paused chain is never assigned, and an AMR takes the
     * chain only if the matcher accepts the pair and the chain is adopted by that AMR.
     */
    private boolean doPartialDispatch(TaskChain taskChain, AbstractAmr amr) {
        // 1. Check amr and task
        if (taskChain == null || !taskChain.effective() || amr == null) {
            return false;
        }

        //判断任务是否是 pausing
        if(taskChain.getTaskChainPo().getStatus() == TaskChainStatusEnum.PAUSE.getStatus()){
            //任务都已经暂停了 就不分派 [叉出去的任务]
            if(!amr.isOutInterrupet() ){
                //如果叉出去的任务还需要执行 就不执行
                taskChain.pePdHandle(true,true);
            }
            // A paused chain always returns false here, whether or not pePdHandle ran.
            return false;

        }

        // 2. Match amr and task
        if (this.taskMatcher.match(taskChain, amr)) {

            // 2.1 Adopted order by cur amr
            if(taskChain.adoptedByAmr(amr,false,true)){
                amr.setTaskChain(taskChain);
                logger.info("amr [{}] doPartialDispatch run next task", amr.getId());
                // 2.2 Run next task.(Include start task process)
                amr.runNextTask();
                return true;

            }else{
                return false;

            }

        }
        return false;
    }

    /**
     * Areas are handled one at a time: get() blocks until an area's pass ends before the next area
     * is submitted. An exception inside one area comes out as ExecutionException and stops the
     * remaining areas.
     */
    public void doFullDispatch() throws ExecutionException, InterruptedException {
        //拿出全部在线车辆
        List<AbstractAmr> amrList = this.fleetManager.getOnlineAmr();

        //车辆在哪个区域ID
        Set<Long> areaIds = amrList.stream().map(AbstractAmr::getAreaId).collect(Collectors.toSet());

        //遍历区域ID 提交到该区域的 AmrDispatchExecutor 并阻塞等待完成
        for (Long areaId : areaIds) {
            //根据区域ID获取调度器
            AmrDispatchExecutor executorByAreaId = this.amrDispatchManager.getExecutorByAreaId(areaId);

            //获取提交的任务
            Future<?> submit = executorByAreaId.submit(() -> this.doFullDispatch(areaId));
            // Waiting here keeps the passes sequential, and it also passes any failure from the
            // area's executor back to the caller.
            submit.get();
        }

    }

    /**
     * Runs one dispatch pass for an area on that area's executor: it picks the strategy, collects
     * the filtered chains and AMRs, and hands both to the strategy.
     */
    public void doFullDispatch(Long areaId)  {
        logger.info("thinking about in the area ["+areaId+"] start *******");

        TaskDispatchStrategyEnum taskDispatchStrategyEnum = TaskDispatchStrategyEnum.statusOf(ProgramConstant.TASK_DISPATCH_STRATEGY);

        // An unknown or missing configured strategy value falls back to TASK_SELECT_AMR, so a pass
        // always has a strategy.
        if (null == taskDispatchStrategyEnum) {
            taskDispatchStrategyEnum = TaskDispatchStrategyEnum.TASK_SELECT_AMR;
        }

        TaskDispatchStrategy strategyInstance = TaskDispatchStrategyFactory.getStrategyInstance(taskDispatchStrategyEnum);

        //获取到调度器之后 获取 车和任务 , 会根据条件筛选车辆和任务
        Pair<List<TaskChain>, List<AbstractAmr>> taskAndAmr = this.unspecifiedTaskAndEffectiveAmr(areaId);

        //待分配任务队列
        List<TaskChain> unspecifiedTask = taskAndAmr.getKey();
        //可用车辆队列
        List<AbstractAmr> effectiveAmrList = taskAndAmr.getValue();

        //检测可派车
        if (!this.checkDispatch(unspecifiedTask, effectiveAmrList)) {
            logger.info("thinking about in the area ["+areaId+"] early termination *******");
            return;
        }

        //开始派车
        strategyInstance.doDispatch(effectiveAmrList, unspecifiedTask);

        logger.info("thinking about in the area ["+areaId+"] end *******");
    }

    /**
     * Charge planning is handed entirely to ChargeBrain by AMR id.
     */
    public void noticeCharge(AmrIdentity amrIdentity) {
        // 1. Get amr id
        String amrId = amrIdentity.getAmrId();

        // 2. Plan with amr
        this.chargeBrain.plan(amrId);
    }

    /**
     * Locks the next points for an AMR, but not during the startup wait or while its current split
     * task does not allow traffic requests.
     */
    public void noticeTraffic(AmrIdentity amrIdentity) {
        // 1. Get amr
        String amrId = amrIdentity.getAmrId();
        AbstractAmr amr = this.fleetManager.getAmr(amrId);
        if (amr != null) {
            logger.info("ProgramConstant.RESTART_TRAFFIC_WAIT_TIME=" + ProgramConstant.RESTART_TRAFFIC_WAIT_TIME);
            //计算当前车启动 交管的时长
            long diff = System.currentTimeMillis() - startTime;
            // The constant is in seconds and is compared in milliseconds; for example, a value of
            // 30 means requests in the first 30000 ms after startup are ignored.
            if (diff < ProgramConstant.RESTART_TRAFFIC_WAIT_TIME * 1000) {
                return;
            }

            //判断是不是有交通管制,如果有交通管制是不能发起请求的
            RunningTask runningTask = amr.getRunningTask();
            if(null!=runningTask){
                SplitTask splitTask = runningTask.getSplitTask();
                if(null!=splitTask){
                    if(!splitTask.trafficAble()){
                        return;
                    }
                }
            }

            // 2. Lock next traffic points, lose it if no right
            List<String> locked = this.trafficWrap.lockPoints(amr);

            // 3. Update next point locks to sub task; an AMR without a running task has none
            if (null != runningTask && locked.size() > 0) {
                Route route = amr.getRoute();
                List<Vertex> allVertexes = route.getAllVertexes();
                // Indexes the route's vertices by their vertex code so the locked codes can be
                // turned back into vertices in lock order.
                Map<String, Vertex> map = allVertexes.stream().distinct().collect(Collectors.toMap(e -> e.getVertexPo().getCode(), e -> e));
                List<Vertex> collect = locked.stream().map(map::get).collect(Collectors.toList());

                if (!collect.isEmpty()) {
                    logger.info("amr [{}] add lock vertex [{}] to subTask!", amrId, locked);

                    runningTask.appendVertex(collect);
                }
            }
        } else {
            logger.warn("amr [" + amrId + "] not task or task has been frozen !");
        }
    }

    /**
     * Hands release of the AMR's other locked points to TrafficWrap; unknown AMR ids are ignored
     * without logging.
     */
    public void releaseOtherLockedPoints(AmrIdentity amrIdentity) {
        // 1. Get amr
        String amrId = amrIdentity.getAmrId();
        AbstractAmr amr = this.fleetManager.getAmr(amrId);
        if (amr != null) {

            logger.info("amr ["+amr.getId()+"] release other locked point ");
            this.trafficWrap.releaseOtherLockedPoints(amr);
        }
    }

    /**
     * Shared guard: it returns false and logs the reason when there are no chains or no AMRs,
     * checking chains first.
     */
    private boolean checkDispatch(List<TaskChain> taskChains, List<AbstractAmr> amrs) {
        if (taskChains == null || taskChains.size() == 0) {
            logger.info("task chain queue is empty , skip task dispatch!");
            return false;
        }
        if (amrs == null || amrs.size() == 0) {
            logger.info("idle amr queue is empty , skip task dispatch!");
            return false;
        }
        return true;
    }

    /**
     * Builds the inputs for one area pass. It removes AMRs that already have work, fetches waiting
     * chains, moves grouped chains to the front, and drops chains whose predecessor chain is still
     * unspecified.
     */
    private Pair<List<TaskChain>, List<AbstractAmr>> unspecifiedTaskAndEffectiveAmr(Long areaId) {

        List<AbstractAmr> effectiveAmrList = this.fleetManager.getEffectiveAmrList(areaId);

        List<String> effectiveAmrIds = effectiveAmrList.stream().map(AbstractAmr::getId).collect(Collectors.toList());

        logger.info("area ["+areaId+"] effectiveAmrIds: [{}]", effectiveAmrIds);

        // Filters effectiveAmrList in place, so the list returned in the Pair below is the
        // filtered one.
        removeIllegalAmr(areaId, effectiveAmrList);

        //taskChains 是等待分配的任务, 数量上限为该区域的车辆数
        List<TaskChain> taskChains = this.taskManager.chooseTaskForAmrWithLimit(areaId, this.fleetManager.getAmrList(areaId).size());

        // 1. Check task and effectiveAmrList
        if (!this.checkDispatch(taskChains, effectiveAmrList)) {
            return new Pair<>();
        }

        // 将有 GROUP_ID 的任务放到前面
        List<TaskChain> groupList = taskChains.stream().filter(taskChain -> taskChain.getTaskChainPo().getGroupId() != null).collect(Collectors.toList());
        List<TaskChain> noGroupList = taskChains.stream().filter(taskChain -> taskChain.getTaskChainPo().getGroupId() == null).collect(Collectors.toList());
        groupList.addAll(noGroupList);
        taskChains = groupList;

        List<Long> beginTaskChainIds = taskChains.stream().map(taskChain -> taskChain.getTaskChainPo().getId()).collect(Collectors.toList());
        logger.info("area ["+areaId+"] idle order ids: [{}]", beginTaskChainIds);

        // 2. Remove task chains whose pre task chain is unspecified
        // 有前序的任务不参与运输
        taskChains.removeIf(TaskChain::unSpecifiedPreTaskChainExists);
        logger.info("area ["+areaId+"] idle order ===>" + JSON.toJSONString(taskChains));

        List<Long> taskChainIds = taskChains.stream().map(taskChain -> taskChain.getTaskChainPo().getId()).collect(Collectors.toList());
        logger.info("area ["+areaId+"] idle order ids: [{}]", taskChainIds);

        // log
        List<JSONObject> amrLogInfoList = effectiveAmrList.stream().map(AbstractAmr::getAmrLogInfo).collect(Collectors.toList());
        logger.info("area ["+areaId+"] distributable amr ===>" + JSON.toJSONString(amrLogInfoList));

        List<String> distributableAmrIds = effectiveAmrList.stream().map(AbstractAmr::getId).collect(Collectors.toList());
        logger.info("area ["+areaId+"] distributableAmrIds: [{}]", distributableAmrIds);

        return new Pair<>(taskChains, effectiveAmrList);
    }

    /**
     * Drops AMRs from the given list that are already tied to a chain. The list must be mutable
     * because removeIf changes it.
     */
    private void removeIllegalAmr(Long areaId,  List<AbstractAmr> effectiveAmrList) {
        if (effectiveAmrList.isEmpty()) {
            return;
        }

        List<TaskChain> runAndCandidateTask = this.taskManager.chooseRunAndCandidateTask(areaId);

        // 0. 删除已经被指定，但是没有开始执行的小车
        List<Long> candidateAndBindAmrIds = runAndCandidateTask.stream()
                .filter(taskChain -> Objects.equals(TaskChainStatusEnum.NO_EXECUTE.getStatus(), taskChain.getTaskChainPo().getStatus()))
                .map(taskChain -> {
                    // An assigned AMR id wins over a candidate id. A chain with neither one
                    // contributes 0L, which matches an AMR only if that AMR's long id is 0.
                    if (null != taskChain.getTaskChainPo().getAmrId()) {
                        return taskChain.getTaskChainPo().getAmrId();
                    }

                    if (null != taskChain.getTaskChainPo().getCandidateAmrId()) {
                        return taskChain.getTaskChainPo().getCandidateAmrId();
                    }

                    return 0L;
                }).collect(Collectors.toList());

        effectiveAmrList.removeIf(amr -> candidateAndBindAmrIds.contains(amr.getLongId()));

        logger.info("area ["+areaId+"] candidateAndBindAmrIds: [{}]", candidateAndBindAmrIds);

        // 1. 删除空闲但已经绑定了执行中任务的车
        List<Long> runningTaskAmrIds = runAndCandidateTask.stream()
                .filter(taskChain ->  !Objects.equals(TaskChainStatusEnum.NO_EXECUTE.getStatus(), taskChain.getTaskChainPo().getStatus()))
                .map(taskChain -> taskChain.getTaskChainPo().getAmrId())
                .collect(Collectors.toList());

        // AMRs bound to a chain past NO_EXECUTE are removed only when idle; busy ones are left for
        // the rest of the pass.
        effectiveAmrList.removeIf(amr -> amr.isIdle() && runningTaskAmrIds.contains(amr.getLongId()));

        logger.info("area ["+areaId+"] runningTaskAmrIds: [{}]", runningTaskAmrIds);

        // 2. 记录已经被指定候选车辆的任务链
        List<TaskChain> candidateTaskChains = runAndCandidateTask.stream()
                .filter(taskChain -> null != taskChain.getTaskChainPo().getCandidateAmrId()).collect(Collectors.toList());

        // Maps each chain id to its candidate AMR id; the map is only logged and does not affect
        // the filtering.
        Map<Long, Long> amrIdAndTaskChainId = candidateTaskChains.stream()
                .collect(Collectors.toMap(
                        taskChain -> taskChain.getTaskChainPo().getId(),
                        taskChain -> taskChain.getTaskChainPo().getCandidateAmrId()
                ));

        logger.info("current candidate info (taskChainId => amrId) : [{}]", amrIdAndTaskChainId);
    }
}
