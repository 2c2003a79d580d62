package com.raltafen.message.protocol.modbusTCP;

import com.raltafen.message.MessageSender;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's Modbus library (com.raltafen.message): makes senders that talk Modbus
 * TCP to "modbusTCP://ip:port" over one java.net.Socket each.
 */
public class ModbusTCPMessageSenderFactory {

	/**
	 * @param url     modbusTCP://ip:port
	 * @param timeout connect and read timeout in milliseconds
	 */
	public MessageSender createMessageSender(String url, int timeout) {
		URI uri = URI.create(url);
		return new ModbusTCPMessageSender(uri.getHost(), uri.getPort(), timeout);
	}

	/**
	 * Sends one request at a time and reads its response. The connection is opened on first use
	 * and opened again after any failure.
	 */
	private static class ModbusTCPMessageSender implements MessageSender {
		private static final Logger logger = LoggerFactory.getLogger(ModbusTCPMessageSender.class);

		private final String host;

		private final int port;

		private final int timeout;

		private Socket socket;

		private int transactionId;

		ModbusTCPMessageSender(String host, int port, int timeout) {
			this.host = host;
			this.port = port;
			this.timeout = timeout;
		}

		@Override
		public synchronized Object sendCommandSync(Object command) {
			ModBusTCP request = (ModBusTCP) command;
			transactionId = (transactionId + 1) & 0xFFFF;
			request.setTransactionId(transactionId);
			try {
				if (socket == null || socket.isClosed()) {
					socket = new Socket();
					socket.connect(new InetSocketAddress(host, port), timeout);
					socket.setSoTimeout(timeout);
					socket.setTcpNoDelay(true);
				}
				OutputStream out = socket.getOutputStream();
				out.write(request.toBytes());
				out.flush();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] header = new byte[6];
					in.readFully(header);
					int length = ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);
					byte[] frame = new byte[6 + length];
					System.arraycopy(header, 0, frame, 0, 6);
					in.readFully(frame, 6, length);
					ModBusTCP response = ModBusTCP.parse(frame);
					// a late answer to an earlier, timed-out request is skipped
					if (response.getTransactionId() == transactionId) {
						return response;
					}
				}
			} catch (IOException | RuntimeException e) {
				logger.warn("modbus tcp {}:{} request {} failed: {}", host, port, request, e.toString());
				close();
				return null;
			}
		}

		private void close() {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ignored) {
					// already broken
				}
				socket = null;
			}
		}
	}
}
