/*
 * Static Modbus TCP helper with the same request and reply handling as ModbusTCPUtil, plus
 * readMultiAddrInt, which decodes a multi-register read into one int per register. Every read and
 * write builds a frame with ModbusTCPBuilder and sends it synchronously through a MessageSender.
 * Reads use unit id 1 and function 0x03. A single static map caches senders per ip:port, so all
 * callers in the JVM share one sender per PLC endpoint. Creation is guarded by locking that map.
 * Single and multi reads both decode through ByteUtil.convertIntWith2Byte, so a register read
 * alone or in a batch comes out as the same integer.
 */
package com.raltafen.rcs.web.plugin.equipment.protocol.modbus;

import com.raltafen.message.MessageSender;
import com.raltafen.message.protocol.modbusTCP.ModBusTCP;
import com.raltafen.message.protocol.modbusTCP.ModbusTCPMessageSenderFactory;
import com.raltafen.message.protocol.modbusTCP.builder.ModbusTCPBuilder;
import com.raltafen.message.util.ByteUtils;
import com.raltafen.rcs.core.utils.ByteUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Modbus通信工具
 */
public class ModbusTCPUtils {
	
	/**
	 * Shared by every caller. The check-then-put in getMessageSender runs under this map's lock.
	 */
	private static final Map<String, MessageSender> messageSenders = new HashMap<>();

	/**
	 * 读取单一地址对应的一个寄存器值
	 * @param ip PLC的Ip地址
	 * @param port PLC的TCP端口号
	 * @param address 要读取的PLC地址
	 * @return 读取不成功则返回-1,否则返回读取到的值
	 */
	public static int readOneAddr(String ip, int port, int address) {

		// Stays -1 when there is no reply or the reply carries no value.
		int ret = -1;

		// 依照ModbusTCP协议组织报文，从站ID为1，功能码为0x03
		ModBusTCP readCmd = ModbusTCPBuilder.buildReadCommand((byte)1, (byte)0x03, address, 1);
		ModBusTCP response = (ModBusTCP) getMessageSender(ip, port).sendCommandSync(readCmd);

		if (response != null && response.getValue() != null) {
			// Uses the same two-byte conversion as getIntVal, so readOneAddr and readMultiAddrInt
			// agree on each register's value.
			ret = ByteUtil.convertIntWith2Byte(response.getValue());
		}
		return ret;

	}

	/**
	 * 读取PLC多个Modbus地址的值(每个地址对应一个寄存器)，每两个字节转换为一个整数
	 * @return 读取失败或数据长度不足时返回null
	 */
	public static int[] readMultiAddrInt(String plcIp, Integer plcPort, Integer callAddress, int count){

		byte[] bytes = null;

		// 依照ModbusTCP协议组织报文，从站ID为1，功能码为0x03
		ModBusTCP readCmd = ModbusTCPBuilder.buildReadCommand((byte)1, (byte)0x03, callAddress, count);
		ModBusTCP response = (ModBusTCP) getMessageSender(plcIp, plcPort).sendCommandSync(readCmd);

		if(response != null){
			bytes = response.getValue();
		}

		int[] ret = null;
		// The reply must cover every requested register: count 3 needs at least 6 bytes, so a
		// 4-byte reply gives null rather than a partial array. Bytes past count*2 are ignored.
		if(bytes != null && bytes.length >= count *2){
			ret = new int[count];
			for (int i = 0; i < count; i++) {
				// Register i comes from bytes 2i and 2i+1, passed as bigByte and smallByte.
				ret[i] = getIntVal(bytes[i * 2], bytes[i * 2 + 1]);
			}
		}

		return ret;
	}

	/**
	 * 拼接两个字节的值，返回一个整数值
	 */
	private static int getIntVal(byte bigByte, byte smallByte){
		// Packs the pair into an array because convertIntWith2Byte takes an array.
		byte[] bytes = new byte[2];
		bytes[0] = bigByte;
		bytes[1] = smallByte;
		return ByteUtil.convertIntWith2Byte(bytes);
	}

