package com.raltafen.rcs.stubs.robot;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.TextFormat;
import com.raltafen.rcs.core.comm.protocol.LXMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for a robot (AMR), a device this machine lacks: speaks the UDP protobuf protocol to the
 * server as one robot id on one map. Every 200 ms it moves toward its next task point and sends a
 * HeartBeat. It follows RobotTask points (a resent or widened window only adds the points it does
 * not know yet), reports each point reached by echoing its name as location.name, and reports
 * task_state 1 once no point is left. A TaskControl stops the task and is answered with a
 * TaskControlResponse. A failed task is reported as task_state 2 until the next RobotTask. Received
 * messages are printed one per line.
 */
public class RobotStandIn {

	/** Heartbeat period in milliseconds. */
	public static final long HEARTBEAT_MILLIS = 200;

	public static final int TASK_RUNNING = 0;

	/** Task done; also reported while idle. */
	public static final int TASK_DONE = 1;

	public static final int TASK_FAILED = 2;

	/** A robot of 1 m by 0.6 m, as the traffic rules measure it. */
	private static final LXMessage.HeartBeat.NoumenonInfo.RobotShape SHAPE = LXMessage.HeartBeat.NoumenonInfo.RobotShape
			.newBuilder().setFront(0.5).setBack(0.5).setLeft(0.3).setRight(0.3).build();

	private final InetSocketAddress server;

	private final String robotId;

	private final String mapName;

	/** Fixed for this object: a new object is a new connection to the server. */
	private final String connectionId = UUID.randomUUID().toString();

	private String locationName;

	private double x;

	private double y;

	private double theta;

	private double battery;

	/** Distance moved per heartbeat; 0 jumps to the next point on each heartbeat. */
	private double step;

	private long packageNum;

	private String taskId = "";

	private final Deque<LXMessage.TopologyPoint> pending = new ArrayDeque<>();

	/** Names of the points queued or reached since the last cancel. */
	private final Set<String> known = new HashSet<>();

	/** Names of the queued points of type RECHARGE. */
	private final Set<String> rechargePoints = new HashSet<>();

	/** Reported as charging: the robot stands on a reached RECHARGE point. */
	private boolean charging;

	private final List<String> reached = new ArrayList<>();

	private final List<LXMessage.RobotMessage> received = new ArrayList<>();

	private final List<Long> exceptions = new ArrayList<>();

	private final List<String> exceptionTexts = new ArrayList<>();

	private int exceptionLevel;

	private boolean failed;

	private DatagramSocket socket;

	private Thread ticker;

	private Thread receiver;

	private volatile boolean running;

	/**
	 * @param location the start vertex code, or null when the robot stands on no vertex
	 */
	public RobotStandIn(String host, int port, String robotId, String mapName, String location, double x, double y,
			double theta, double battery) {
		this.server = new InetSocketAddress(host, port);
		this.robotId = robotId;
		this.mapName = mapName;
		this.locationName = location == null ? "" : location;
		this.x = x;
		this.y = y;
		this.theta = theta;
		this.battery = battery;
	}

	/**
	 * Opens the socket (any free local port) and starts sending heartbeats.
	 */
	public synchronized void start() throws IOException {
		socket = new DatagramSocket();
		running = true;
		receiver = new Thread(this::receiveLoop, "robot-" + robotId + "-receive");
		ticker = new Thread(this::tickLoop, "robot-" + robotId + "-heartbeat");
		receiver.setDaemon(true);
		ticker.setDaemon(true);
		receiver.start();
		ticker.start();
	}

