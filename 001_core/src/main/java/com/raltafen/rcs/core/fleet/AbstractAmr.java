/*
 * Tracks one AMR on the server side: each status report goes into update(), which applies map,
 * pose, exceptions, battery, flags, task progress and state in a fixed order, broadcasts the
 * resulting events and then writes task, cancel and heartbeat messages back through the Sender.
 * Two volatile bit sets hold the car's condition: state uses the ST_* values and flags uses the
 * FL_* masks. Dispatchers read both through dispatchable, preDispatchable and restable. Work is
 * held as a TaskChain plus the RunningTask currently sent to the car. runNextTask and executeTask
 * step through the chain whenever a report shows the current task finished, failed or advanced
 * early, and operator calls such as cancelOn, tryInterrupt or recoverFromException change the same
 * fields between reports.
 */
package com.raltafen.rcs.core.fleet;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.base.annotations.SafeExecute;
import com.raltafen.rcs.core.base.enums.AmrDisplayStateEnum;
import com.raltafen.rcs.core.base.enums.BatteryLevelEnum;
import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.base.enums.TaskTypeEnum;
import com.raltafen.rcs.core.base.exceptions.RCSCoreException;
import com.raltafen.rcs.core.charge.AmrChargeConfigManager;
import com.raltafen.rcs.core.charge.ChargeBrain;
import com.raltafen.rcs.core.comm.AmrInfo;
import com.raltafen.rcs.core.comm.Message;
import com.raltafen.rcs.core.comm.Sender;
import com.raltafen.rcs.core.event.AmrEvent;
import com.raltafen.rcs.core.event.AmrExceptionEvent;
import com.raltafen.rcs.core.event.AmrExecuteTaskEvent;
import com.raltafen.rcs.core.event.AmrOnlineEvent;
import com.raltafen.rcs.core.event.AmrRestEvent;
import com.raltafen.rcs.core.event.Broadcaster;
import com.raltafen.rcs.core.event.CoordinateChangedEvent;
import com.raltafen.rcs.core.event.PowerChangedEvent;
import com.raltafen.rcs.core.event.StateChangeEvent;
import com.raltafen.rcs.core.fleet.executor.AmrExecutor;
import com.raltafen.rcs.core.fleet.notice.model.AmrNoticeInfo;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.router.RouteCalculator;
import com.raltafen.rcs.core.task.OriginRunningTask;
import com.raltafen.rcs.core.task.RestTask;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.TaskManager;
import com.raltafen.rcs.core.task.mapper.TaskChainMapper;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.model.TaskPo;
import com.raltafen.rcs.core.task.splitter.TaskSplitter;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * AMR抽象类
 */
public abstract class AbstractAmr extends AutoInjectDomain implements Cloneable {

	/**
	 * 小车模型缩放因子
	 */
	private static final int AMR_SCALE_FACTOR = 3;
	/**
	 * 小车id
	 */
	private String id;
	/**
	 * 小车名称
	 */
	private String name;
	/**
	 * 小车上送信息中包含的connectionId
	 */
	private String connectionId;
	/**
	 * 小车所在地图ID
	 */
	private Long mapId;
	/**
	 * 小车所在地图Name
	 */
	private String mapName;
	/**
	 * 小车所在区域ID
	 */
	private Long areaId;
	/**
	 * 所在小车组
	 */
	private Long groupId;
	/**
	 * 小车是否可用
	 */
	private Integer enbale;
	/**
	 * 动作执行器
	 */
	private AmrExecutor executor;
	/**
	 * 小车坐标
	 */
	private Coordinate coordinate;
	/**
	 * 小车速度
	 */
	private Velocity velocity;
	/**
	 * 小车电池电量百分比(0-100)
	 */
	private double batteryPercentile;
	/**
	 * 小车车型尺寸
	 */
	private Scale scale;
	/**
	 * 小车载物动作
	 */
	private Materials materials;
	/**
	 * 托盘角度
	 */
	private double shelfTheta;
	/**
	 * 车型附件物信息
	 */
	private AmrTypeAttachment amrTypeAttachment;
	/**
	 * 小车异常
	 */
	private IAmrException amrException = new ComposeAmrException();
	/**
	 * 小车避障时候锁定上游点位个数
	 */
	private int avoidObstacleLockPointSize;
	/**
	 * 小车默认锁定上游点位个数
	 */
	private int defaultLockPointSize;
	/**
	 * 小车支持的任务链类型信息
	 */
	private List<Integer> taskChainTypeInfo;
	/**
	 * 等待时间
	 */
	private int waitingTime = 0;
	/**
	 * 忽略等待中的任务距离
	 */
	private double ignoreWaitingDistance = 0D;
	/**
	 * 开始等待的时间
	 */
	private Long startWaitingTime;
	/**
	 * 小车当前状态
	 */
	private volatile int state;
	/**
	 * State values are bit patterns: IDLE is 1, WORKING is 2, TRUSTEESHIP is 3 (both of those
	 * bits) and UNRELOCATE is 4. Because isIdle and isWorking each test a single bit, a car in
	 * trusteeship state answers true to both.
	 */
	public static final int ST_NULL = 0;
	public static final int ST_IDLE = 1;
	public static final int ST_WORKING = 1 << 1;
	public static final int ST_TRUSTEESHIP = (1 << 1) | 1;
	public static final int ST_UNRELOCATE = 1 << 2;
	/**
	 * 标志位
	 */
	private volatile int flags;
	/**
	 * 避障开关
	 */
	private static final int FL_OBSTACLE_AVOID_ON = 1;
	/**
	 * 软字满充开关
	 */
	private static final int FL_FULL_RECHARGE_ON = 1 << 1;
	/**
	 * 系统暂停
	 */
	private static final int FL_EXP_PAUSE = 1 << 2;
	/**
	 * 取消标志
	 */
	private static final int FL_CANCEL = 1 << 3;
	/**
	 * 交管中
	 */
	private static final int FL_TRAFFIC_MANAGED = 1 << 4;
	/**
	 * 动作后，准备分配离开或者充电等动作
	 */
	private static final int FL_AFTER_DOCKING = 1 << 5;
	/**
	 * 小车正在充电
	 */
	private static final int FL_CHARGING = 1 << 6;
	/**
	 * 外部中断
	 */
	private static final int FL_OUT_INTERRUPT = 1 << 7;
	/**
	 * 任务设定下终点中断,等待用户确认后恢复
	 */
	private static final int FL_AUTO_INTERRUPT = 1 << 8;
	/**
	 * 小车离线
	 */
	private static final int FL_OFF_LINE = 1 << 9;
	/**
	 * 停在目标点
	 */
	private static final int FL_STOP_IN_POINT = 1 << 10;
	/**
	 * 暂停派发任务
	 */
	private static final int FL_SOTP_DISPATCH_TASK = 1 << 11;
	/**
	 * 一键返航 不在调度任务
	 */
	private static final int FL_ONE_KEY_BACK = 1 << 12;
	/**
	 * 设置取消标志，等待替换任务
	 */
	private static final int FL_TASK_REPLACING = 1 << 13;
	/**
	 * 任务的错误状态
	 */
	private static final int TASK_ERROR_STATE = 0xffff;
	/**
	 * 小车交管等待原因
	 */
	private String waitingCause;
	/**
	 * 调用中心
	 */
	@DomainInject
	private Broadcaster broadcaster;
	/**
	 * 地图
	 */
	@DomainInject
	private Graph graph;
	/**
	 * 路由工厂
	 */
	@DomainInject
	private RouteCalculator routeCalculator;
	/**
	 * 任务分解工厂
	 */
	@DomainInject
	private TaskSplitter taskSplitter;