	/**
	 * 写入一个单一地址对应的一个寄存器值
	 * @param plcIp PLC的Ip地址
	 * @param plcPort PLC的TCP端口号
	 * @param address 被写入的寄存器地址
	 * @param data 要写入的值
	 * @return 返回写入是否成功的标志
	 */
	public static boolean writeOneAddr(String plcIp, Integer plcPort, int address, int data){

		// Function 0x06 with the value packed into two bytes; this builder overload takes no unit
		// id.
		byte[] byteVal = ByteUtil.writeUnsignedShortToBytes(data);
		ModBusTCP writeCmd = ModbusTCPBuilder.buildWriteCommand((byte) 0x06, address, byteVal);
		ModBusTCP response = (ModBusTCP) getMessageSender(plcIp, plcPort).sendCommandSync(writeCmd);

		// True only when a reply arrived and it is not an error frame.
		return response != null && !response.isErrFrame();
	}

	/**
	 * 读取PLC多个Modbus地址的值(每个地址对应一个寄存器)
	 * @param plcIp PLC的Ip地址
	 * @param plcPort PLC的TCP端口号
	 * @param callAddress 要读取的起始地址
	 * @param count 要读取的个数
	 * @return 返回读取到的字节数组，读取失败则返回null
	 */
	public static byte[] readMultiAddrs(String plcIp, Integer plcPort, Integer callAddress, int count){

		byte[] ret = null;

		// 依照ModbusTCP协议组织报文，从站ID为1，功能码为0x03
		ModBusTCP readCmd = ModbusTCPBuilder.buildReadCommand((byte)1, (byte)0x03, callAddress, count);
		ModBusTCP response = (ModBusTCP) getMessageSender(plcIp, plcPort).sendCommandSync(readCmd);

		// Returns the raw bytes; a reply with no value also gives null.
		if(response != null){
			ret = response.getValue();
		}
		return ret;
	}

	/**
	 * 写PLC多个Modbus地址的值(每个地址对应一个寄存器)
	 * @param ip PLC的Ip地址
	 * @param port PLC的TCP端口号
	 * @param startRegAdd 要写值的起始地址
	 * @param val 要写入的值数组
	 * @return 写入是否成功的标志位
	 */
	public static boolean writeMultiAddrs(String ip, int port, int startRegAdd, int[] val) {

		// Two bytes per value, in order: val {10, 20} fills bytes 0–1 from 10 and bytes 2–3 from
		// 20.
		byte[] byteVals = new byte[val.length * 2];
		for(int i=0; i<byteVals.length; i+=2){
			byte[] tmp = ByteUtils.intTo2Bytes(val[i/2]);
			byteVals[i]   = tmp[0];
			byteVals[i+1] = tmp[1];
		}

		// Unit id 1, function 0x10, register count val.length.
		ModBusTCP writeCmd = ModbusTCPBuilder.buildWriteCommand((byte) 1, (byte) 0x10, startRegAdd, val.length, byteVals);
		ModBusTCP response = (ModBusTCP) getMessageSender(ip, port).sendCommandSync(writeCmd);

		return response != null && !response.isErrFrame();
	}

	/**
	 * 获取客户端，按ip:port缓存
	 */
	private static MessageSender getMessageSender(String ip, int port){
		String key = ip + ":" + port;
		// The key is built outside the lock, but lookup, creation and put happen together under
		// the map's lock, so one endpoint never gets two senders.
		synchronized (messageSenders) {
			MessageSender ms = messageSenders.get(key);
			if (ms == null) {
				ModbusTCPMessageSenderFactory factory = new ModbusTCPMessageSenderFactory();
				ms = factory.createMessageSender("modbusTCP://" + ip + ":" + port, 1000);
				messageSenders.put(key, ms);
			}
			return ms;
		}
	}
}
