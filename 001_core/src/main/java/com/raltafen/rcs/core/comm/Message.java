/*
 * Builds the outbound messages sent to robots: a Message pairs a destination socket address with a
 * Content, and each Content wraps one protobuf RobotMessage made by a static factory.
 * newTaskContent turns the segment returned by runningTask.fetch() into a RobotTask with one
 * PointInfo per vertex, taking the motion settings from the edge at the same position. Vertices
 * that ignore() flags are left out of the message and passed to runningTask.arrived instead. The
 * other two factories wrap a task control command or a heartbeat acknowledgement. Every factory
 * stamps the outer packageNum with the current time in milliseconds.
 */
package com.raltafen.rcs.core.comm;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.base.OrdinaryConstant;
import com.raltafen.rcs.core.base.enums.EdgeTurnModeEnum;
import com.raltafen.rcs.core.comm.protocol.LXMessage;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.task.RunningTask;
import com.raltafen.rcs.core.task.SplitTask;
import com.raltafen.rcs.core.task.utils.SplitUtils;
import com.raltafen.rcs.core.utils.JsonUtils;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Holds the destination address and payload together; Sender creates one per write, and
 * RobotMessageToDatagramEncoder reads both fields to build the UDP packet.
 */
public class Message {
	private InetSocketAddress receive;
	private Content message;
	private static final Logger LOGGER = LoggerFactory.getLogger(Message.class);

	public Message(InetSocketAddress receive, Content message) {
		this.receive = receive;
		this.message = message;
	}

	public InetSocketAddress getReceive() {
		return receive;
	}

	public Content getMessage() {
		return message;
	}

	/**
	 * The constructor is private, so a Content only exists through the static factories below, and
	 * each of them sets robotMessage before returning.
	 */
	public static class Content {

		private LXMessage.RobotMessage robotMessage = null;

		private Content() {
		}