	/**
	 * Used by getBatteryLevel to turn this car's battery percentage into a BatteryLevelEnum.
	 */
	@DomainInject
	private AmrChargeConfigManager amrChargeConfigManager;
	/**
	 * 任务链Mapper
	 */
	@DomainInject
	private TaskChainMapper taskChainMapper;
	/**
	 * 任务管理者
	 */
	@DomainInject
	private TaskManager taskManager;
	@DomainInject
	private ChargeBrain chargeBrain;

	/**
	 * Amr消息发送端
	 */
	private Sender sender;
	/**
	 * 当前任务
	 */
	private RunningTask runningTask;
	/**
	 * 任务链
	 */
	private TaskChain taskChain;
	/**
	 * 重试次数
	 */
	private AtomicInteger retryNumber = new AtomicInteger(0);

	/***
	 * Amr当前布告信息
	 */
	private AmrNoticeInfo amrNoticeInfo;

	/**
	 * The reported* fields are overwritten from every report in updateTaskInfo. reportedTaskState
	 * is also read by cancelOn and isReportedAmrIdle: 1 and 3 count as done or waiting, while 2 or
	 * anything above 0xFFFF counts as an error.
	 */
	private String reportedTaskId;

	private  String reportedSubTaskId;

	private String reportedTaskSign;

	private  int reportedTaskState;

	private String reportFullTaskId;

	private static final Logger logger = LoggerFactory
			.getLogger(AbstractAmr.class);

	/**
	 * 更新小车状态信息
	 *
	 * @param info
	 */
	@SafeExecute(discardable = true)
	public void update(AmrInfo info) {
		// The order matters. The coordinate is stored before task info, so runningTask.arrived
		// sees this report's location. The exception is stored before the flags, so FL_EXP_PAUSE
		// follows it. State is set after task handling, so it reflects whether runningTask
		// survived. Any exception is logged and swallowed, so later reports are still processed.
		try {
			// 更新地图信息
			updateMap(info.getMapName());
			// 更新车型
			updateScale(info.getScale());
			// 更新速度
			updateVelocity(info.getVelocity());
			// 更新载物信息
			updateMaterials(info.getMaterials());
			// 更新货架角度
			updateShelfTheta(info.getShelfTheta());
			// 更新坐标信息
			AmrEvent coordinateEvent = updateCoordinate(info);
			// 检查是否断线重连
			checkReconnect(info);
			// 更新小车状态
			updateAmrException(info);
			// 更新电池电量
			updateBattery(info.getBatteryPercentile());
			// 更新标志位
			updateFlag(info);
			// 更新任务状态
			updateTaskInfo(info);
			// 更新状态
			updateState(info);
			// 广播坐标变化事件
			if (coordinateEvent != null) {
				// The coordinate event goes out only after state and flags reflect this report.
				// The base updateCoordinate always returns an event; the null check covers
				// overrides that return null.
				broadcaster.broadcast(coordinateEvent);
			}
			// 字满充：触发补任务事件
			taskMakeUp();
			// 发送消息
			sendMessage(info.getPackageNum());
		} catch (Exception e) {
			logger.error("update info error.", e);
		}
	}

	protected void updateMap(String mapName) {
		// A map name is resolved only when it differs from the stored one, by searching the area's
		// topology maps by name. If none matches, mapName and mapId stay unchanged, so the lookup
		// and the level-1 exception repeat on every report until the map exists. If the area has
		// no map list, only a warning is logged.
		if (!mapName.equals(this.mapName)) {
			Area area = Area.get(areaId);
			List<TopologyMapPo> topologyMapPos = area.getTopologyMapPos();
			if (topologyMapPos != null) {
				Optional<TopologyMapPo> first = topologyMapPos.stream()
						.filter(e -> e.getName().equals(mapName)).findFirst();
				if (first.isPresent()) {
					this.mapName = mapName;
					this.mapId = first.get().getId();
				} else {
					RCSCoreException ex = new RCSCoreException(
							"map [" + mapName + "] not exist");
					amrException.update(new RcsAmrException(ex, 1));
					logger.error("amr [" + getId() + "] map not exist");
				}
			} else {
				logger.warn("amr [" + getId() + "] not allocation area!");
			}
		}
	}

	protected void updateScale(Scale scale) {
		this.scale = scale;
	}

	protected void updateVelocity(Velocity velocity) {
		this.velocity = velocity;
	}

	protected void updateMaterials(Materials materials) {
		this.materials = materials;
	}

	public double getShelfTheta() {
		return shelfTheta;
	}

	protected void updateShelfTheta(double shelfTheta) {
		this.shelfTheta = shelfTheta;
	}

	public AmrTypeAttachment getAmrTypeAttachment() {
		return amrTypeAttachment;
	}

	public void setAmrTypeAttachment(AmrTypeAttachment amrTypeAttachment) {
		this.amrTypeAttachment = amrTypeAttachment;
	}

