/*
 * REST endpoints under /amr with cross-origin access allowed. Many handlers pass straight to
 * AmrService. Others look up the live vehicle through FleetManager.getAmr by string id, treat null
 * as unavailable, and act on the vehicle object directly. Pause and resume first ask TaskService
 * for a chain of that vehicle in EXECUTING or PAUSE status, and send the command to the first such
 * TaskChain instead of the vehicle. Register and edit are synchronized on this controller
 * instance, so the two never run at the same time through it.
 */
package com.raltafen.rcs.web.plugin.amr.controller;

import com.raltafen.dba.paginator.Page;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.enums.TaskChainStatusEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.AmrType;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.core.fleet.model.AmrTypePo;
import com.raltafen.rcs.core.task.TaskChain;
import com.raltafen.rcs.core.task.model.TaskChainPo;
import com.raltafen.rcs.core.task.service.TaskService;
import com.raltafen.rcs.core.traffic.ITrafficStrategy;
import com.raltafen.rcs.web.plugin.amr.models.param.AmrRegisterParam;
import com.raltafen.rcs.web.plugin.amr.models.param.SelectAmrParams;
import com.raltafen.rcs.web.plugin.amr.models.vo.AmrListVo;
import com.raltafen.rcs.web.plugin.amr.models.vo.DetailAmrVo;
import com.raltafen.rcs.web.plugin.amr.models.vo.OnlineAmrVo;
import com.raltafen.rcs.web.plugin.amr.service.AmrService;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationEnum;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationLogPoint;
import com.raltafen.rcs.web.plugin.map.service.FileStorageService;
import com.raltafen.rcs.web.plugin.task.models.bo.TaskChainBO;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("/amr")
@CrossOrigin
public class AmrController {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Source of in-memory vehicle objects; every handler here that calls getAmr checks for null
	 * before using the result.
	 */
	@Resource
	private FleetManager fleetManager;

	@Resource
	private AmrService amrService;

	/**
	 * Used only to attach the points currently locked for a vehicle to its online view.
	 */
	@Autowired
	private ITrafficStrategy iTrafficStrategy;

	/**
	 * Used only by pause and resume to find a vehicle's task chains by an example object.
	 */
	@Autowired
	TaskService taskService;

	/**
	 * Supplies the configured log directory for the log download endpoint.
	 */
	@Autowired
	private FileStorageService fileStorageService;

	/**
	 * synchronized shares this controller's monitor with editorAmr, so a registration and an edit
	 * never overlap through this instance.
	 */
	@PostMapping("/register")
	@OperationLogPoint(path = OperationEnum.VEHICLE_ADD)
	public synchronized BaseResponse<Long> registerAmr(@RequestBody AmrRegisterParam param) {
		return amrService.amrRegister(param);
	}

	/**
	 * 获取车辆类型
	 * 
	 * @return
	 */
	@GetMapping("listAmrType")
	public BaseResponse<List<AmrTypePo>> listAmrType() {
		return BaseResponse.buildSuccessfulResponse(AmrType.findAll());
	}

	/**
	 * 查询在线车辆
	 * 
	 * @param areaId
	 * @param mapId
	 * @return
	 */
    @RequestMapping(value = "/onlineAmr", method = { RequestMethod.GET, RequestMethod.POST })
	public BaseResponse<List<OnlineAmrVo>> getAllOnlineAmr(Long areaId, Long mapId) {
		// Both filters are plain request parameters and may arrive as null; the service decides
		// how null is handled.
		return amrService.getOnlineAmr(areaId, mapId);
	}

	@GetMapping("/getOnlineAmrById")
	public BaseResponse<OnlineAmrVo> getOnlineAmrById(String id) {
		// Only vehicles known to FleetManager are returned; the view is enriched with the points
		// the traffic strategy currently holds for that vehicle.
		AbstractAmr amr = fleetManager.getAmr(id);
		if (amr != null) {
			OnlineAmrVo onlineAmrVo = new OnlineAmrVo(amr);
			onlineAmrVo.setLockedPoint(iTrafficStrategy.getLockedPointsOfAmr(amr));
			return BaseResponse.buildSuccessfulResponse(onlineAmrVo);
		}
		return BaseResponse.buildFailedResponse("\u8bbe\u5907\u4e0d\u5728\u7ebf\u6216\u4e0d\u5b58\u5728");
	}

	/**
	 * 查询车辆列表
	 * @param params
	 * @return
	 */
	@RequestMapping("/getAmrPageList")
	public BaseResponse<Page<AmrListVo>> getAmrList(@RequestBody SelectAmrParams params) {
		// Fills the identity area and group filters on the params before the service query runs.
		params.setIdentityAreaIds().setIdentityGroupIds();
		return amrService.getAmrList(params);
	}

