/*
 * Converts between unsigned 16-bit values and two bytes, high byte first.
 */
package com.raltafen.rcs.core.utils;

/**
 * 字节转换工具, 高位在前(大端).
 */
public class ByteUtil {

    /**
     * 前两个字节按无符号16位整数读取, 例如{0x01, 0x02}为258
     */
    public static int convertIntWith2Byte(byte[] bytes) {
        // Masking with 0xFF stops sign extension, so {0xFF, 0xFF} gives 65535 rather than -1.
        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
    }

    /**
     * 取低16位写成两个字节, 例如258为{0x01, 0x02}
     */
    public static byte[] writeUnsignedShortToBytes(int value) {
        return new byte[]{(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }
}