		/**
		 * The taskId it builds joins task id, sub-task id, task sign, needFinish, target and
		 * action with dashes; action stays "#" unless the last point of the last segment is
		 * reached, where it becomes the split task's action.
		 */
		public static Content newTaskContent(String robotId, RunningTask runningTask, TopologyMap topologyMap) {
			SplitTask.AvailVertexesList subTask = runningTask.fetch();
			LXMessage.RobotTask.Builder robotTaskBuild = LXMessage.RobotTask.newBuilder();
			String action = "#";
			List<Vertex> vertexes = subTask.getVertices();
			List<Edge> edges = subTask.getEdges();
			boolean ignore = false;
			if (vertexes != null) {
				// 打印当前amr当前待发送的点位
				LOGGER.info("current vertexes codes [{}]", vertexes.stream().map(vertex1 -> vertex1.getVertexPo().getCode()).collect(Collectors.toList()));
				// index starts at the segment's start index and moves with i, so it is the
				// vertex's position in the whole split route; it is used in the point name, in
				// arrived() and in the first-vertex check of ignore().
				int index = subTask.getStartIndex();
				for (int i = 0; i < vertexes.size(); i++, index++) {
					Vertex vertex = vertexes.get(i);
					VertexPo vertexPo = vertex.getVertexPo();
					int mode = 0;
					double safeDistance = 0;
					boolean avoidObstacle = true;
					double maxVelocity = 0;
					double pathWidth = 0;
					int routeMode = 1;
					String pathExtends = "{}";
					String pointExtends = StringUtils.isEmpty(vertexPo.getExtend()) ? "{}" : vertexPo.getExtend();
					// for edge.
					if (edges.get(i) != null) {
						EdgePo edgePo = edges.get(i).getEdgePo();
						mode = edges.get(i).getAmrEdgeInfo(robotId).getActualNavigationMode() == null ? 0 : edges.get(i).getAmrEdgeInfo(robotId).getActualNavigationMode();
						pathExtends = StringUtils.isEmpty(edgePo.getExtend()) ? "{}" : edgePo.getExtend();
						// 边参数信息
						safeDistance = edgePo.getSafeDistance() == null ? 0 : edgePo.getSafeDistance();
						avoidObstacle = edgePo.getIsAvoidance() == null || edgePo.getIsAvoidance() == 1;  //边避障属性默认为1
						maxVelocity = edgePo.getMaxSpeed() == null ? 0 : edgePo.getMaxSpeed();
						pathWidth = edgePo.getPathWidth() == null ? 0 : edgePo.getPathWidth();
						// 获取路径拐弯模式
						routeMode = edgePo.getTurningMode() == null ? 1 : edgePo.getTurningMode();
						// 圆弧线拐弯模型
						if (routeMode == EdgeTurnModeEnum.ARC.getStatus() && !edges.get(i).getAmrEdgeInfo(robotId).isArcAccessible()) {
							routeMode = 1;
						}
					}
					// 剔除 pathExtends 中不需要发送的字段
					List<String> ignorePathExtendKeys = Lists.newArrayList("is_back", OrdinaryConstant.SHELF_POSTURE_KEY, "path_width");
					pathExtends = JsonUtils.removeFieldList(pathExtends, ignorePathExtendKeys);

					// ignore is overwritten on every pass, so after the loop it reflects the last
					// vertex only.
					ignore = ignore(vertex, index);
					double arriveAngle = vertex.getAmrVertexInfo(robotId).getFinalAngle();
					// The name has the form code/taskSign/index, e.g. code "A1", sign 5, index 3
					// gives "A1/5/3".
					LXMessage.TopologyPoint.Builder topologyPointBuild = LXMessage.TopologyPoint.newBuilder().setName(vertexPo.getCode() + "/" + runningTask.getTaskSign() + "/" + index).setX(vertexPo.getX()).setY(vertexPo.getY()).setTheta(arriveAngle);
					LXMessage.RobotTask.PointInfo.PointAttributes.Builder pointAttribute = LXMessage.RobotTask.PointInfo.PointAttributes.newBuilder().setPointTypeValue(vertex.getVertexPo().getType()).setPathExtends(pathExtends).setPointExtends(pointExtends).setMoveMode(mode).setSafeDistance(safeDistance).setAvoidObstacle(avoidObstacle).setMaxVelocity(maxVelocity).setPathWidth(pathWidth).setRouteMode(routeMode);
					//target vertex
					LXMessage.RobotTask.PointInfo.Builder build = LXMessage.RobotTask.PointInfo.newBuilder();
					build.setTopovxlogyPoint(topologyPointBuild);
					String actionParam = runningTask.getSplitTask().getActionParam();
					// 部分非必要动作参数 不应传递至机器人端
					List<String> ignoreActionParamKeys = Lists.newArrayList("finish-pause", "rollerDir");
					actionParam = JsonUtils.removeFieldList(actionParam, ignoreActionParamKeys);
					// 当前点是最后一个点 并且 是最后一段子任务
					if (i == vertexes.size() - 1 && subTask.isLastSeg()) {
						build.setAction(runningTask.getSplitTask().getAction());
						build.setActionParams(actionParam == null ? "{}" : actionParam);
						build.setIsDestination(false);
						if (isDestination(vertex, edges.get(i), runningTask)) {
							build.setIsDestination(true);   //任务终点
						}
						action = String.valueOf(runningTask.getSplitTask().getAction());
						ignore = false;
					}
					// Because this is a prefix test, DOCK_FAKE_OUTBOUND vertices match too and are
					// flagged as destinations whatever isDestination returned.
					if (vertex.isFake() && vertexPo.getCode().startsWith("DOCK_FAKE")) {
						build.setIsDestination(true);
					}
					// The pathExtends passed here has already had the excluded keys removed, and
					// this call replaces the value set on the builder earlier, adding route_theta.
					pointAttribute = addRouteThetaToPathExtends(edges.get(i),topologyMap, pathExtends, pointAttribute);
					build.setPointAttributes(pointAttribute);
					if (!ignore) {
						robotTaskBuild.addPoint(build.build());
					} else {
						runningTask.arrived(vertexPo.getCode(), runningTask.getTaskSign(), index);
					}
				}
			}
			// A one-vertex segment whose only point was skipped marks the whole split task as
			// ignored.
			if (ignore && vertexes.size() == 1) {
				runningTask.getSplitTask().setIgnoreTask(true);
			}

			String taskId = subTask.getTaskId() + "-" + subTask.getSubTaskId() + "-" + runningTask.getTaskSign() + "-" + runningTask.needFinish() + "-" + subTask.getTarget() + "-" + action;
			LOGGER.info("amr [{}] send task resign is :{}", robotId, runningTask.getTaskSign());
			robotTaskBuild.setTaskId(taskId);
			Content content = new Content();
			content.robotMessage = LXMessage.RobotMessage.newBuilder().setRobotId(robotId).setPackageNum(System.currentTimeMillis()).setRobotTask(robotTaskBuild).build();
			return content;
		}

		/**
		 * @param edge            待发送边
		 * @param topologyMap 发送时刻的拓扑地图
		 * @param pathExtends 边中的extends字段
		 * @param pointAttribute  待发送点位
		 * @return 将拓扑地图中获取到的边的路径角度后的点位对象
		 */
		private static LXMessage.RobotTask.PointInfo.PointAttributes.Builder addRouteThetaToPathExtends(Edge edge, TopologyMap topologyMap, String pathExtends,LXMessage.RobotTask.PointInfo.PointAttributes.Builder pointAttribute) {
			Double routeTheta = getRouteTheta(edge, topologyMap);
			return pointAttribute.setPathExtends(JsonUtils.addField(pathExtends,"route_theta", routeTheta));
		}

