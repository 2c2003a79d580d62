package com.raltafen.rcs.stubs.callingbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a calling box, a device this machine lacks: connects over TCP to the calling-device
 * server and sends button frames of 6 bytes (00 00 0A 00 &lt;button bit mask&gt; BB). The server
 * knows a box by its IP address, so the box is chosen by the local address the socket binds to
 * (e.g. 127.0.0.2 on loopback). The server echoes an accepted frame back.
 */
public class CallingBoxStandIn {

	/** How long to wait for the reply, in milliseconds. */
	public static final int REPLY_TIMEOUT = 3000;

	private final String host;

	private final int port;

	private final String localAddress;

	private final List<byte[]> replies = new ArrayList<>();

	private Socket socket;

	/**
	 * @param localAddress the box's own address, or null for any
	 */
	public CallingBoxStandIn(String host, int port, String localAddress) {
		this.host = host;
		this.port = port;
		this.localAddress = localAddress;
	}

	public void start() throws IOException {
		socket = new Socket();
		if (localAddress != null) {
			socket.bind(new InetSocketAddress(InetAddress.getByName(localAddress), 0));
		}
		socket.connect(new InetSocketAddress(host, port), REPLY_TIMEOUT);
		socket.setSoTimeout(REPLY_TIMEOUT);
	}

	public void stop() throws IOException {
		socket.close();
	}

	/**
	 * The frame for button 1..7: byte 2 is 0x0a (pressed), byte 4 the bit 1 &lt;&lt; (button - 1).
	 */
	public static byte[] frame(int button) {
		if (button < 1 || button > 7) {
			throw new IllegalArgumentException("button must be 1..7: " + button);
		}
		return new byte[]{0x00, 0x00, 0x0a, 0x00, (byte) (1 << (button - 1)), (byte) 0xBB};
	}

	/**
	 * Presses a button and waits for the reply frame (up to the 0xBB that ends it).
	 *
	 * @return the reply, or null when none came within REPLY_TIMEOUT
	 */
	public byte[] press(int button) throws IOException {
		byte[] frame = frame(button);
		System.out.println("calling box -> " + hex(frame));
		socket.getOutputStream().write(frame);
		socket.getOutputStream().flush();
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try {
			int b;
			while ((b = in.read()) != -1) {
				reply.write(b);
				if (b == 0xBB) {
					break;
				}
			}
		} catch (SocketTimeoutException e) {
			// no (complete) reply
		}
		if (reply.size() == 0) {
			System.out.println("calling box: no reply");
			return null;
		}
		byte[] bytes = reply.toByteArray();
		synchronized (this) {
			replies.add(bytes);
		}
		System.out.println("calling box <- " + hex(bytes));
		return bytes;
	}

	/** Every reply received, in order. */
	public synchronized List<byte[]> getReplies() {
		return new ArrayList<>(replies);
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X ", b & 0xFF));
		}
		return sb.toString().trim();
	}

	/**
	 * args: host port button [localAddress]; presses the button once and prints the reply.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.out.println("usage: CallingBoxStandIn host port button(1-7) [localAddress]");
			System.exit(2);
		}
		CallingBoxStandIn box = new CallingBoxStandIn(args[0], Integer.parseInt(args[1]),
				args.length > 3 ? args[3] : null);
		box.start();
		byte[] reply = box.press(Integer.parseInt(args[2]));
		box.stop();
		System.exit(reply == null ? 1 : 0);
	}
}