	protected void checkReconnect(AmrInfo info) {
		// A different connectionId means a new connection, including the first report, when
		// connectionId is still null. Every such report clears all exceptions before anything
		// else.
		if (!info.getConnectionId().equals(connectionId)) {
			// 清除所有的异常
			clearException();

			// 修改小车重连非正常断开的情况，避免重复完成当前子任务，导致正在执行的下一个子任务直接被完成的情况发生
			if (connectionId == null && info.isReportedLastTask()) {
				Task task = Task.getRunningTask(this.id);
				TaskPo taskPo = task.getTaskPo();
				if (taskPo != null) {
					Long taskChainId = taskPo.getTaskChainId();
					Optional<TaskChain> taskChain = TaskChain.get(taskChainId);
					if (taskChain.isPresent()) {
						TaskChainPo taskChainPo = taskChain.get().getTaskChainPo();
						if (taskChainPo.getStatus() < TaskChainStatusEnum.EXECUTED.getStatus()) {
							logger.info(
									"amr is [" + this.id + "] checkReconnect isReportedLastTask and connectionId == null");
							// Reported state 1 means the car finished: the task is finished, the
							// chain continues or is finished, and connectionId is recorded so the
							// check below keeps the new runningTask. Other states that are neither
							// 2 nor above 0xFFFF, such as 0 or 3, return without recording
							// connectionId. The whole reconnect path therefore runs again on the
							// next report, and no online event is sent yet.
							if (info.getReportedTaskState() == 1) {
								this.setTaskChain(taskChain.get());
								task.finish();
								Optional<Task> op = TaskChain.get(taskChainId).get().findNextExecutableTask();
								if (op.isPresent()) {
									logger.info("amr = [" + this.id + "] checkReconnect execute next Task");
									executeTask(op.get());
								} else {
									logger.info("amr = [" + this.id + "] checkReconnect finish taskChain");
									taskChain.get().finish();
								}
								connectionId = info.getConnectionId();
							} else if (info.getReportedTaskState() != 2 && info.getReportedTaskState() <= 0xFFFF) {
								return;
							} else {
								logger.info("amr =" + this.id + "checkReconnect。 taskState=" + info.getReportedTaskState());
							}
						}
					}
				}
			}
			// 失败的任务直接清空,减小异常
			// 随意任务状态，如果上送未完成，呼叫任务时候无法申请位置
			if (!info.getConnectionId().equals(connectionId)) {
				this.runningTask = null;
			}
			this.connectionId = info.getConnectionId();
			/* 与车重连后，清除取消标志位 */
			cancelOff();
			// 与车重新连接上了之后，观察其是否停止派分任务，如果有，去掉该状态
			resumeDispatchTask();
			broadcaster.broadcast(new AmrOnlineEvent(this.createIdentity()));
		}
	}

	protected AmrEvent updateCoordinate(AmrInfo info) {
		// A CoordinateChangedEvent is built on every report, even when the new coordinate equals
		// the old one.
		Coordinate original = this.coordinate;
		this.coordinate = info.getCoordinate();
		return new CoordinateChangedEvent(createIdentity(), original, coordinate);
	}

	protected void updateAmrException(AmrInfo info) {
		// Work runs only when update reports that the exception changed. Only a change to a level
		// above 0 touches tasks; any change, including a return to level 0, is broadcast below.
		if (amrException.update(info.getAmrException())) {
			// 判断是否是需要执行下一任务
			if (info.getAmrException().getLevel() > 0) {
				/* 更新任务状态 */
				if (info.getReportedTaskState() == 1 && verifyRunningTask(reportedTaskSign) && info.isReportedLastTask()
						&& runningTask.finish(info.getReportedTaskId(), info.getReportedSubTaskId())) {
					if (runningTask.getTaskDefine().isDockingTask()) {
						flags |= FL_AFTER_DOCKING;
					} else {
						flags &= ~FL_AFTER_DOCKING;
					}
					runningTask = null;
					logger.info("amr [{}] updateAmrException run next task", info.getId());
					runNextTask();
				}
				// 移除小车的候选任务
				taskManager.removeAmrCandidateTask(this.getId());
				//如果发生异常，则将充电任务取消
				if (null != runningTask && runningTask.getAction() == TaskTypeEnum.CHARGE.getStatus()) {
					runningTask.cancel(true, true, false);
				}
				// 清除当前任务
				clearTask();
			}
			broadcaster.broadcast(new AmrExceptionEvent(this.createIdentity(), this.amrException));
		}
	}

	/**
	 * An event is sent only on an exact change of the double value. original holds the value from
	 * before this report.
	 */
	protected void updateBattery(double batteryPercentile) {
		if (this.batteryPercentile != batteryPercentile) {
			double original = this.batteryPercentile;
			this.batteryPercentile = batteryPercentile;
			broadcaster.broadcast(new PowerChangedEvent(createIdentity(), original, batteryPercentile));
		}
	}

	protected void updateTaskInfo(AmrInfo info) {
		// These fields are copied on every report even when no task is running. sendTaskControl
		// and cancelOn use them later.
		reportedTaskId = info.getReportedTaskId();
		reportedSubTaskId = info.getReportedSubTaskId();
		reportedTaskState = info.getReportedTaskState();
		reportedTaskSign = info.getReportedTaskSign();
		reportFullTaskId = info.getReportFullTaskId();

		logger.info("amr [{}] reported task sign :{}", info.getId(), reportedTaskSign);

		// 更新子任务与点位信息
		if (verifyRunningTask(reportedTaskSign)) {
			runningTask.dockingCheck();
			// 已经确认当前的任务
			runningTask.confirmed(reportedTaskId, reportedSubTaskId);
			// 已经到达当前点的处理
			runningTask.arrived(coordinate.getLocation(), coordinate.getTaskSign(), coordinate.getIndex());
			// 评估当前状态
			evaluateState(info.getReportedTaskState());
		}

		// 判断是否需要提前完成任务
		if (runningTask != null && runningTask.needAdvanceFinish(reportFullTaskId, reportedTaskState)) {
			// 清空存放的当前执行的任务
			runningTask = null;
			logger.info("amr [{}] updateTaskInfo run next task", info.getId());
			runNextTask();
		}
		// 原点任务直接完成
		if (runningTask != null && (runningTask instanceof OriginRunningTask)) {
			((OriginRunningTask) runningTask).finish();
		}
	}

	private void evaluateState(int taskState) {
		// States 0 and 1 are the normal cases, 3 means waiting, and 2 or anything above 0xFFFF is
		// an error. Values from 4 to 0xFFFF fall into default but match neither test, so they do
		// nothing.
		switch (taskState) {
			case 0: {
				break;
			}
			case 1: {
				// 任务完成，下一步动作
				if (runningTask.finish(reportedTaskId, reportedSubTaskId)) {
					// FL_AFTER_DOCKING records whether the finished task was a docking task.
					// shouldPrepareOutbound reads it after runningTask has been cleared.
					if (runningTask.getTaskDefine().isDockingTask()) {
						flags |= FL_AFTER_DOCKING;
					} else {
						flags &= ~FL_AFTER_DOCKING;
					}
					// 清空存放的当前执行的任务
					runningTask = null;
					logger.info("amr [{}] evaluateState run next task ", id);
					runNextTask();
				}
				break;
			}
			case 3: {
				// 等待下次任务状态，清掉当前任务，此处不自动执行下一步任务，防止等待后，无法呼叫新任务
				clearTask();
				break;
			}
			case 2:
			default: {
				if (taskState == 2 || taskState > TASK_ERROR_STATE) {
					// 设置当前任务出现异常，暂停调度
					if (runningTask.error(reportedTaskId)) {
						pauseOn();
						//充电失败处理
						//如果是充电失败超过设定次数则暂停充电并告警
						if (runningTask.getAction() == TaskTypeEnum.CHARGE.getStatus()) {
							// Charge failures are retried per task id inside the chain. For
							// example, with a limit of 3, the first three failures each unpause
							// and continue the chain. The fourth failure leaves the pause set and
							// runningTask in place.
							if (null != taskChain && taskChain
									.addAndGetRetryNumber(runningTask.getId()) <= ProgramConstant.CHARGE_AUTO_RETRY_TIME) {
								//如果还没超过重试次数则取消充电暂停
								pauseOff();
								logger.info("amr [{}] evaluateState retry run [{}] rd time charging task ", id,taskChain.getRetryNumber(runningTask.getId()));
								runningTask = null;
								runNextTask();
							}
						}
					}
				}
			}
		}
	}