	/**
	 * 删除小车
	 * @param amrId
	 * @return
	 */
	@PostMapping("/deleteAmr/{amrId}")
	@OperationLogPoint(path = OperationEnum.VEHICLE_DELETE)
	public BaseResponse<Long> deleteAmr(@PathVariable Long amrId) {
		return amrService.deleteAmr(amrId);
	}

	/**
	 * 编辑车辆
	 *
	 * @param amrPo
	 * @return
	 */
	@PostMapping("/editorAmr")
	public synchronized BaseResponse<Long> editorAmr(@RequestBody AmrPo amrPo) {
		return amrService.editorAmr(amrPo);
	}

	/**
	 * 查询车辆详情
	 * @return
	 */
	@GetMapping("/getDetailAmr")
	@ApiIgnore
	public BaseResponse<DetailAmrVo> getDetailAmr(Long id) {
		return amrService.getDetailAmrVo(id);
	}

	/**
	 * 启用/停用车辆
	 *
	 * @param id
	 * @param enable
	 * @return
	 */
	@GetMapping("/enable")
	@OperationLogPoint(path = OperationEnum.VEHICLE_ENABLE)
	@ApiIgnore
	public BaseResponse enable(Long id, Integer enable) {
		return amrService.enable(id, enable);
	}

	/**
	 * 变更区域
	 * 
	 * @param id
	 * @param areaId
	 * @return
	 */
	@GetMapping("/updateArea")
	@OperationLogPoint(path = OperationEnum.VEHICLE_AREA_UPDATE)
	@ApiIgnore
	public BaseResponse updateArea(Long id, Long areaId) {
		return amrService.updateArea(id, areaId);
	}

	/**
	 * 变更所属分组
	 * 
	 * @param id
	 * @param groupId
	 * @return
	 */
	@GetMapping("/updateGroup")
	@ApiIgnore
	public BaseResponse updateGroup(Long id, Long groupId) {
		return amrService.updateGroup(id, groupId);
	}

	/**
	 * 下线车辆
	 * 
	 * @param amrId
	 * @return
	 */
	@GetMapping("/unRegister")
	public BaseResponse unRegister(String amrId) {
		// unRegister is called, with true as its flag, only after the vehicle is confirmed online;
		// otherwise a failure response is returned without calling it.
		AbstractAmr amr = fleetManager.getAmr(amrId);
		if (amr != null) {
			fleetManager.unRegister(amrId, true);
			return BaseResponse.buildSuccessfulResponse(null);
		}
		return BaseResponse.buildFailedResponse("\u8be5\u8f66\u8f86\u672a\u5728\u7ebf");
	}

	/**
	 * Resume acts only when isExpectionPauseOrOutInterrupet is true; any other state, or a false
	 * result from the chosen action, falls through to the same failure response at the end.
	 */
	@PostMapping("/taskCommand/resume/{amrId}")
	public BaseResponse sendTaskCommandResume(@PathVariable String amrId) {
		AbstractAmr amr = fleetManager.getAmr(amrId);
		if (null == amr) {
			return BaseResponse.buildFailedResponse("\u8bbe\u5907\u5df2\u4e0b\u7ebf");
		}
		if (amr.isExpectionPauseOrOutInterrupet()) {

			TaskChainPo taskChainPo = new TaskChainPo();
			// Long.valueOf throws NumberFormatException if the path id is not numeric, even though
			// getAmr accepted it as a string.
			taskChainPo.setAmrId(Long.valueOf(amrId));
			taskChainPo.setStatus(TaskChainStatusEnum.PAUSE.getStatus());
			// The query matches by example: this vehicle's id plus PAUSE status.
			List<TaskChainPo> taskChainPos = taskService.selectTaskChainByObj(taskChainPo);
			boolean status = false;
			if (!CollectionUtils.isEmpty(taskChainPos)) {
				// 存在暂停的任务链时,不通知小车,直接通知源任务链
				status = TaskChain.get(taskChainPos.get(0).getId()).get()
						.proceed();
			} else {
				// With no paused chain, the vehicle itself is asked to resume, and its boolean
				// result decides the response.
				status = amr.tryResume();
			}

			logger.info("taskCommand resume result {}", status);
			if (status) {
				return BaseResponse.buildSuccessfulResponse(null);
			}
		}

		return BaseResponse.buildFailedResponse("\u72b6\u6001\u6709\u8bef\uff0c\u6062\u590d\u5931\u8d25");
	}

