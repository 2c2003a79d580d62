/*
 * Creates, lists, fetches, cancels, pauses and resumes task chains for the web layer, and returns
 * every outcome as a BaseResponse rather than throwing. Creation runs checkParam, then the BO's
 * own processing, then the insert through TaskService. For a charge task, checkParam occupies the
 * pile at the first task's end point, chargePileBindTask links that pile to the new chain id after
 * the insert, and cancelExceptionOccupyChargePile releases it on failure. Listing builds a
 * FilterExample from the request and narrows it to the caller's permitted areas and groups from
 * IdentityManage before paging through TaskChainMapper.
 */
package com.raltafen.rcs.web.plugin.task.services;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageRowBounds;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.charge.ChargePile;
import com.raltafen.rcs.core.charge.ChargePileHistory;
import com.raltafen.rcs.core.charge.ChargePileManager;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.group.Group;
import com.raltafen.rcs.core.group.model.GroupPo;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.mapper.TaskChainMapper;
import com.raltafen.rcs.core.task.mapper.TaskTypeMapper;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.model.TaskTypePo;
import com.raltafen.rcs.core.task.push.TaskPush;
import com.raltafen.rcs.core.task.service.TaskService;
import com.raltafen.rcs.core.utils.FilterUtils;
import com.raltafen.rcs.web.plugin.task.models.bo.TaskChainBO;
import com.raltafen.rcs.web.plugin.task.models.dto.TaskCancelDto;
import com.raltafen.rcs.web.plugin.task.services.adapter.TaskCancelAdapter;
import com.raltafen.rcs.web.plugin.user.service.IdentityManage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class TaskProcessService {
    private Logger logger = LoggerFactory.getLogger(TaskProcessService.class);

    @Resource
    TaskService taskService;
    @Resource
    TaskChainMapper taskChainMapper;
    @Resource
    TaskTypeMapper taskTypeMapper;
    @Resource
    FleetManager fleetManager;
    @Resource
    IdentityManage identityManage;
    @Resource
    TaskCancelAdapter adapter;
    @Resource
    TaskPush taskPush;

    @Autowired
    private ChargePileManager chargePileManager;


    /**
     * Returns the new chain id on success. checkParam may already have occupied a charge pile, so
     * every failure path here calls cancelExceptionOccupyChargePile; that method frees the pile
     * only when the chain's amr holds it. The catch also covers exceptions thrown after the
     * insert, including those from chargePileBindTask.
     */
    public BaseResponse<Long> makeTask(TaskChainBO taskChainBO) {
        logger.info(taskChainBO.toString());
        try {
            Assert.notNull(taskChainBO, "请求参数不能为空");
            String result = checkParam(taskChainBO);
            // checkParam signals success with null; any non-empty string is the failure message
            // sent back to the caller.
            if (result != null && !"".equals(result)) {
                //释放预占用充电桩
                cancelExceptionOccupyChargePile(taskChainBO);
                return BaseResponse.buildFailedResponse(result);
            }

            // These two BO steps run only after validation has passed, and before the TaskChain is
            // built from the chain and task list.
            taskChainBO.taskChainProcess();
            taskChainBO.taskProcess();
            TaskChain taskChain = new TaskChain(taskChainBO.getTaskChain(), taskChainBO.getTasks());
            taskService.insertOrUpdateTaskChain(taskChain);
            //占用充电桩
            chargePileBindTask(taskChainBO);
        } catch (Exception e) {
            cancelExceptionOccupyChargePile(taskChainBO);
            e.printStackTrace();
            return BaseResponse.buildFailedResponse("任务添加失败");
        }
        return BaseResponse.buildSuccessfulResponse(taskChainBO.getTaskChain().getId());
    }

    /**
     * Looks up the pile by the first task's map id and end point code. It then releases the pile
     * only if the chain's amr currently holds a pile with the same id. For example, if amr 7 holds
     * pile 3 and the task targets pile 3, pile 3 is released; if the task targets pile 5, nothing
     * is released.
     */
    private void cancelExceptionOccupyChargePile(TaskChainBO taskChainBO) {
        if (taskChainBO.chargeTask()) {
            TaskPo taskPo = taskChainBO.getTasks().get(0);
            Long amrId = taskChainBO.getTaskChain().getAmrId();
            ChargePile chargePile = ChargePile.getByVertexCode(taskPo.getMapId(), taskPo.getEndPointCode());
            if (chargePile.isPresent()) {
                //根据amrId 进行过滤比较，保证不会误将其他amr预占用释放
                List<ChargePile> chargePileByAmr = chargePileManager.getChargePileByAmr(amrId);
                List<ChargePile> collect = chargePileByAmr.stream().filter(chargePiles -> chargePile.getChargePilePo().getId().equals(chargePiles.getChargePilePo().getId())).collect(Collectors.toList());
                //此充电桩由该amr占用时才释放
                if (collect.size() != 0) {
                    logger.error("amr={} make charge Task Exception release Occupy chargePile。chargePile={}", amrId, chargePile.getChargePilePo().getName());
                    chargePileManager.release(chargePile);
                }
            }
        }
    }

    /**
     * Charge entry point. The caller does not pick the pile: chargePileManager.selectChargePile
     * chooses one for the amr. The task end points are then redirected to that pile's vertex, and
     * makeTask validates the chain and occupies the pile again through checkParam. The request is
     * rejected when the chain, tasks or amrId are missing, the task is not a charge task, the amr
     * is unknown, or the amr is already recharging.
     */
    public BaseResponse<Long> makerChargeTask(TaskChainBO taskChainBO) {
        Long amrId = taskChainBO.getTaskChain() == null ? null : taskChainBO.getTaskChain().getAmrId();
        if (taskChainBO.getTasks() == null || !taskChainBO.chargeTask() || taskChainBO.getTaskChain() == null || amrId == null) {
            return BaseResponse.buildFailedResponse("请求参数错误");
        }

        AbstractAmr amr = fleetManager.getAmr(amrId.toString());
        if (amr == null) {
            return BaseResponse.buildFailedResponse("指定车辆不存在");
        }
        if (amr.isRecharging()) {
            return BaseResponse.buildFailedResponse("已在充电中");
        }
        ChargePile chargePile = chargePileManager.selectChargePile(amr);
        logger.info("amr={},makerChargeTask chargePile={}", amr.getId(), chargePile == null ? null : JSONObject.toJSONString(chargePile));
        if (chargePile == null) {
            return BaseResponse.buildFailedResponse("未能找到合适的充电桩");
        }
        //设置任务与任务链信息
        setTaskAndChainInfo(taskChainBO, chargePile);

        //创建任务
        return makeTask(taskChainBO);
    }

    /**
     * Renames the chain to the charge type description, gives it priority 1, and points every task
     * at the pile's vertex and map. peek edits the same TaskPo objects that stay in the BO. On an
     * exception the pile is released and the error is swallowed, so the caller's makeTask still
     * runs.
     */
    private void setTaskAndChainInfo(TaskChainBO taskChainBO, ChargePile chargePile) {
        try {
            String vertexCode = chargePile.getChargePilePo().getVertexCode();
            Long mapId = chargePile.getChargePilePo().getMapId();

            TaskChainPo taskChain = taskChainBO.getTaskChain();
            taskChain.setName(TaskTypeEnum.CHARGE.getDesc());
            taskChain.setPriority(1);//充电任务优先级为1级
            taskChainBO.setTaskChain(taskChain);

            List<TaskPo> tasks = taskChainBO.getTasks();
            tasks = tasks.stream().peek(taskPo -> {
                taskPo.setEndPointCode(vertexCode);
                taskPo.setMapId(mapId);
            }).collect(Collectors.toList());
            taskChainBO.setTasks(tasks);
        } catch (Exception e) {
            chargePileManager.release(chargePile);
            e.printStackTrace();
        }
    }

    /**
     * 任务创建完毕后将此充电桩绑定给它
     *
     * @param taskChainBO
     */
    private void chargePileBindTask(TaskChainBO taskChainBO) {
        //创建任务结束后给充电桩绑定taskChainId
        if (taskChainBO.chargeTask()) {
            // Only the first task is read; for a charge task its end point is the pile vertex that
            // checkParam occupied.
            TaskPo taskPo = taskChainBO.getTasks().get(0);
            ChargePile chargePile = ChargePile.getByVertexCode(taskPo.getMapId(), taskPo.getEndPointCode());
            Long taskChainId = taskChainBO.getTaskChain().getId();
            chargePile.getChargePilePo().setTaskChainId(taskChainId);
            chargePile.saveOrUpdate();

            // Records the amr now occupying the pile together with the new chain id in the pile's
            // history.
            Long occupyAmrId = chargePile.getChargePilePo().getOccupy();
            Long chargePileId = chargePile.getChargePilePo().getId();
            ChargePileHistory.updateChargePileOccupiedHistory(chargePileId, occupyAmrId, taskChainId);

        }
    }

    /**
     * Returns null when the chain may be created, otherwise a user-facing message. The checks run
     * in order: area present, amr known and enabled, tasks present, area exists with enabled maps,
     * group belongs to the area, each task's point and map, loading values, and finally the charge
     * pile checks. Occupying the pile is the last step, so every earlier return leaves no new
     * occupation behind.
     */
    private String checkParam(TaskChainBO taskChainBO) {
        TaskChainPo taskChainPo = taskChainBO.getTaskChain();
        if (null == taskChainPo || null == taskChainPo.getAreaId()) {
            logger.warn("Can not dispatch taskChain [{}] caused by target not contains area info", taskChainBO);
            return "任务添加失败";
        }
        //检查amrId是否存在
        Long amrId = taskChainPo.getAmrId();
        if (null != amrId && null == this.fleetManager.getAmr(String.valueOf(amrId))) {
            logger.warn("Can not dispatch taskChain [{}] caused by amrId is illegal", taskChainBO);
            return "指定车辆不存在，任务添加失败";
        }
        //检查amr是否可用
        if (null != amrId && !this.fleetManager.getAmr(String.valueOf(amrId)).isEnable()) {
            logger.warn("Can not dispatch taskChain [{}] caused by amr is disabled", taskChainBO);
            return "指定车辆未激活，任务添加失败";
        }
        //检查task子任务
        List<TaskPo> tasks = taskChainBO.getTasks();
        if (CollectionUtils.isEmpty(tasks)) {
            logger.warn("Can not dispatch taskChain [{}] caused by target not contains any order", taskChainBO);
            return "子任务不存在，任务添加失败";
        }

        //判断组合区域是否存在此区域下的此组信息
        Area area = Area.get(taskChainPo.getAreaId());
        // An area id with no stored record yields an Area whose AreaPo is null.
        if (area.getAreaPo() == null) {
            return "无此区域";
        }
        List<TopologyMapPo> mapPos = area.getTopologyMapPos();

        List<TopologyMapPo> enableMaps = null;
        if (!CollectionUtils.isEmpty(mapPos)) {
            // Only maps with enable == 1 count; their ids form the allowed mapIds further down.
            enableMaps = mapPos.stream().filter(topologyMapPo -> topologyMapPo.getEnable() == 1).collect(Collectors.toList());
        }

        // If mapPos is empty, enableMaps stays null. Returning here guarantees enableMaps is
        // non-null where it is streamed below.
        if (CollectionUtils.isEmpty(mapPos) || CollectionUtils.isEmpty(enableMaps)) {
            return "当前区域无可用地图";
        }

        if (taskChainPo.getGroupId() != null) {
            // 这里判断地图组信息是否存在
            List<Long> groupIds = Group.getAll().stream().filter(groupPo -> groupPo.getAreaId().equals(taskChainPo.getAreaId())).map(GroupPo::getId).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(groupIds) || !groupIds.contains(taskChainPo.getGroupId())) {
                return "当区域没有此组信息";
            }
        }

        List<Long> mapIds = enableMaps.stream().map(TopologyMapPo::getId).collect(Collectors.toList());
        Map<String, Long> vertexWithMapIdMap = null;
        for (int i = 0; i < tasks.size(); i++) {
            TaskPo taskPo = tasks.get(i);
            if (taskPo.getMapId() == null) {
                // The vertex code to map id lookup is built only when a task has no mapId, and it
                // is rebuilt for each such task. Collectors.toMap throws when two enabled maps
                // share a vertex code, and makeTask's catch turns that into a failure.
                vertexWithMapIdMap = Vertex.getVertexListByMapIds(mapIds).stream().collect(Collectors.toMap(VertexPo::getCode, VertexPo::getMapId));
                taskPo.setMapId(vertexWithMapIdMap.get(tasks.get(i).getEndPointCode()));
            }

            // Once the lookup exists, it also checks later tasks that already carry a mapId. If no
            // task lacked a mapId, only the empty end point check applies here. Example: tasks [A
            // without map, B with map 2] fail if B's code is absent from the enabled maps'
            // vertices.
            if (StringUtils.isEmpty(taskPo.getEndPointCode()) || (!CollectionUtils.isEmpty(vertexWithMapIdMap) && !vertexWithMapIdMap.containsKey(taskPo.getEndPointCode()))) {
                logger.warn("Can not dispatch task [{}] caused by target not contains any order", taskPo);
                return "任务点位为空或不存在";
            }
            // A null mapId here means the end point code was not found in any enabled map of the
            // area.
            if (taskPo.getMapId() == null || !mapIds.contains(taskPo.getMapId())) {
                return "当前区域没有此地图";
            }
        }

        //判断子任务上下料属性
        boolean layingOffIllegal = tasks.stream().anyMatch(s -> {
            Integer loading = s.getLoading();
            boolean result = false;
            if (loading != null) {
                LoadStatusEnum[] values = LoadStatusEnum.values();
                for (LoadStatusEnum statusEnum : values) {
                    if (statusEnum.getStatus() == loading) {
                        result = true;
                    }
                }
            }
            return null != loading && !result;
        });

        if (layingOffIllegal) {
            logger.warn("Can not dispatch taskChain [{}] caused by target maybe contains loading illegal order", taskChainBO);
            return "子任务上下料属性不合法，任务添加失败";
        }

        //任务为充电桩任务则需要车辆在线
        if (taskChainBO.chargeTask()) {
            // For charge tasks the first task's end point must be a pile vertex on the resolved
            // map.
            TaskPo taskPo = tasks.get(0);
            if (taskChainPo.getAmrId() == null || fleetManager.getAmr(String.valueOf(taskChainPo.getAmrId())) == null) {
                return "充电任务需要指定在线的车辆执行";
            }
            //判断当前点位是否有充电桩，否则返回错误
            ChargePile chargePile = ChargePile.getByVertexCode(taskPo.getMapId(), taskPo.getEndPointCode());
            if (!chargePile.isPresent()) {
                return "指定点位不存在充电桩";
            }
            if (!chargePile.isEnable()) {
                return "充电桩已被禁用";
            }
            //占用充电桩
            AbstractAmr amr = fleetManager.getAmr(String.valueOf(taskChainPo.getAmrId()));
            // occupy returning false means the pile could not be taken for this amr, and nothing
            // is occupied to undo.
            if (!chargePileManager.occupy(chargePile, amr)) {
                return "未能占用充电桩";
            }
        }
        return null;
    }

    //获取指定条件下的任务链
    public BaseResponse<Page<TaskChain>> taskList(TaskChainBO taskChainBO) {
        // Converts a 1-based page into a row offset: page 3 with size 20 gives 3*20-20 = 40.
        int offSet = (taskChainBO.getCurrentPage() * taskChainBO.getPageSize()) - taskChainBO.getPageSize();
        PageRowBounds pageRowBounds = new PageRowBounds(offSet, taskChainBO.getPageSize());
        Page<TaskChain> taskChainPage = new Page<>();
        TaskChainPo taskChain = taskChainBO.getTaskChain();
        FilterExample exampleByObj = FilterUtils.getExampleByObj(taskChain, "task_chain");
        List<FilterExample.Criteria> originalCriteria = exampleByObj.getOredCriteria();
        // Extra conditions are added to the first OR group that FilterUtils built from the request
        // chain.
        FilterExample.Criteria criteria = originalCriteria.get(0);

        //增加时间筛选条件
        if (taskChainBO.getStartTime() != null && taskChainBO.getEndTime() != null) {
            // timeType 0 filters on creation time; any other value filters on start time.
            String timeType = taskChainBO.getTimeType() == 0 ? "task_chain.create_time" : "task_chain.start_time";
            criteria.andFieldBetween(timeType, taskChainBO.getStartTime(), taskChainBO.getEndTime());
        }
        //权限相关操作
        IdentityManage.CheckIdentity checkIdentity = new IdentityManage.CheckIdentity(identityManage);
        //amrId为-1时条件为查询null
        if (taskChain != null && taskChain.getAmrId() != null && taskChain.getAmrId() == -1) {
            criteria.getCriteria().removeIf(next -> next.getCondition().contains("amr_id"));
            criteria.andFieldIsNull("task_chain.amr_id");
        }
        // A caller with no permitted areas always gets an empty page.
        if (CollectionUtils.isEmpty(checkIdentity.getAreaIds())) {
            return BaseResponse.buildSuccessfulResponse(taskChainPage);
        }

        // When no area is requested, results are limited to the permitted areas.
        if (checkIdentity.checkAreaId(taskChain == null ? null : taskChain.getAreaId())) {
            if (taskChain == null || taskChain.getAreaId() == null) {
                criteria.andFieldIn("area_id", new ArrayList<>(checkIdentity.getAreaIds()));
            }
            if (taskChain == null || taskChain.getGroupId() == null) {
                if (!CollectionUtils.isEmpty(checkIdentity.getGroupIds())) {
                    // The criteria are cloned before the group IN condition is added. The result
                    // is (criteria AND group_id IN permitted) OR (criteria AND group_id IS NULL),
                    // so chains without a group stay visible.
                    FilterExample.Criteria criteria1 = exampleByObj.cloneAndOr(criteria).andFieldIsNull("group_id");
                    criteria.andFieldIn("group_id", new ArrayList<>(checkIdentity.getGroupIds()));
                    exampleByObj.or(criteria1);
                }
            }
        } else {
            return BaseResponse.buildSuccessfulResponse(taskChainPage);
        }
        exampleByObj.setOrderByClause("task_chain.id DESC");
        // Paging is applied through the row bounds; the page is then built from the same bounds.
        List<TaskChainPo> taskChainPos = taskChainMapper.selectByExampleWithRowbounds(exampleByObj, pageRowBounds);
        taskChainPage = PaginatorHelper.convertListToPage(getSpiceTaskPoResult(taskChainPos, null), pageRowBounds);
        return BaseResponse.buildSuccessfulResponse(taskChainPage);
    }

    //组合任务链并返回
    private List<TaskChain> getSpiceTaskPoResult(List<TaskChainPo> taskChainPos, List<Long> chainIds) {
        List<TaskChain> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(taskChainPos)) {
            return result;
        }
        if (chainIds == null) {
            chainIds = taskChainPos.stream().map(TaskChainPo::getId).collect(Collectors.toList());
        }
        //查找任务链下的子任务
        Map<Long, List<TaskPo>> collect = taskService.selectTaskByChainIds(chainIds).stream().collect(Collectors.groupingBy(TaskPo::getTaskChainId));
        for (TaskChainPo taskChainPo : taskChainPos) {
            TaskChain chain = new TaskChain(taskChainPo, collect.get(taskChainPo.getId()));
            result.add(chain);
        }
        return result;
    }


    /**
     * Rejects an empty id list; otherwise returns the found chains with their tasks.
     */
    public BaseResponse<List<TaskChain>> getTaskChainByIds(List<Long> taskChainIds) {
        if (CollectionUtils.isEmpty(taskChainIds)) {
            return BaseResponse.buildFailedResponse("参数不能为空");
        }
        //根据查询条件获得任务链
        List<TaskChainPo> taskChainPos = taskService.selectTaskChainByIds(taskChainIds);
        List<TaskChain> result = getSpiceTaskPoResult(taskChainPos, taskChainIds);

        return BaseResponse.buildSuccessfulResponse(result);
    }

    public BaseResponse cancelTaskChain(String taskChainId) {
        logger.info("cancel taskChainId is -> [{}]", taskChainId);
        // A non-numeric id makes Long.parseLong throw NumberFormatException, which propagates to
        // the caller.
        Optional<TaskChain> taskChain = TaskChain.get(Long.parseLong(taskChainId));
        if (!taskChain.isPresent()) {
            return BaseResponse.buildFailedResponse("task chain not exist:" + taskChainId);
        }
        // Statuses numerically above EXECUTING count as finished states and cannot be cancelled.
        if (taskChain.get().getTaskChainPo().getStatus() > TaskChainStatusEnum.EXECUTING.getStatus()) {
            return BaseResponse.buildFailedResponse("task chain status is can not cancel");
        }
        taskChain.get().cancel(true);

        Long amrId = taskChain.get().getTaskChainPo().getAmrId();
        if (amrId != null) {
            AbstractAmr amr = fleetManager.getAmr(amrId.toString());
            if (amr != null) {
                // After the cancel, any exception recorded on the assigned amr is cleared, if that
                // amr is still in the fleet.
                amr.clearException();
            }
        }

        return BaseResponse.buildSuccessfulResponse(null);
    }

    public BaseResponse cancelTaskChains(TaskCancelDto taskCancelDto) {
        logger.info("cancel taskCancelDto is -> [{}]", taskCancelDto);
        // Cancellation rules for the DTO are handled entirely by the adapter; only its boolean
        // result is mapped to a response.
        boolean cancelled = adapter.primaryCancel(taskCancelDto);
        return cancelled ? BaseResponse.buildSuccessfulResponse(null) : BaseResponse.buildFailedResponse();
    }


    public BaseResponse<List<TaskTypePo>> getTaskTypes() {
        FilterExample example = new FilterExample();
        // Only task types whose ENABLE column is 1 are returned.
        example.createCriteria().andFieldEqualTo("ENABLE", 1);
        return BaseResponse.buildSuccessfulResponse(taskTypeMapper.selectByExample(example));
    }

    /**
     * The parameter is a task chain id. A status of 1 pauses the chain, and any other value
     * resumes it.
     */
    public BaseResponse pauseTaskChainByAmrId(Long taskChainId, int status) {
        Optional<TaskChain> optional = TaskChain.get(taskChainId);
        if (optional.isPresent()) {
            TaskChain taskChain = optional.get();
            if (status == 1) {
                taskChain.pause();
            } else {
                taskChain.proceed();
            }
        } else {
            return BaseResponse.buildFailedResponse();
        }
        return BaseResponse.buildSuccessfulResponse(null);
    }


}
