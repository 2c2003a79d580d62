package com.raltafen.message.protocol.modbusTCP.builder;

import com.raltafen.message.protocol.modbusTCP.ModBusTCP;

/**
 * Stand-in for the maker's Modbus library (com.raltafen.message): builds Modbus TCP request
 * frames.
 */
public class ModbusTCPBuilder {

	/**
	 * Unit id used when the caller gives none.
	 */
	private static final byte DEFAULT_UNIT_ID = 1;

	/**
	 * Read count registers from address (function 0x03).
	 */
	public static ModBusTCP buildReadCommand(byte unitId, byte functionCode, int address, int count) {
		return new ModBusTCP(unitId, functionCode, address, count, null);
	}

	/**
	 * Write one register (function 0x06) on unit 1; value holds its two bytes, high byte first.
	 */
	public static ModBusTCP buildWriteCommand(byte functionCode, int address, byte[] value) {
		return new ModBusTCP(DEFAULT_UNIT_ID, functionCode, address, 1, value);
	}

	/**
	 * Write count registers from address (function 0x10); values holds 2 * count bytes.
	 */
	public static ModBusTCP buildWriteCommand(byte unitId, byte functionCode, int address, int count, byte[] values) {
		return new ModBusTCP(unitId, functionCode, address, count, values);
	}
}