		/**
		 * @param edge            待发送边
		 * @param topologyMap 发送时刻的拓扑地图
		 * @return 从拓扑地图中找到对应边的路径角度
		 */
		private static Double getRouteTheta(Edge edge, TopologyMap topologyMap) {
			// With no edge (the null-edge case above) or no map, route_theta gets a null value.
			if (null == edge || null == topologyMap){
				return null;
			}
			String source = edge.getEdgePo().getSource();
			String target = edge.getEdgePo().getTarget();
			// Prefers the current map's edge with the same source and target, and falls back to
			// the segment's own edge angle when the map has none.
			Edge edgeInMap = topologyMap.getEdge(source, target);
			if (null == edgeInMap) {
				return edge.getAngle();
			}
			return edgeInMap.getAngle();
		}

		/**
		 * The flag is passed through unchanged; stopInPoint only adds the "CancelControl" params
		 * string.
		 */
		public static Content taskControlContent(String robotId, String taskId, int flag, boolean stopInPoint) {
			LXMessage.RobotMessage.Builder builder = LXMessage.RobotMessage.newBuilder();
			LXMessage.TaskControl.Builder taskCancelBuilder = LXMessage.TaskControl.newBuilder().setTaskId(taskId).setFlag(flag);
			if (stopInPoint) {
				taskCancelBuilder.setParams("CancelControl");
			}
			builder.setTaskControl(taskCancelBuilder);
			builder.setRobotId(robotId);
			builder.setPackageNum(System.currentTimeMillis());
			Content content = new Content();
			content.robotMessage = builder.build();
			return content;
		}

		/**
		 * The acknowledgement echoes the robot's own packageNum, while the outer packageNum is the
		 * current time.
		 */
		public static Content taskExceptionContent(String robotId, Long packageNum, int state, int exceptionCode) {
			LXMessage.RobotMessage.Builder builder = LXMessage.RobotMessage.newBuilder();
			builder.setHeartBeatAck(LXMessage.HeartBeatAck.newBuilder().setPackageNum(packageNum).setRcsState(state).setRcsException(exceptionCode));
			builder.setRobotId(robotId);
			builder.setPackageNum(System.currentTimeMillis());
			Content content = new Content();
			content.robotMessage = builder.build();
			return content;
		}

		public LXMessage.RobotMessage getRobotMessage() {
			return robotMessage;
		}

		/**
		 * Traced cases: a plain vertex at index 0 is skipped; DOCK_FAKE, ROTATE_FAKE or
		 * SWITCH_FAKE vertices are sent even at index 0; a DOCK_FAKE_OUTBOUND vertex at index 0 is
		 * skipped again, because the outbound check runs after the docking check it also matches.
		 */
		private static boolean ignore(Vertex vertex, int index) {
			boolean ignore = false;
			VertexPo vertexPo = vertex.getVertexPo();
			// 若是该任务被分裂的第一个点，则忽略该点的发送
			boolean isFirstVertex = index == 0;
			if (isFirstVertex) {
				ignore = true;
			}
			if (vertex.isFake()) {
				boolean isNormalDockingVertex = vertexPo.getCode().startsWith("DOCK_FAKE");
				boolean isRotateVertex = vertexPo.getCode().startsWith("ROTATE_FAKE");
				boolean isSwitchMapVertex = vertexPo.getCode().startsWith("SWITCH_FAKE");
				boolean isOutboundDockingVertex = vertexPo.getCode().startsWith("DOCK_FAKE_OUTBOUND");
				// 对接点、旋转点、切换地图点 不忽略该点发送
				if (isNormalDockingVertex || isRotateVertex || isSwitchMapVertex) {
					ignore = false;
				}
				// 若正处于出库状态，则忽略该点发送
				if (isFirstVertex && isOutboundDockingVertex) {
					ignore = true;
				}
			}
			return ignore;
		}

		/**
		 * True when the vertex equals the route's actual target or its code starts with
		 * ROLLER_FAKE, and the edge is not in general point mode; a null edge counts as not
		 * general point mode.
		 */
		private static boolean isDestination(Vertex vertex, Edge edge, RunningTask runningTask) {
			VertexPo vertexPo = vertex.getVertexPo();
			VertexPo actualTarget = runningTask.getCompleteRoute().getActualTarget().getVertexPo();
			boolean generalPointMode = false;
			if (null != edge) {
				generalPointMode = SplitUtils.isGeneralPointMode(edge);   //边不为空 判断边模式
			}
			boolean rollerVertex = vertex.getVertexPo().getCode().startsWith("ROLLER_FAKE");
			//actualTarget.equals(vertexPo) ||rollerVertex 如果当前待发送点的编号与实际终点一致，或者是滚筒对接点 并且 当前边不是普通模式
			return (actualTarget.equals(vertexPo) || rollerVertex  ) && !generalPointMode;
		}

	}

}