	/**
	 * Mirror of resume: refused when isExpectionPauseOrOutInterrupet is already true; otherwise
	 * the first EXECUTING chain of the vehicle is paused, or the vehicle is interrupted directly
	 * when there is none.
	 */
	@PostMapping("/taskCommand/pause/{amrId}")
	public BaseResponse sendTaskCommandPause(@PathVariable String amrId) {
		AbstractAmr amr = fleetManager.getAmr(amrId);
		if (null == amr) {
			return BaseResponse.buildFailedResponse("\u8bbe\u5907\u5df2\u4e0b\u7ebf\uff0c\u6682\u505c\u5931\u8d25");
		}
		if (amr.isExpectionPauseOrOutInterrupet()) {
			return BaseResponse.buildFailedResponse("\u8be5\u8bbe\u5907\u5904\u4e8e\u6682\u505c\u72b6\u6001\uff0c\u65e0\u6cd5\u6682\u505c");
		}

		TaskChainPo taskChainPo = new TaskChainPo();
		taskChainPo.setAmrId(Long.valueOf(amrId));
		taskChainPo.setStatus(TaskChainStatusEnum.EXECUTING.getStatus());
		List<TaskChainPo> taskChainPos = taskService.selectTaskChainByObj(taskChainPo);
		boolean status = false;
		if (!CollectionUtils.isEmpty(taskChainPos)) {
			// 存在执行中的任务链时,不通知小车,直接通知源任务链
			status = TaskChain.get(taskChainPos.get(0).getId()).get()
					.pause();
		} else {
			// The vehicle's own interrupt attempt decides success when no executing chain exists.
			status = amr.tryInterrupt();
		}

		logger.info("taskCommand pause result {}", status);
		if (status) {
			return BaseResponse.buildSuccessfulResponse(null);
		}

		return BaseResponse.buildFailedResponse("\u72b6\u6001\u6709\u8bef\uff0c\u6682\u505c\u5931\u8d25");
	}

	/**
	 * Confirms only from the isExpectionPause or isAutoInterrupet states, a separate pair of
	 * checks from the combined one used by resume and pause.
	 */
	@PostMapping("/taskCommand/check/{amrId}")
	public BaseResponse sendTaskCommandCheck(@PathVariable String amrId) {
		AbstractAmr amr = fleetManager.getAmr(amrId);
		if (null == amr) {
			logger.warn("amr is not register, user confirm failed!");
			return BaseResponse.buildFailedResponse("\u8bbe\u5907\u5df2\u4e0b\u7ebf\uff0c\u64cd\u4f5c\u5931\u8d25");
		}
		if (!amr.isExpectionPause() && !amr.isAutoInterrupet()) {
			logger.warn("amr is in wrong status, user confirm failed!");
			return BaseResponse.buildFailedResponse("\u8bbe\u5907\u72b6\u6001\u6709\u8bef\uff0c\u65e0\u6cd5\u786e\u8ba4");
		}
		// customerResume returns nothing checked here, so success is reported once the state test
		// passes.
		amr.customerResume();
		logger.info("user confirm success");
		return BaseResponse.buildSuccessfulResponse(null);
	}

	@GetMapping("/getAmrTaskById")
	public BaseResponse<TaskChainBO> getAmrTaskById(Long id) {
		// String.valueOf turns a null id into the text "null" for the lookup. A missing vehicle
		// and a vehicle without a chain both yield a successful response with null data, not a
		// failure.
		AbstractAmr amr = fleetManager.getAmr(String.valueOf(id));
		if (amr != null && amr.getTaskChain() != null) {
			TaskChain taskChain = amr.getTaskChain();
			TaskChainBO taskChainBO = new TaskChainBO();
			// The returned object pairs the chain record with the records of its tasks.
			taskChainBO.setTaskChain(taskChain.getTaskChainPo());
			taskChainBO.setTasks(taskChain.getTaskPos());
			return BaseResponse.buildSuccessfulResponse(taskChainBO);
		}
		return BaseResponse.buildSuccessfulResponse(null);
	}

	@GetMapping("/full/charge")
	public BaseResponse chargeFullOn(Long id, boolean isOn) {
		AbstractAmr amr = fleetManager.getAmr(String.valueOf(id));
		if (amr == null) {
			return BaseResponse.buildFailedResponse("\u5c0f\u8f66\u672a\u5728\u7ebf");
		}

		// Logs, for example, "on amr [7] full charge" before switching the mode.
		logger.info((isOn ? "on" : "off") + " amr [" + id + "] full charge");
		if (isOn) {
			amr.fullRechargeOn();
		} else {
			amr.fullRechargeOff();
		}
		return BaseResponse.buildSuccessfulResponse(null);
	}

	/**
	 * 小车一键回休息点
	 */
	@GetMapping("/goRest/{amrId}")
	@ApiOperation("\u4e00\u952e\u56de\u4f11\u606f\u70b9")
	public BaseResponse goRest(@PathVariable long amrId){
		// The path variable is a primitive long, so the id segment must be numeric for the request
		// to bind.
		return amrService.goRest(amrId);
	}

	/**
	 * 下载RCS服务日志文件
	 */
	@GetMapping("/rcs/log/download")
	public void downloadRcsLog(HttpServletRequest request, HttpServletResponse response){
		// 获取rcs日志文件存储路径
		String rcsLogPath = fileStorageService.getFileStorageConfiguration().getRcsLogPath();
		// 压缩日志目录并写入响应
		FileStorageService.zip(rcsLogPath, response);

	}

}
