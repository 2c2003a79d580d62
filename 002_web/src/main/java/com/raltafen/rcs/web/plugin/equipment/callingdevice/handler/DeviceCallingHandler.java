/*
 * Contract for handling a raw frame received from a device's IP.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.handler;

public interface DeviceCallingHandler {
	public boolean handler(String ip, byte[] message);
}
