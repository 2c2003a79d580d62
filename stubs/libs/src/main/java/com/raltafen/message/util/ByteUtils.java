package com.raltafen.message.util;

/**
 * Stand-in for the maker's Modbus library (com.raltafen.message): big-endian byte helpers.
 */
public class ByteUtils {

	/**
	 * Reads the bytes as one unsigned big-endian number, e.g. {0x01, 0x02} gives 258.
	 */
	public static int bytesArrayToIntBigEndian(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	/**
	 * The low 16 bits of the value, high byte first.
	 */
	public static byte[] intTo2Bytes(int value) {
		return new byte[]{(byte) (value >> 8), (byte) value};
	}
}