	protected void updateFlag(AmrInfo info) {
		// FL_CHARGING follows the car's own charge report on every update.
		if (info.isCharge()) {
			flags |= FL_CHARGING;
		} else {
			flags &= ~FL_CHARGING;
		}
		int reportedTaskState = info.getReportedTaskState();
		// 判断是否处于等待状态
		if (runningTask != null && runningTask.isWaitingTraffic()
				&& (reportedTaskState == 1 || reportedTaskState == 3)) {
			flags |= FL_TRAFFIC_MANAGED;
		} else {
			flags &= ~FL_TRAFFIC_MANAGED;
		}
		// 判断是否需要异常暂停
		if (amrException.getLevel() > 0) {
			flags |= FL_EXP_PAUSE;
		} else if (info.getReportedTaskState() == 2 || info.getReportedTaskState() > 0xFFFF) {
			// 上送任务状态为2或者异常的时候,保留暂停标志
		} else {
			flags &= ~FL_EXP_PAUSE;
		}
	}

	protected void updateState(AmrInfo info) {
		// A car that is not located is unrelocated regardless of its tasks. Idle requires both no
		// runningTask and a nonzero reported state. A car with no task that reports 0 is therefore
		// still counted as working.
		if (info.getReportLocationFlag() != 1) {
			// 未定位标志
			setState(ST_UNRELOCATE);
		} else if (runningTask == null && info.getReportedTaskState() != 0) {
			//判断上一个任务是否完成，没完成不给下发
			setState(ST_IDLE);
		} else {
			setState(ST_WORKING);
		}
	}

	private final void setState(int state) {
		// ST_IDLE is broadcast again on every call even when unchanged. Other states are broadcast
		// only when they change.
		if (this.state != state || state == ST_IDLE) {
			StateChangeEvent stateChangeEvent = new StateChangeEvent(createIdentity(), this.state, state);
			// 设置状态
			this.state = state;
			// 事件通知
			broadcaster.broadcast(stateChangeEvent);
		}
	}

	private boolean verifyRunningTask(String taskSign) {
		return runningTask != null && runningTask.verify(taskSign);
	}

	public boolean isIdle() {
		// True for ST_IDLE and ST_TRUSTEESHIP, because both contain bit 1.
		return (this.state & ST_IDLE) > 0;
	}

	/***
	 *  判断 Amr上报信息的状态 信息是否是空闲
	 *
	 * @return
	 */
	public boolean isReportedAmrIdle() {
		// Based only on the car's last reported task state, not on runningTask or state.
		if (reportedTaskState == 1|| reportedTaskState == 3  ){
			return true;
		}

		return false;

	}

	public boolean isWorking() {
		return (this.state & ST_WORKING) > 0;
	}

	/**
	 * true:小车处于托管状态
	 *
	 * @return
	 */
	public boolean inTrusteeShipMode() {
		// Requires both bits, so neither ST_IDLE nor ST_WORKING alone qualifies.
		return (this.state & ST_TRUSTEESHIP) == ST_TRUSTEESHIP;
	}

	/**
	 * 小车是否在充电
	 *
	 * @return
	 */
	public boolean isRecharging() {
		return (flags & FL_CHARGING) > 0;
	}

	/**
	 * 小车是否在避障 -------回调函数，子类需要覆盖
	 *
	 * @return
	 */
	public boolean isObstacleAvoidance() {
		return false;
	}

	/**
	 * 小车是否处于交管状态
	 *
	 * @return
	 */
	public boolean isInWaiting() {
		return (flags & FL_TRAFFIC_MANAGED) > 0;
	}

	/**
	 * 小车是否离线
	 *
	 * @return
	 */
	public boolean isOffline() {
		return (this.flags & FL_OFF_LINE) > 0;
	}

	/**
	 * 将小车置为离线
	 */
	@SafeExecute
	public void tryOffline() {
		// Only the flag is changed; no event is broadcast.
		if (!isOffline()) {
			this.flags |= FL_OFF_LINE;
		}
	}

	/**
	 * 将小车置为在线
	 */
	@SafeExecute
	public void tryOnline() {
		if ((this.flags & FL_OFF_LINE) > 0) {
			this.flags &= ~FL_OFF_LINE;
		}
	}

	/**
	 * 小车进行中断操作
	 *
	 * @return
	 */
	@SafeExecute
	public boolean tryInterrupt() {
		// Returns false when the interrupt is already set, so callers can tell whether this call
		// changed anything. Setting it also withdraws the car's candidate tasks.
		if ((this.flags & FL_OUT_INTERRUPT) > 0) {
			return false;
		}
		flags |= FL_OUT_INTERRUPT;
		taskManager.removeAmrCandidateTask(this.getId());
		return true;
	}

	/**
	 * 小车终点确认中断操作
	 *
	 * @return
	 */
	@SafeExecute
	public boolean autoInterrupt() {
		// Same contract as tryInterrupt, but uses the end-point confirmation flag that
		// customerResume clears.
		if ((this.flags & FL_AUTO_INTERRUPT) > 0) {
			return false;
		}
		flags |= FL_AUTO_INTERRUPT;
		taskManager.removeAmrCandidateTask(this.getId());
		return true;
	}

	/**
	 * 小车恢复任务操作
	 *
	 * @return
	 */
	@SafeExecute
	public boolean customerResume() {
		// Returns true only if the end-point interrupt was set and has now been cleared.
		if ((this.flags & FL_AUTO_INTERRUPT) > 0) {
			this.flags &= ~FL_AUTO_INTERRUPT;
			return true;
		}
		return false;
	}

	/**
	 * 恢复
	 */
	@SafeExecute
	public boolean tryResume() {
		// Clears only the external interrupt; an exception pause is not touched.
		if ((this.flags & FL_OUT_INTERRUPT) > 0) {
			this.flags &= ~FL_OUT_INTERRUPT;
			return true;
		}
		return false;
	}

	/**
	 * 系统暂停
	 */
	protected final void pauseOn() {
		// Also set by evaluateState on task errors; updateFlag clears it on the next report that
		// shows no exception and no error state.
		this.flags |= FL_EXP_PAUSE;
	}

