package com.raltafen.rcs.stubs.modbus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Modbus TCP device (door, elevator), a device this machine lacks: a TCP server
 * holding 65536 holding registers and 65536 coils in memory. It answers 0x03 read holding
 * registers, 0x06 write single register, 0x10 write multiple registers, 0x01 read coils and 0x05
 * write single coil (MBAP header echoing transaction id and unit id), any other function with
 * exception 0x01, and prints each read and write.
 */
public class ModbusDeviceStandIn {

	private final int port;

	private final int[] registers = new int[65536];

	private final boolean[] coils = new boolean[65536];

	private final List<String> received = new ArrayList<>();

	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	private ServerSocket serverSocket;

	private volatile boolean running;

	/**
	 * @param port the TCP port; 0 takes any free port (see {@link #getPort()})
	 */
	public ModbusDeviceStandIn(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		running = true;
		Thread acceptor = new Thread(this::acceptLoop, "modbus-" + getPort() + "-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException ignored) {
			// closing anyway
		}
		for (Socket client : clients) {
			try {
				client.close();
			} catch (IOException ignored) {
				// closing anyway
			}
		}
	}

	/** The port listened on. */
	public int getPort() {
		return serverSocket == null ? port : serverSocket.getLocalPort();
	}

	public synchronized int getRegister(int address) {
		return registers[address];
	}

	public synchronized void setRegister(int address, int value) {
		registers[address] = value & 0xFFFF;
	}

	/** The printed lines, one per request, in order. */
	public synchronized List<String> getReceived() {
		return new ArrayList<>(received);
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket client = serverSocket.accept();
				clients.add(client);
				Thread t = new Thread(() -> serve(client), "modbus-" + getPort() + "-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (running) {
					System.out.println("modbus accept failed: " + e);
				}
			}
		}
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			while (running) {
				byte[] header = new byte[7];
				in.readFully(header);
				int length = ((header[4] & 0xFF) << 8) | (header[5] & 0xFF);
				byte[] pdu = new byte[length - 1];
				in.readFully(pdu);
				byte[] answer = answer(header[6], pdu);
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				frame.write(header, 0, 4);
				frame.write((answer.length + 1) >> 8);
				frame.write(answer.length + 1);
				frame.write(header[6]);
				frame.write(answer, 0, answer.length);
				out.write(frame.toByteArray());
				out.flush();
			}
		} catch (IOException e) {
			// the client closed the connection or the device stopped
		} finally {
			clients.remove(client);
		}
	}

	/**
	 * Applies one request PDU and returns the response PDU.
	 */
	private synchronized byte[] answer(byte unit, byte[] pdu) {
		int function = pdu[0] & 0xFF;
		int address = pdu.length > 2 ? ((pdu[1] & 0xFF) << 8) | (pdu[2] & 0xFF) : 0;
		int second = pdu.length > 4 ? ((pdu[3] & 0xFF) << 8) | (pdu[4] & 0xFF) : 0;
		if (function == 0x03) {
			if (second < 1 || second > 125 || address + second > registers.length) {
				return error(function, 0x02);
			}
			byte[] response = new byte[2 + 2 * second];
			response[0] = 0x03;
			response[1] = (byte) (2 * second);
			for (int i = 0; i < second; i++) {
				response[2 + 2 * i] = (byte) (registers[address + i] >> 8);
				response[3 + 2 * i] = (byte) registers[address + i];
			}
			log("unit " + unit + " read " + address + " x" + second + " = "
					+ Arrays.toString(Arrays.copyOfRange(registers, address, address + second)));
			return response;
		}
		if (function == 0x06) {
			registers[address] = second;
			log("unit " + unit + " write " + address + " = " + second);
			return Arrays.copyOf(pdu, 5);
		}
		if (function == 0x10) {
			if (second < 1 || address + second > registers.length || pdu.length < 6 + 2 * second) {
				return error(function, 0x02);
			}
			for (int i = 0; i < second; i++) {
				registers[address + i] = ((pdu[6 + 2 * i] & 0xFF) << 8) | (pdu[7 + 2 * i] & 0xFF);
			}
			log("unit " + unit + " write " + address + " = "
					+ Arrays.toString(Arrays.copyOfRange(registers, address, address + second)));
			return Arrays.copyOf(pdu, 5);
		}
		if (function == 0x01) {
			if (second < 1 || second > 2000 || address + second > coils.length) {
				return error(function, 0x02);
			}
			byte[] response = new byte[2 + (second + 7) / 8];
			response[0] = 0x01;
			response[1] = (byte) ((second + 7) / 8);
			for (int i = 0; i < second; i++) {
				response[2 + i / 8] |= coils[address + i] ? 1 << (i % 8) : 0;
			}
			log("unit " + unit + " read coils " + address + " x" + second);
			return response;
		}
		if (function == 0x05) {
			coils[address] = second == 0xFF00;
			log("unit " + unit + " write coil " + address + " = " + (coils[address] ? 1 : 0));
			return Arrays.copyOf(pdu, 5);
		}
		log("unit " + unit + " function " + function + " not supported");
		return error(function, 0x01);
	}

	private static byte[] error(int function, int code) {
		return new byte[]{(byte) (function | 0x80), (byte) code};
	}

	private void log(String line) {
		received.add(line);
		System.out.println("modbus " + getPort() + " " + line);
	}

	/**
	 * args: [port=502] [address=value ...]; then reads commands from stdin: set &lt;address&gt;
	 * &lt;value&gt;, get &lt;address&gt;, quit. Without stdin it runs until killed.
	 */
	public static void main(String[] args) throws Exception {
		ModbusDeviceStandIn device = new ModbusDeviceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 502);
		for (int i = 1; i < args.length; i++) {
			String[] kv = args[i].split("=");
			device.setRegister(Integer.parseInt(kv[0]), Integer.parseInt(kv[1]));
		}
		device.start();
		System.out.println("modbus device listening on " + device.getPort()
				+ "; commands: set <address> <value> | get <address> | quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			try {
				if ("set".equals(w[0]) && w.length == 3) {
					device.setRegister(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				} else if ("get".equals(w[0]) && w.length == 2) {
					System.out.println(w[1] + " = " + device.getRegister(Integer.parseInt(w[1])));
				} else if ("quit".equals(w[0])) {
					device.stop();
					return;
				} else if (!w[0].isEmpty()) {
					System.out.println("unknown command: " + line);
				}
			} catch (RuntimeException e) {
				System.out.println("bad command: " + line);
			}
		}
		// stdin closed (e.g. started in the background): run until the process is killed
		Thread.currentThread().join();
	}
}
