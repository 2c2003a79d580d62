package com.raltafen.message.protocol.modbusTCP;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the maker's Modbus library (com.raltafen.message): one Modbus TCP frame, an MBAP
 * header (transaction id, protocol id 0, length, unit id) and a PDU of function code and data.
 * Requests are built by ModbusTCPBuilder; responses are parsed by {@link #parse(byte[])}.
 */
public class ModBusTCP {

	public static final byte READ_HOLDING_REGISTERS = 0x03;

	public static final byte WRITE_SINGLE_REGISTER = 0x06;

	public static final byte WRITE_MULTIPLE_REGISTERS = 0x10;

	private int transactionId;

	private byte unitId;

	private byte functionCode;

	private int address;

	private int count;

	/**
	 * Request: the register bytes to write. Response: the register bytes read (0x03) or written
	 * (0x06); null for 0x10 and for an error frame.
	 */
	private byte[] value;

	private boolean errFrame;

	private int exceptionCode;

	public ModBusTCP(byte unitId, byte functionCode, int address, int count, byte[] value) {
		this.unitId = unitId;
		this.functionCode = functionCode;
		this.address = address;
		this.count = count;
		this.value = value;
	}

	private ModBusTCP() {
	}

	/**
	 * The request as sent on the wire.
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(functionCode);
		writeShort(pdu, address);
		if (functionCode == READ_HOLDING_REGISTERS) {
			writeShort(pdu, count);
		} else if (functionCode == WRITE_SINGLE_REGISTER) {
			pdu.write(value, 0, 2);
		} else {
			writeShort(pdu, count);
			pdu.write(value.length);
			pdu.write(value, 0, value.length);
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		writeShort(frame, transactionId);
		writeShort(frame, 0);
		writeShort(frame, pdu.size() + 1);
		frame.write(unitId);
		byte[] body = pdu.toByteArray();
		frame.write(body, 0, body.length);
		return frame.toByteArray();
	}

	/**
	 * Parses a whole response frame (MBAP header included).
	 */
	public static ModBusTCP parse(byte[] frame) {
		ModBusTCP response = new ModBusTCP();
		response.transactionId = ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
		response.unitId = frame[6];
		response.functionCode = (byte) (frame[7] & 0x7F);
		if ((frame[7] & 0x80) != 0) {
			response.errFrame = true;
			response.exceptionCode = frame.length > 8 ? frame[8] & 0xFF : 0;
			return response;
		}
		if (response.functionCode == READ_HOLDING_REGISTERS) {
			int byteCount = frame[8] & 0xFF;
			response.value = new byte[byteCount];
			System.arraycopy(frame, 9, response.value, 0, byteCount);
			response.count = byteCount / 2;
		} else {
			response.address = ((frame[8] & 0xFF) << 8) | (frame[9] & 0xFF);
			if (response.functionCode == WRITE_SINGLE_REGISTER) {
				response.value = new byte[]{frame[10], frame[11]};
				response.count = 1;
			} else {
				response.count = ((frame[10] & 0xFF) << 8) | (frame[11] & 0xFF);
			}
		}
		return response;
	}

	private static void writeShort(ByteArrayOutputStream out, int v) {
		out.write((v >> 8) & 0xFF);
		out.write(v & 0xFF);
	}

	public int getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId & 0xFFFF;
	}

	public byte[] getValue() {
		return value;
	}

	public boolean isErrFrame() {
		return errFrame;
	}

	@Override
	public String toString() {
		return "ModBusTCP{tid=" + transactionId + ", unit=" + unitId + ", fc=" + functionCode + ", address=" + address
				+ ", count=" + count + ", errFrame=" + errFrame + (errFrame ? ", exception=" + exceptionCode : "") + '}';
	}
}