	public void pauseOff() {
		this.flags &= ~FL_EXP_PAUSE;
	}

	/**
	 * 异常暂停
	 *
	 * @return
	 */
	public boolean isExpectionPause() {
		return (this.flags & FL_EXP_PAUSE) > 0;
	}

	public boolean isExpectionPauseOrOutInterrupet() {
		return (this.flags & FL_EXP_PAUSE) > 0 || (this.flags & FL_OUT_INTERRUPT) > 0;
	}

	/**
	 * 是否外部中断
	 *
	 * @return
	 */
	public boolean isOutInterrupet() {
		return (this.flags & FL_OUT_INTERRUPT) > 0;
	}

	/**
	 * 是否处于任务终点确认中断
	 *
	 * @return
	 */
	public boolean isAutoInterrupet() {
		return (this.flags & FL_AUTO_INTERRUPT) > 0;
	}

	public boolean isTaskReplacing() {
		return (this.flags & FL_TASK_REPLACING) > 0;
	}

	/**
	 * 是否开启 或 关闭避障开关 -------回调函数，子类需要覆盖
	 */
	public void reqObstacleAvoid(boolean isOn) {
		// 发送避障指令
	}

	/**
	 * 开启避障开关
	 */
	@SafeExecute
	public void obstacleAvoidOn() {
		this.flags |= FL_OBSTACLE_AVOID_ON;
	}

	/**
	 * 关闭避障开关
	 */
	@SafeExecute
	public void obstacleAvoidOff() {
		this.flags &= ~FL_OBSTACLE_AVOID_ON;
	}

	/**
	 * 是否开启或关闭查询电池是否满充 -------回调函数，子类需要覆盖
	 */
	public void reqFullRecharge(boolean isOn) {
		// 发送电量检查指令
	}

	/**
	 * 开启电量检查开关
	 */
	public void fullRechargeOn() {
		this.flags |= FL_FULL_RECHARGE_ON;
	}

	/**
	 * 关闭电量检查开关
	 */
	@SafeExecute
	public void fullRechargeOff() {
		this.flags &= ~FL_FULL_RECHARGE_ON;
	}

	/**
	 * 取消开关
	 */
	@SafeExecute
	public void cancelOn(Boolean stopInPoint) {
		// When the car already reports done (1) or waiting (3), the task is simply dropped.
		// Otherwise FL_CANCEL makes sendTaskControl send a cancel on every report until reconnect
		// clears it. stopInPoint is unboxed, so it must not be null on that path.
		switch (reportedTaskState) {
			case 1:
			case 3:
				runningTask = null;
				break;
			default:
				this.flags |= FL_CANCEL;
				if(stopInPoint){
					this.flags |= FL_STOP_IN_POINT;
				}
		}
	}

	/**
	 * 取消开关
	 */
	@SafeExecute
	public void cancelOff() {
		// Dropping runningTask here means a cancelled task is not resent after the flag is
		// cleared.
		if (withFlag(FL_CANCEL)) {
			this.runningTask = null;
			this.flags &= ~FL_CANCEL;
			this.flags &= ~FL_STOP_IN_POINT;
		}
	}


	/***
	 * 停止派发任务
	 *
	 */
	public void stopDispatchTask(){

		// Setting the flag twice is harmless; the check only skips the write.
		if(withFlag(AbstractAmr.FL_SOTP_DISPATCH_TASK)){
			return ;
		}
		this.flags |=AbstractAmr.FL_SOTP_DISPATCH_TASK;
	}

	/*****
	 * 恢复任务派发
	 */
	public void resumeDispatchTask(){

		if(withFlag(AbstractAmr.FL_SOTP_DISPATCH_TASK)){
			this.flags &=  ~FL_SOTP_DISPATCH_TASK;
		}
	}

	/****
	 * 是否停止任务派发
	 *
	 * @return
	 */
	public boolean isStopDispatchTask(){

		return withFlag(AbstractAmr.FL_SOTP_DISPATCH_TASK);

	}

	/**
	 * 设置一键返航标志
	 */
	@SafeExecute
	public void oneKeyBack(){
		this.flags |= FL_ONE_KEY_BACK;
	}

	/**
	 * 取消设置标志不允许任务调度的错误状态
	 */
	@SafeExecute
	public void resumeOneKeyBack(){
		if(withFlag(FL_ONE_KEY_BACK)){
			this.flags &= ~FL_ONE_KEY_BACK;
		}
	}

	/**
	 * 设置取消标志，等待替换任务
	 */
	@SafeExecute
	public void setFlTaskReplacing(){
		this.flags |= FL_TASK_REPLACING;
	}
	/**
	 * 清除任务替换标志
	 */
	@SafeExecute
	public void resumeTaskReplacing(){
		if(withFlag(FL_TASK_REPLACING)){
			this.flags &= ~FL_TASK_REPLACING;
		}

	}

	/**
	 * 是否设定标志位
	 *
	 * @param flags
	 * @return
	 */
	public boolean withFlag(int flags) {
		// True if any bit of the given mask is set, not all of them.
		return (this.flags & flags) > 0;
	}

	/**
	 * 托管模式 ----回调函数
	 *
	 * @param isOn
	 */
	public void reqTrusteeShipMode(boolean isOn) {

	}

	/**
	 * 开启托管模式
	 */
	public void trusteeShipModeOn() {
		// The state is written directly, with no event. Unless updateState is overridden, the next
		// report replaces it with UNRELOCATE, IDLE or WORKING.
		state = ST_TRUSTEESHIP;
	}

	/* 关闭托管模式 */
	@SafeExecute
	public void trusteeShipModeOff() {
		// Also written directly without a StateChangeEvent.
		state = ST_IDLE;
	}

	/**
	 * 是否处于准备出库的准备
	 *
	 * @return
	 */
	public boolean shouldPrepareOutbound() {
		// Set by evaluateState and updateAmrException when the finished task was a docking task.
		return (this.flags & FL_AFTER_DOCKING) > 0;
	}

	/**
	 * 小车是否可申请申请资源,申请资源需要保证当前任务链和当前任务包含唯一性
	 *
	 * @param lastTaskId
	 * @param state
	 * @return
	 */
	public boolean allowedToApplyResources(String lastTaskId, int state) {
		// A task may apply for resources only while no pause, interrupt or cancel is active and
		// the given state is not 4. The running task makes the final decision.
		return runningTask != null && !isExpectionPauseOrOutInterrupet() && !withFlag(FL_CANCEL)
				&& 4 != state
				&& runningTask.allowedToApplyResources(lastTaskId, state);
	}

