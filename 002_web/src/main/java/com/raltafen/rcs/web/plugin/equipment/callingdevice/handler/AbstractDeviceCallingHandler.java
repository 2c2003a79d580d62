/*
 * Turns a raw frame from a calling device into a handled call. The frame is validated, the device
 * is looked up by the sender's IP, and subclasses act on the pressed button through doHandler.
 * Every valid frame ends with a log entry, while invalid frames return false and leave none.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.handler;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.CallingDevice;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.CallingDeviceLog;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDeviceLogPo;
import com.raltafen.rcs.web.plugin.equipment.callingdevice.model.po.CallingDevicePo;

import java.util.Date;

public abstract class AbstractDeviceCallingHandler implements DeviceCallingHandler {
	/**
	 * Index of the trigger byte; the button mask sits two bytes after it, at index 4.
	 */
	private final int offsetTrigger = 2;
	private final byte triggerVal = 0x0a;

	@Override
	public boolean handler(String ip, byte[] message) {
		if (!checkMessage(message)) return false;
		// The mask is a signed byte, so checkMessage lets only values 1 to 127 through; mask 4,
		// for instance, is logged as button 3.
		byte buttonId = message[offsetTrigger + 2];
		CallingDevicePo po = CallingDevice.getByIp(ip);
		BaseResponse response;
		// An unknown or disabled device is not passed to doHandler but is still logged with a
		// failure response.
		if (po == null || !po.getEnable()) {
			response = BaseResponse.buildFailedResponse("呼叫器未注册或启用");
		} else {
			response = doHandler(po, buttonId);
		}
		saveLog(response, po, ip, buttonId);
		// Returns true for any well-formed frame, whatever the outcome of handling.
		return true;
	}

	// A valid frame is 6 bytes long, carries the trigger value at offsetTrigger and a positive button mask two bytes later
	private boolean checkMessage(byte[] message) {
		if (message.length != (6) || message[offsetTrigger] != triggerVal || message[offsetTrigger + 2] <= 0) return false;
		return true;
	}

	protected abstract BaseResponse doHandler(CallingDevicePo callingDevicePo, byte buttonId);

	protected boolean saveLog(BaseResponse response, CallingDevicePo callingDevicePo, String ip, byte buttonId) {
		CallingDeviceLogPo logPo = new CallingDeviceLogPo();
		// A call from an unregistered IP is logged with device id 0 and a placeholder code.
		logPo.setDeviceId(callingDevicePo == null ? 0L : callingDevicePo.getId().longValue());
		logPo.setDeviceCode(callingDevicePo == null ? "未注册呼叫器" : callingDevicePo.getCode());
		logPo.setDeviceIp(ip);
		// The button id is a bit mask; log2 + 1 turns it into a 1-based button number
		logPo.setButtonId("按钮" + (int) (Math.log(buttonId) / Math.log(2) + 1));
		// On success the response data is cast to Long, so doHandler must put the task id there.
		logPo.setTaskId(response.isState() ? (Long) response.getData() : null);
		logPo.setResponse(response.getErrMsg());
		logPo.setInsertTime(new Date());
		CallingDeviceLog.save(logPo);
		return true;
	}
}
