/*
 * Registers DefaultDeviceCallingHandler only when no other DeviceCallingHandler bean exists,
 * letting an application supply its own.
 */
package com.raltafen.rcs.web.plugin.equipment.callingdevice.handler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DeviceCallingConfig {
	@Bean
	@ConditionalOnMissingBean
	public DeviceCallingHandler deviceCallingHandler() {
		return new DefaultDeviceCallingHandler();
	}
}