	/**
	 * Stops sending and closes the socket; the server sees the robot fall silent.
	 */
	public void stop() {
		running = false;
		DatagramSocket s;
		synchronized (this) {
			s = socket;
		}
		if (s != null) {
			s.close();
		}
		try {
			if (ticker != null) {
				ticker.join(1000);
			}
			if (receiver != null) {
				receiver.join(1000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void tickLoop() {
		while (running) {
			try {
				move();
				send(LXMessage.RobotMessage.newBuilder().setHeartBeat(heartBeat()));
				Thread.sleep(HEARTBEAT_MILLIS);
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				if (running) {
					System.out.println("robot " + robotId + " send failed: " + e);
				}
			}
		}
	}

	private void receiveLoop() {
		byte[] buf = new byte[65536];
		while (running) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
				LXMessage.RobotMessage message =
						LXMessage.RobotMessage.parseFrom(Arrays.copyOf(packet.getData(), packet.getLength()));
				System.out.println("robot " + robotId + " <- " + TextFormat.shortDebugString(message));
				handle(message);
			} catch (InvalidProtocolBufferException e) {
				System.out.println("robot " + robotId + " got a datagram that is no RobotMessage: " + e.getMessage());
			} catch (IOException e) {
				if (running) {
					System.out.println("robot " + robotId + " receive failed: " + e);
				}
			}
		}
	}

	private void handle(LXMessage.RobotMessage message) throws IOException {
		synchronized (this) {
			received.add(message);
		}
		switch (message.getRobotMessageCase()) {
			case ROBOT_TASK:
				acceptTask(message.getRobotTask());
				break;
			case TASK_CONTROL:
				synchronized (this) {
					pending.clear();
					known.clear();
				}
				System.out.println("robot " + robotId + " task " + getTaskId() + " stopped");
				send(LXMessage.RobotMessage.newBuilder()
						.setTaskControlResponse(LXMessage.TaskControlResponse.newBuilder().setResult(0)));
				break;
			default:
		}
	}

	/**
	 * Echoes the task id from now on and queues the points not queued or reached yet.
	 */
	private synchronized void acceptTask(LXMessage.RobotTask task) {
		failed = false;
		taskId = task.getTaskId();
		for (LXMessage.RobotTask.PointInfo point : task.getPointList()) {
			LXMessage.TopologyPoint p = point.getTopovxlogyPoint();
			if (known.add(p.getName())) {
				pending.add(p);
				if (point.getPointAttributes().getPointType() == LXMessage.RobotTask.PointInfo.PointAttributes.PointType.RECHARGE) {
					rechargePoints.add(p.getName());
				}
			}
		}
	}

	/**
	 * Moves toward the next point unless an exception pauses the robot.
	 */
	private synchronized void move() {
		LXMessage.TopologyPoint next = pending.peek();
		if (next == null || exceptionLevel > 0) {
			return;
		}
		charging = false;
		double dx = next.getX() - x;
		double dy = next.getY() - y;
		double distance = Math.hypot(dx, dy);
		if (step > 0 && distance > step) {
			x += dx * step / distance;
			y += dy * step / distance;
			return;
		}
		pending.poll();
		x = next.getX();
		y = next.getY();
		theta = next.getTheta();
		locationName = next.getName();
		charging = pending.isEmpty() && rechargePoints.contains(next.getName());
		reached.add(next.getName());
		System.out.println("robot " + robotId + " reached " + next.getName()
				+ (pending.isEmpty() ? ", task " + taskId + " done" : ""));
	}

	private synchronized LXMessage.HeartBeat.Builder heartBeat() {
		LXMessage.TopologyPoint location = LXMessage.TopologyPoint.newBuilder()
				.setName(locationName).setX(x).setY(y).setTheta(theta).build();
		LXMessage.HeartBeat.NoumenonInfo info = LXMessage.HeartBeat.NoumenonInfo.newBuilder()
				.setRobotShape(SHAPE)
				.setBatteryPercentile(battery)
				.setLocationFlag(1)
				.setLocation(location)
				.addAllException(exceptions)
				.addAllExceptionCode(exceptionTexts)
				.setExceptionLevel(exceptionLevel)
				.setCharging(charging)
				.build();
		return LXMessage.HeartBeat.newBuilder()
				.setConnectionId(connectionId)
				.setNoumenonInfo(info)
				.setTaskInfo(LXMessage.HeartBeat.TaskInfo.newBuilder().setTaskId(taskId).setTaskState(getTaskState()));
	}

	/**
	 * Fills in the header (robot id, a strictly increasing package number, map name) and sends one
	 * datagram.
	 */
	private void send(LXMessage.RobotMessage.Builder message) throws IOException {
		byte[] bytes;
		DatagramSocket s;
		synchronized (this) {
			packageNum = Math.max(packageNum + 1, System.currentTimeMillis());
			bytes = message.setRobotId(robotId).setPackageNum(packageNum).setMacAddress("").setMapId(mapName)
					.build().toByteArray();
			s = socket;
		}
		s.send(new DatagramPacket(bytes, bytes.length, server));
	}

	/**
	 * Sends a NOTICE with battery_info and version_info.
	 */
	public void sendNotice(String batterySerialNumber, int chargeNum, String version) throws IOException {
		LXMessage.Notice notice = LXMessage.Notice.newBuilder()
				.putNotice("battery_info", "{\"battery_serial_number\":\"" + batterySerialNumber + "\",\"charge_num\":"
						+ chargeNum + "}")
				.putNotice("version_info", "{\"hontai_version\":\"" + version + "\"}")
				.build();
		send(LXMessage.RobotMessage.newBuilder().setNotice(notice));
	}

	/**
	 * Reports the exception code (also as its text) with the level from the next heartbeat on;
	 * a level above 0 stops the robot where it is.
	 */
	public synchronized void setException(long code, int level) {
		exceptions.clear();
		exceptionTexts.clear();
		exceptions.add(code);
		exceptionTexts.add(String.valueOf(code));
		exceptionLevel = level;
	}

	/**
	 * Gives up the current task where the robot stands and reports it failed (task_state 2).
	 */
	public synchronized void failTask() {
		pending.clear();
		known.clear();
		failed = true;
	}

	public synchronized void clearException() {
		exceptions.clear();
		exceptionTexts.clear();
		exceptionLevel = 0;
	}

	public synchronized void setBattery(double battery) {
		this.battery = battery;
	}

	public synchronized void setStep(double step) {
		this.step = step;
	}

	/** 2 after failTask, 0 while points are left, else 1. */
	public synchronized int getTaskState() {
		return failed ? TASK_FAILED : pending.isEmpty() ? TASK_DONE : TASK_RUNNING;
	}

	/** The last RobotTask id received, "" before the first. */
	public synchronized String getTaskId() {
		return taskId;
	}

	/** The reported location name: the start vertex or the name of the last point reached. */
	public synchronized String getLocationName() {
		return locationName;
	}

	public synchronized double getX() {
		return x;
	}

	public synchronized double getY() {
		return y;
	}

	/** Names of the points reached, in order. */
	public synchronized List<String> getReached() {
		return new ArrayList<>(reached);
	}

	/** Every message received from the server, in order. */
	public synchronized List<LXMessage.RobotMessage> getReceived() {
		return new ArrayList<>(received);
	}

	public String getRobotId() {
		return robotId;
	}

	public String getConnectionId() {
		return connectionId;
	}

	/**
	 * args: host port robotId mapName startVertex|- x y theta [battery=80] [step=0]; then reads
	 * commands from stdin: exception &lt;code&gt; &lt;level&gt;, clear, fail, notice &lt;serial&gt;
	 * &lt;chargeNum&gt; &lt;version&gt;, battery &lt;n&gt;, quit. Without stdin it runs until killed.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 8) {
			System.out.println("usage: RobotStandIn host port robotId mapName startVertex|- x y theta [battery] [step]");
			System.exit(2);
		}
		RobotStandIn robot = new RobotStandIn(args[0], Integer.parseInt(args[1]), args[2], args[3],
				"-".equals(args[4]) ? null : args[4], Double.parseDouble(args[5]), Double.parseDouble(args[6]),
				Double.parseDouble(args[7]), args.length > 8 ? Double.parseDouble(args[8]) : 80);
		if (args.length > 9) {
			robot.setStep(Double.parseDouble(args[9]));
		}
		robot.start();
		System.out.println("robot " + robot.robotId + " on map " + robot.mapName + " sending to " + robot.server
				+ "; commands: exception <code> <level> | clear | fail | notice <serial> <chargeNum> <version> | battery <n> | quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		boolean quit = false;
		while (!quit && (line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			try {
				if ("exception".equals(w[0]) && w.length == 3) {
					robot.setException(Long.parseLong(w[1]), Integer.parseInt(w[2]));
				} else if ("clear".equals(w[0])) {
					robot.clearException();
				} else if ("fail".equals(w[0])) {
					robot.failTask();
				} else if ("notice".equals(w[0]) && w.length == 4) {
					robot.sendNotice(w[1], Integer.parseInt(w[2]), w[3]);
				} else if ("battery".equals(w[0]) && w.length == 2) {
					robot.setBattery(Double.parseDouble(w[1]));
				} else if ("quit".equals(w[0])) {
					quit = true;
				} else if (!w[0].isEmpty()) {
					System.out.println("unknown command: " + line);
				}
			} catch (NumberFormatException e) {
				System.out.println("bad number in: " + line);
			}
		}
		if (!quit) {
			// stdin closed (e.g. started in the background): run until the process is killed
			try {
				robot.ticker.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		robot.stop();
	}
}