	/**
	 * 执行下一个任务,并处理上一个任务结束操作
	 *
	 * @return
	 */
	@SafeExecute
	public boolean runNextTask() {
		// Nothing starts while paused, interrupted or still busy with an unfinished task. Without
		// a chain the method returns false.
		if (isExpectionPauseOrOutInterrupet() || withRunningTask()) {
			return false;
		}
		if (taskChain == null) {
			return false;
		}
		// 需要优化,避免重复获取下一任务
		// 需要优化逻辑，如果路由IDC小车不能执行次任务, 此处需要将IDC剔除，防止重复
		Optional<Task> op = taskChain.findNextExecutableTask();
		if (op.isPresent()) {
			// 判断任务链的首个任务，如果开始时间为null，则改变任务链状态为未完成
			if ((op.get().getTaskPo().getSequence() == 0D) && Objects.isNull(op.get().getTaskPo().getStartTime())) {
				taskChain.adoptedByAmr(this, false, true);
			}
			return executeTask(op.get());
		} else {
			// 任务链执行完毕后记录等待时间和忽略等待距离
			if (null != taskChain.getLastTaskPo().getWaitingTime()) {
				this.setWaitingTime(taskChain.getLastTaskPo().getWaitingTime());
				this.setStartWaitingTime(System.currentTimeMillis());
			}
			if (null != taskChain.getLastTaskPo().getIgnoreWaitingDistance()) {
				this.setIgnoreWaitingDistance(taskChain.getLastTaskPo().getIgnoreWaitingDistance());
			}
			taskChain.finish(); // 标记任务链完成
			clearTask();// 清除任务
			resumeTaskReplacing();
		}
		// Also returns true when the chain has just completed, not only when a task started.
		return true;
	}

	protected boolean executeTask(Task task) {
		try {
			// A failed executor reset releases the chain, so runNextTask returns false until a new
			// chain is set.
			if (!actuatorReset()) {
				// 执行器复位失败,任务链释放
				taskChain = null;
				return false;
			}
			task.beforeRun(this);
			resetRetryNumber();
			broadcaster.broadcast(new AmrExecuteTaskEvent(createIdentity()));
			task.adoptedByAmr(this); // 分配任务给Amr
			// The order is: prepare the task, reset retries, announce execution, bind the task to
			// this car, then build and split the RunningTask into a route. If the split throws,
			// runningTask is already assigned when the exception is recorded.
			runningTask = RunningTaskFactory.get(task, this, routeCalculator); // 初始化RunningTask
			runningTask.split(taskSplitter); // 路由分解
			setState(ST_WORKING);
			logger.info("amr [" + this.id + "] start execte task [" + task.getTaskPo().getId() + "]");
		} catch (RCSCoreException ex) {
			// Every failure is recorded as a level-1 AMR exception, so updateAmrException can
			// pause the car on later reports.
			amrException.update(new RcsAmrException(ex, 1));
			logger.error("rcs core exception", ex);
			return false;
		} catch (Exception e) {
			logger.error("run next task error!", e);
			amrException.update(new RcsAmrException(e, 1));
			return false;
		}
		return true;
	}

	private boolean withRunningTask() {
		// A finished but still referenced task counts as no task, so runNextTask may replace it.
		return runningTask != null && !runningTask.isFinished();
	}

	/**
	 * 清除所有任务相关状态
	 */
	@SafeExecute
	public void clearTask() {
		// Drops both references without cancelling or finishing anything.
		taskChain = null;
		runningTask = null;
	}
	@SafeExecute
	public void clearRunningTask() {
		runningTask = null;
	}

	/**
	 * 重新分配当前执行任务
	 *
	 * @param task
	 * @return
	 */
	@SafeExecute
	public boolean reassignCurrentTask(Task task){
		logger.info("amr [{}] reassignCurrentTask execute task:{}",id,task);
		// Unlike runNextTask, no pause or busy check is made here; the task is started directly.
		return executeTask(task);
	}

	/**
	 * 发送消息
	 */
	protected void sendMessage(Long packageNum) {
		// 发送任务指令
		sendTaskMessage();
		// 发送取消指令
		sendTaskControl();
		// 发送心跳
		sendHeartBeatAck(packageNum);
	}

	/**
	 * 发送任务
	 */
	protected void sendTaskMessage() {
		// A task is sent only when no cancel or pause is active and an unfinished, sendable task
		// exists. The message is rebuilt from the current map on each report.
		if (withFlag(FL_CANCEL) || isExpectionPause() || !withRunningTask() || !runningTask.isTaskSendable()) {
			return;
		}
		// 生成任务消息
		Message.Content content = Message.Content.newTaskContent(this.id, runningTask, graph.getTopologyMap(mapId));
		// 判断点位是否为0
		if (content.getRobotMessage().getRobotTask().getPointCount() == 0) {
			return;
		}
		runningTask.setLastTaskId(content.getRobotMessage().getRobotTask().getTaskId());
		sendMessage(content);
	}

	/**
	 * 发送取消信息
	 */
	protected void sendTaskControl() {
		// The cancel goes out on every report while FL_CANCEL is set. It names the full task id
		// the car last reported and asks it to stop at a point when FL_STOP_IN_POINT is set.
		if (!withFlag(FL_CANCEL) || runningTask == null) {
			return;
		}
		Message.Content content = Message.Content.taskControlContent(this.id, reportFullTaskId, 1, withFlag(AbstractAmr.FL_STOP_IN_POINT));
		sendMessage(content);
	}

	/**
	 * 发送心跳
	 */
	protected void sendHeartBeatAck(Long packageNum) {
		// A heartbeat goes out only when the thousands part of packageNum is divisible by 5. For
		// example, 0–999 and 5000–5999 send it, while 1000–4999 do not. packageNum must not be
		// null.
		if (packageNum / 1000 % 5 != 0) {
			return;
		}

		List<Long> exceptionCodes = getAmrException().getExceptionCodes();

		// Null entries are removed from the list returned by getExceptionCodes before it is
		// scanned.
		exceptionCodes.removeIf(src -> null == src);
		logger.info("amr is ["+this.id+"}sendHeartBeatAck exceptionCodes="+JSONObject.toJSONString(exceptionCodes));
		int exceptionCode = 0;
		if (!CollectionUtils.isEmpty(exceptionCodes)) {
			// 异常码集合在小车故障状态的时候只有一个值
			for (Long exception : exceptionCodes) {
				if (exception < ProgramConstant.RCS_EXCEPTION_CODE_LIMIT && !exception.equals(1L)) {
					exceptionCode = Math.toIntExact(exception);
				}
			}
		}

		// The state id comes from the display text, so changing a string in getDisplayedState
		// changes what the heartbeat reports.
		int state = getAmrStateId(getDisplayedState());

		Message.Content content = Message.Content.taskExceptionContent(id, packageNum, state, exceptionCode);

		sendMessage(content);
	}

