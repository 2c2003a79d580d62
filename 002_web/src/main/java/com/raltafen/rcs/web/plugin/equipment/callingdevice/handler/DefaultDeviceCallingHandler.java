/*
 * Default call handling: finds the task binding for the device's pressed button and submits the
 * bound task chain template. It returns the template's response, or a failure response when the
 * button has no binding.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.handler;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.CallingDeviceTaskRef;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDevicePo;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDeviceTaskRefPo;
import com.raltafen.rcs.web.plugin.task.models.TaskChainTemplate;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDeviceCallingHandler extends AbstractDeviceCallingHandler {
	private final Logger logger = LoggerFactory.getLogger(DefaultDeviceCallingHandler.class);

	@Override
	protected BaseResponse doHandler(CallingDevicePo callingDevicePo, byte buttonId) {
		logger.info("呼叫盒ID[{}] 编号[{}] button[{}] 触发呼叫", callingDevicePo.getId(), callingDevicePo.getCode(), buttonId);
		// The button mask byte is widened to long and used as the button id for the binding
		// lookup.
		List<CallingDeviceTaskRefPo> list = CallingDeviceTaskRef.findByButtonId(callingDevicePo.getId(), (long) buttonId);
		// When several bindings match, only the first one is used.
		CallingDeviceTaskRefPo callingDeviceTaskRefPo = (list.size() == 0) ? null : list.get(0);
		if (callingDeviceTaskRefPo == null) {
			logger.info("呼叫盒未绑定任务链模板, ID[{}] 编号[{}] button[{}]", callingDevicePo.getId(), callingDevicePo.getCode(), buttonId);
			return BaseResponse.buildFailedResponse("未绑定任务链模板");
		}
		logger.info("呼叫盒ID[{}] 编号[{}] button[{}] 绑定任务链模板为[{}]", callingDevicePo.getId(), callingDevicePo.getCode(), buttonId,
		            callingDeviceTaskRefPo.getTaskId());
		TaskChainTemplate taskChainTemplate = new TaskChainTemplate();
		// The submit response is returned unchanged, and its data is what saveLog records as the
		// task id.
		return taskChainTemplate.submit(callingDeviceTaskRefPo.getTaskId());
	}
}
