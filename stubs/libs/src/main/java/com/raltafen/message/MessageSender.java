package com.raltafen.message;

/**
 * Stand-in for the maker's Modbus library (com.raltafen.message): sends one command to a device
 * and waits for its response.
 */
public interface MessageSender {

	/**
	 * @return the device's response, or null when none came within the sender's timeout
	 */
	Object sendCommandSync(Object command);
}