	/**
	 * 发送消息
	 *
	 * @param content
	 */
	private void sendMessage(Message.Content content) {
		sender.write(content);
	}

	/**
	 * 小车是否可以分配任务
	 *
	 * @return
	 */
	public boolean dispatchable() {
		// The car can take a task only when it is enabled, located and not paused, interrupted,
		// stopped from dispatch or returning home. It must also be idle or running only a
		// discardable task.
		return isEnable() && (isIdle() || runningTask != null && runningTask.isDiscardable())
				&& !isExpectionPauseOrOutInterrupet() && coordinate != null && !isStopDispatchTask() && !withFlag(FL_ONE_KEY_BACK);
	}

	/**
	 * 小车是否能进行任务预分配
	 * @return
	 */
	public boolean preDispatchable() {
		// Pre-assignment is the opposite case: the car is busy with a task that must not be
		// discarded, and not waiting on traffic, paused, awaiting confirmation or having its task
		// replaced.
		return isEnable() && isWorking() && !isInWaiting()
				&& runningTask != null && !runningTask.isDiscardable()
				&& !isExpectionPauseOrOutInterrupet() && coordinate != null
				&& !isAutoInterrupet() && !isTaskReplacing();
	}

	/**
	 * Amr是否可用
	 * @return
	 */
	public boolean isEnable() {
		// A null enbale unboxes and throws here.
		return 1 == getEnbale();
	}

	/**
	 * 计算得出AMR是否在等待时间之内
	 * @return
	 */
	public boolean inWaitingTime() {
		// Whole seconds elapsed are compared with waitingTime. For example, a start 12.5 s ago
		// gives 12, which is below 30, so the car is still waiting.
		return getStartWaitingTime() != null
				&& (System.currentTimeMillis() - getStartWaitingTime()) / 1000 < getWaitingTime();
	}

	/**
	 * 当前情况下小车是否允许调度机器人去执行休息任务
	 *
	 * @return
	 */
	public boolean restable() {
		// Materials must be set because isPresent is called on it. A loaded car is never sent to
		// rest.
		return isEnable() && taskChain == null && runningTask == null && !isExpectionPauseOrOutInterrupet()
				&& coordinate != null && !materials.isPresent() && !inWaitingTime();
	}

	/**
	 * 协调标识
	 *
	 * @return
	 */
	public AmrIdentity createIdentity() {
		return new AmrIdentity(id);
	}

	public String getId() {
		return id;
	}

