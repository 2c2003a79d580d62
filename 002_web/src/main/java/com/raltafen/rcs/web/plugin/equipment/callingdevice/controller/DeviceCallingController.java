/*
 * Exposes HTTP endpoints under /device/calling for managing calling devices: listing device types,
 * paging and filtering devices, reading and replacing a device's button-to-task bindings,
 * creating, updating and deleting devices, and paging the call log. Queries are built as
 * FilterExample criteria and run through the injected mappers, with optional row bounds for
 * paging. Single-device reads and writes go through static methods on CallingDevice and
 * CallingDeviceTaskRef. Every result is wrapped in a BaseResponse.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.controller;

import com.github.pagehelper.PageRowBounds;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.mapper.CallingDeviceLogMapper;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.mapper.CallingDeviceTypeMapper;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.mapper.custom.CustomCallingDeviceMapper;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.CallingDevice;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.CallingDeviceTaskRef;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.param.CallingDeviceLogParam;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.param.CallingDevicePageParam;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDeviceLogPo;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDevicePo;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDeviceTaskRefPo;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDeviceTypePo;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.vo.CallingDeviceDetails;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.vo.CallingDevicePageVo;
import com.raltafen.rcs.web.plugin.task.models.TaskChainTemplate;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/device/calling")
public class DeviceCallingController {

	@Autowired
	private CallingDeviceTypeMapper callingDeviceTypeMapper;

	@Autowired
	private CustomCallingDeviceMapper customCallingDeviceMapper;

	@Autowired
	private CallingDeviceLogMapper callingDeviceLogMapper;

	/**
	 * Returns every device type, since the FilterExample carries no criteria.
	 */
	@RequestMapping("/type/list")
	public BaseResponse<List<CallingDeviceTypePo>> getTypeList() {
		List<CallingDeviceTypePo> list = callingDeviceTypeMapper.selectByExample(new FilterExample());
		return BaseResponse.buildSuccessfulResponse(list);
	}

	@RequestMapping("/page/list")
	public BaseResponse<Page<CallingDevicePageVo>> getPageList(@RequestBody CallingDevicePageParam param) {
		FilterExample example = new FilterExample();
		FilterExample.Criteria criteria = example.createCriteria();
		// Only one filter is applied, chosen by priority: IP first, then code, then id, then type
		// id. For example, a request with both ip and code set filters by IP alone and ignores
		// code.
		if (StringUtils.hasLength(param.getIp())) {
			criteria.andFieldEqualTo("calling_device.ip", param.getIp());
		} else if (StringUtils.hasLength(param.getCode())) {
			criteria.andFieldEqualTo("calling_device.code", param.getCode());
		} else if (param.getId() != null) {
			criteria.andFieldEqualTo("calling_device.id", param.getId());
		} else if (param.getTypeId() != null) {
			criteria.andFieldEqualTo("calling_device.type_id", param.getTypeId());
		}
		// Sorts by descending id, so the highest ids come first.
		example.setOrderByClause("id DESC");
		Page<CallingDevicePageVo> page = null;
		// Paging is used only when both page number and page size are positive; otherwise the
		// whole filtered list is returned as one page.
		if (param.getCurrentPage() > 0 && param.getPageSize() > 0) {
			PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(param.getCurrentPage(), param.getPageSize());
			List<CallingDevicePageVo> list = customCallingDeviceMapper.selectCallingDeviceWithRowbounds(example, pageRowBounds);
			page = PaginatorHelper.convertListToPage(list, pageRowBounds);
		} else {
			List<CallingDevicePageVo> list = customCallingDeviceMapper.selectCallingDeviceList(example);
			// Without paging, the reported total is simply the size of the returned list.
			page = new Page(list.size(), list);
		}
		return BaseResponse.buildSuccessfulResponse(page);
	}

	/**
	 * Builds one details entry per task binding of the device; an unknown id yields an empty list
	 * rather than a failure.
	 */
	@RequestMapping("/details")
	public BaseResponse<List<CallingDeviceDetails>> getDetails(Long id) {
		List<CallingDeviceDetails> list = Lists.newArrayList();
		CallingDevicePo callingDevicePo = CallingDevice.getById(id);
		if (callingDevicePo != null) {
			List<CallingDeviceTaskRefPo> taskRefList = CallingDeviceTaskRef.findByButtonId(id, null);
			taskRefList.forEach(taskRef -> {
				CallingDeviceDetails callingDeviceDetails = new CallingDeviceDetails();
				callingDeviceDetails.setCallingDeviceTaskRefPo(taskRef);
				// A binding whose template cannot be found is still returned, just without
				// template data.
				Optional<TaskChainTemplate> optional = TaskChainTemplate.get(taskRef.getTaskId());
				if (optional.isPresent()) {
					callingDeviceDetails.setTaskChainTemplatePo(optional.get().getTaskChainTemplatePo());
				}
				list.add(callingDeviceDetails);
			});
		}
		return BaseResponse.buildSuccessfulResponse(list);
	}

	@RequestMapping("/add")
	public BaseResponse<Long> insert(@RequestBody CallingDevicePo callingDevicePo) {
		// New devices are enabled unless the request says otherwise.
		if (callingDevicePo.getEnable() == null) callingDevicePo.setEnable(true);
		// Any exception from the insert is reported as a duplicate IP or name, so other failures
		// reach the client under the same message.
		try {
			return BaseResponse.buildSuccessfulResponse(CallingDevice.insert(callingDevicePo));
		} catch (Exception e) {
			return BaseResponse.buildFailedResponse("IP或名称重复");
		}
	}

	@RequestMapping("/update")
	public BaseResponse update(@RequestBody CallingDevicePo callingDevicePo) {
		// As with insert, every exception is reported as a duplicate IP or name.
		try {
			CallingDevice.update(callingDevicePo);
			return BaseResponse.buildSuccessfulResponse(null);
		} catch (Exception e) {
			return BaseResponse.buildFailedResponse("IP或名称重复");
		}
	}

	@RequestMapping("/delete")
	public BaseResponse delete(Long id) {
		CallingDevice.delete(id);
		// Follows the device removal with an updateDetails call for the same id carrying an empty
		// binding list.
		CallingDeviceTaskRef.updateDetails(id, Lists.newArrayList());
		return BaseResponse.buildSuccessfulResponse(null);
	}

	@RequestMapping("/details/update")
	public BaseResponse updateDetails(@RequestBody List<CallingDeviceTaskRefPo> deviceTaskRefPos) {
		// A null or empty list is rejected before the device id is read from its first entry.
		if (CollectionUtils.isEmpty(deviceTaskRefPos)) return BaseResponse.buildFailedResponse("编辑配置不能为空");
		// The device id comes from the first entry only, so all entries are taken to belong to
		// that device.
		CallingDeviceTaskRef.updateDetails(deviceTaskRefPos.get(0).getDeviceId(), deviceTaskRefPos);
		return BaseResponse.buildSuccessfulResponse(null);
	}

	@RequestMapping("/log")
	public BaseResponse<Page<CallingDeviceLogPo>> getLog(@RequestBody CallingDeviceLogParam param) {
		FilterExample example = new FilterExample();
		FilterExample.Criteria criteria = example.createCriteria();
		// Uses the same one-filter priority as the device page: IP, then code, then id. There is
		// no type filter here.
		if (StringUtils.hasLength(param.getIp())) {
			criteria.andFieldEqualTo("device_ip", param.getIp());
		} else if (StringUtils.hasLength(param.getCode())) {
			criteria.andFieldEqualTo("device_code", param.getCode());
		} else if (param.getId() != null) {
			criteria.andFieldEqualTo("device_id", param.getId());
		}
		example.setOrderByClause("id DESC");
		Page<CallingDeviceLogPo> page = null;
		// Unlike the device page, an unpaged request returns an empty page with total 0 instead of
		// the full log.
		if (param.getCurrentPage() > 0 && param.getPageSize() > 0) {
			PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(param.getCurrentPage(), param.getPageSize());
			List<CallingDeviceLogPo> list = callingDeviceLogMapper.selectByExampleWithRowbounds(example, pageRowBounds);
			page = PaginatorHelper.convertListToPage(list, pageRowBounds);
		} else {
			page = new Page(0L, Lists.newArrayList());
		}
		return BaseResponse.buildSuccessfulResponse(page);
	}

}