	public Long getLongId() {
		// Throws NumberFormatException when the id is not numeric.
		return Long.parseLong(id);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public Velocity getVelocity() {
		return velocity;
	}

	public void setVelocity(Velocity velocity) {
		this.velocity = velocity;
	}

	public double getBatteryPercentile() {
		return batteryPercentile;
	}

	public void setBatteryPercentile(double batteryPercentile) {
		this.batteryPercentile = batteryPercentile;
	}

	public Scale getScale() {
		return scale;
	}

	public void setScale(Scale scale) {
		this.scale = scale;
	}

	public void setMaterials(Materials materials) {
		this.materials = materials;
	}

	public Materials getMaterials() {
		return materials;
	}

	public int getState() {
		return state;
	}

	@JsonIgnore
	public AmrExecutor getAmrExecutor() {
		return this.executor;
	}

	/**
	 * 动作执行器只能被绑定一次
	 *
	 * @param executor
	 */
	public void bindAmrExecutor(AmrExecutor executor) {
		// Later calls are ignored, so the first executor bound stays for the car's lifetime.
		if (this.executor == null) {
			this.executor = executor;
		}
	}

	public void setMapId(Long mapId) {
		this.mapId = mapId;
	}

	public Long getMapId() {
		return mapId;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getMapName() {
		return mapName;
	}

	public void setDefaultLockPointSize(int defaultLockPointSize) {
		this.defaultLockPointSize = defaultLockPointSize;
	}

	public List<Integer> getTaskChainTypeInfo() {
		return taskChainTypeInfo;
	}

	public void setTaskChainTypeInfo(List<Integer> taskChainTypeInfo) {
		this.taskChainTypeInfo = taskChainTypeInfo;
	}

	public int getWaitingTime() {
		return waitingTime;
	}

	public void setWaitingTime(int waitingTime) {
		this.waitingTime = waitingTime;
	}

	public double getIgnoreWaitingDistance() {
		return ignoreWaitingDistance;
	}

	public void setIgnoreWaitingDistance(double ignoreWaitingDistance) {
		this.ignoreWaitingDistance = ignoreWaitingDistance;
	}

	public Long getStartWaitingTime() {
		return startWaitingTime;
	}

	public void setStartWaitingTime(Long startWaitingTime) {
		this.startWaitingTime = startWaitingTime;
	}

	public int getAvoidObstacleLockPointSize() {
		return avoidObstacleLockPointSize;
	}

	public int getDefaultLockPointSize() {
		return defaultLockPointSize;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public Integer getEnbale() {
		return enbale;
	}

	public void setEnbale(Integer enbale) {
		this.enbale = enbale;
	}

	public void setSender(Sender sender) {
		this.sender = sender;
	}

	public RunningTask getRunningTask() {
		return runningTask;
	}

	public String getReportedTaskId() {
		return reportedTaskId;
	}

	public void setReportedTaskId(String reportedTaskId) {
		this.reportedTaskId = reportedTaskId;
	}

	public String getReportedSubTaskId() {
		return reportedSubTaskId;
	}

	public void setReportedSubTaskId(String reportedSubTaskId) {
		this.reportedSubTaskId = reportedSubTaskId;
	}

	public int getReportedTaskState() {
		return reportedTaskState;
	}
	public  IAmrException getAmrException(){
		return amrException;
	}

	public void setReportedTaskState(int reportedTaskState) {
		this.reportedTaskState = reportedTaskState;
	}

	public void setConnectionId(String connectionId){
		this.connectionId = connectionId;
	}

	public void setTaskChain(TaskChain taskChain){
		this.taskChain = taskChain;
	}

	public TaskChain getTaskChain(){
		return this.taskChain;
	}

	public void setReportFullTaskId(String reportFullTaskId) {
		this.reportFullTaskId = reportFullTaskId;
	}

	public String getReportFullTaskId() {
		return reportFullTaskId;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public AmrNoticeInfo getAmrNoticeInfo() {
		return amrNoticeInfo;
	}

	public void setAmrNoticeInfo(AmrNoticeInfo amrNoticeInfo) {
		this.amrNoticeInfo = amrNoticeInfo;
	}

	public boolean withFullCharge(){
		return (flags & FL_FULL_RECHARGE_ON) > 0;
	}

	/**
	 *  重置重试次数
	 */
	public void resetRetryNumber(){
		retryNumber.set(0);
	}

	public LoadStatusEnum getLoadStatus() {
		// A null materials value counts as empty.
		if (materials != null && materials.isPresent()) {
			return LoadStatusEnum.FULL;
		}
		return LoadStatusEnum.EMPTY;
	}

	/**
	 * 获取小车当前的轨迹
	 * @return
	 */
	public Route getRoute() {
		if (runningTask != null) {
			return runningTask.getRoute();
		}
		return null;
	}

	/**
	 * 获取小车当前的完整轨迹
	 * @return
	 */
	public Route getCompleteTask() {
		if (runningTask != null) {
			return runningTask.getCompleteRoute();
		}
		return null;
	}

	/**
	 * 获取展示的小车状态
	 *
	 * @return
	 */
	public String getDisplayedState() {
		String msg;
		// The checks run in priority order, so a charging car always shows charging even when
		// paused. A car in trusteeship shows 空闲 because isIdle is true for it.
		if (isRecharging()) {
			msg = "充电中";
		} else if (isExpectionPause()) {
			msg = "异常暂停";
		} else if (isOutInterrupet()) {
			msg = "外部中断";
		} else if (isIdle()) {
			msg = "空闲";
		} else if (isAutoInterrupet()) {
			msg = "用户确认";
		} else if (isInWaiting()) {
			msg = "交管-" + getWaitingCause();
		} else if (isWorking()) {
			msg = "工作中";
		} else if (isOffline()) {
			msg = "离线";
		} else {
			msg = "未知:" + state;
		}
		return msg;
	}

	/**
	 * 获取小车状态ID
	 *
	 * @return 小车状态
	 */
	public int getAmrStateId(String desc) {

		// Text with no matching enum entry maps to UNKNOWN rather than failing.
		AmrDisplayStateEnum amrDisplayStateEnum = AmrDisplayStateEnum.statusOf(desc);

		if (null == amrDisplayStateEnum) {
			return AmrDisplayStateEnum.UNKNOWN.getStatus();
		}
		return amrDisplayStateEnum.getStatus();
	}

	/**
	 * 获取小车电量等级
	 *
	 * @return 电量等级
	 */
	public BatteryLevelEnum getBatteryLevel() {
		return amrChargeConfigManager.getBatteryLevel(this);
	}

	/**
	 * 小车从异常恢复后，执行下一任务
	 */
	@SafeExecute
	public void recoverFromException(){
		// The task is dropped and the pause lifted first, so runNextTask's pause and busy checks
		// let the chain continue.
		runningTask = null;
		pauseOff();
		logger.info("amr [{}] recoverFromException run next task", id);
		runNextTask();
	}

	/**
	 * 调度小车去执行休息任务
	 *
	 * @param target 休息任务的目标点
	 */
	@SafeExecute
	public void rest(Vertex target) {
		// A rest task is started only when the car has no chain or task, is unloaded and is
		// outside its waiting time. Otherwise only a warning is logged.
		if (restable()) {
			RestTask restTask = new RestTask(target);
			logger.info("amr [{}] rest execute task {}", id, restTask);
			executeTask(restTask);
		} else {
			logger.warn("amr exist runingTask , reject rest!");
		}
	}

	/**
	 * 触发字满充小车补任务事件
	 */
	private void taskMakeUp() {
	    // With no chain but a discardable running task (for example a rest task), an AmrRestEvent
	    // is broadcast after every report.
	    if (taskChain == null && runningTask != null && runningTask.isDiscardable()) {
	        broadcaster.broadcast(new AmrRestEvent(createIdentity()));
        }


	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Identity is the id alone, matching hashCode.
		if (!(o instanceof AbstractAmr)) {
			return false;
		}
		AbstractAmr amr = (AbstractAmr) o;
		return Objects.equals(getId(), amr.getId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getId());
	}

	/**
	 * 清楚所有异常
	 */
	public void clearException() {
		// A fresh ComposeAmrException replaces the old one, so no level or codes carry over.
		this.amrException =  new ComposeAmrException();
	}

	public String getHostName() {
		// Requires a bound Sender with an address.
		return sender.getAddress().getAddress().getHostAddress();
	}

	/**
	 * 获取空闲小车日志信息
	 * @return
	 */
	public JSONObject getAmrLogInfo() {
		// The keys collect dispatch-relevant state for logging. The raw flags int lets each FL_*
		// bit be read off directly.
		JSONObject idleAmrInfo = new JSONObject();
		// amr Id
		idleAmrInfo.put("amrId", this.getId());
		// amr displayed state
		idleAmrInfo.put("amrDisplayedState", this.getDisplayedState());
		// 小车上报的任务
		idleAmrInfo.put("reportedTaskState",this.getReportedTaskState());
		// amr task chain
		idleAmrInfo.put("taskChainIdOfAmr", this.getTaskChain() == null ? null : this.getTaskChain()
				.getTaskChainPo().getId());
		// amr running task
		idleAmrInfo.put("runningTaskId", this.getRunningTask() == null ? null : this.getRunningTask()
				.getId());
		// amr route
		idleAmrInfo.put("routeStartToTarget",
				this.getRoute() == null ? null : this.getRoute().getActualStart().getVertexPo().getCode() + "-"
						+ this.getRoute().getActualTarget().getVertexPo().getCode());
		// amr mapId
		idleAmrInfo.put("mapId", this.getMapId());
		// amr materials
		idleAmrInfo.put("materials", this.getMaterials());

		// amr flags
		idleAmrInfo.put("amrFlags", flags);

		// amr batteryPercentile
		idleAmrInfo.put("batteryPercentile", this.batteryPercentile);

		// amr groupId
		idleAmrInfo.put("groupId", groupId);
		return idleAmrInfo;
	}

	public String getWaitingCause() {
		// Falls back to 等待 when no cause was set, so the traffic display text is never "null".
		if (waitingCause == null) {
			return "等待";
		}
		return waitingCause;
	}

	public void setWaitingCause(String waitingCause) {
		this.waitingCause = waitingCause;
	}

	/**
	 * 小车对应的执行器重置
	 */
	protected boolean actuatorReset() {
		// The base version always succeeds; a subclass that returns false makes executeTask
		// release the chain.
		return true;
	}

	@SafeExecute
	public void refreshTaskChain() {
		// A taskChain must be set. After the chain reloads, the running task is rebound to the
		// reloaded TaskPo with the same sequence. If several match, the last one wins.
		this.getTaskChain().refresh();
		if (null != runningTask) {
			Double runningSequence = this.runningTask.getTask().getTaskPo().getSequence();
			for (TaskPo taskPo : this.taskChain.getTaskPos()) {
				if (Objects.equals(taskPo.getSequence(), runningSequence)) {
					this.runningTask.getTask().setTaskPo(taskPo);
				}
			}
		}
	}
}
