/*
 * Processes robot heartbeat messages in three steps. Each message is first filtered by a per-robot
 * sequence number. An unknown robot is then registered with the FleetManager and bound to its
 * Netty channel. Finally the message is converted into an AmrInfo snapshot that updates the robot.
 * The sequence cache is the only state kept here; clean drops a robot's entry and unregisters it,
 * so a later heartbeat starts a fresh sequence.
 */
package com.raltafen.rcs.core.comm.bizhandlers;

import com.raltafen.rcs.core.base.exceptions.AmrRegisterException;
import com.raltafen.rcs.core.comm.AbstractMessageHandler;
import com.raltafen.rcs.core.comm.AmrInfo;
import com.raltafen.rcs.core.comm.Sender;
import com.raltafen.rcs.core.comm.protocol.LXMessage;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.fleet.Materials;
import com.raltafen.rcs.core.fleet.RobotAmrException;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.fleet.Velocity;

import io.netty.channel.Channel;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HeartBeatMessageHandler extends AbstractMessageHandler {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Highest accepted package number per robot id, kept in a ConcurrentHashMap so validateSeq can
     * use its atomic conditional replace.
     */
    private Map<String, Long> heartbeatSeqCache = new ConcurrentHashMap<>(64);
    @Resource
    private FleetManager fleetManager;

    @Override
    protected void doHandle(Channel channel, LXMessage.RobotMessage robotMessage) {
        // The sequence check runs before the lookup, so a stale packet never triggers
        // registration. An accepted number is stored even if registration below fails, so a resend
        // with the same number is dropped.
        if (!validateSeq(robotMessage)) {
            logger.debug("Discard this HeartBeat Packet because seq is repeated: [{}]", robotMessage);
            return;
        }
        String robotId = robotMessage.getRobotId();
        AbstractAmr amr = fleetManager.getAmr(robotId);
        // For an unknown robot, onLineCheck runs before register, so a failing check throws before
        // any registration happens. Either failure leaves amr null and skips the update. The
        // Sender ties later outgoing messages to this channel.
        if (amr == null) {
            try {
                fleetManager.onLineCheck(robotId, getMacAddress(robotMessage), getMapName(robotMessage));
                amr = fleetManager.register(robotId);
                amr.setSender(new Sender(robotId, channel));
            } catch (AmrRegisterException e) {
                logger.warn("amr [" + robotId + "] register failed! cause " + e.getMessage());
            }
        }
        if (amr != null) {
            AmrInfo parse = parse(robotMessage);
            amr.update(parse);
        }
    }


    @Override
    public void clean(String robotId) {
        // Clearing the sequence first means a reconnecting robot whose counter restarted is
        // accepted again instead of being discarded as stale.
        clearSeq(robotId);
        fleetManager.unRegister(robotId,false);
    }

    @Override
    public LXMessage.RobotMessage.RobotMessageCase handleType() {
        return LXMessage.RobotMessage.RobotMessageCase.HEART_BEAT;
    }

    public void clearSeq(String robotId) {
        heartbeatSeqCache.remove(robotId);
    }

    /**
     * 基于Seq做心跳排重，即同一个AMR上报的心跳序号要大于之前的心跳，否则不予处理。
     */
    private boolean validateSeq(LXMessage.RobotMessage message) {
        Long oldPackageNum = heartbeatSeqCache.get(message.getRobotId());
        Long newPackageNum = message.getPackageNum();
        // With no cached value the floor is 0, so a first packet numbered 0 or less is discarded.
        // For example, with 41 cached, an incoming 41 or 40 is dropped and 42 passes.
        if (newPackageNum <= (oldPackageNum == null ? 0L : oldPackageNum)) {
            return false;
        } else if (oldPackageNum == null) {
            heartbeatSeqCache.put(message.getRobotId(), newPackageNum);
            return true;
        } else if (heartbeatSeqCache.replace(message.getRobotId(), oldPackageNum, newPackageNum)) {
            return true;
        } else {
            logger.info("Handling another packet now, discard this one. Seq: [{}]", newPackageNum);
            return false;
        }
    }

    private String getMacAddress(LXMessage.RobotMessage robotMessage) {
        String macStr = null;
        if (robotMessage != null && StringUtils.isNotEmpty(robotMessage.getMacAddress())) {
            macStr = robotMessage.getMacAddress();
        }
        return macStr;
    }

    private String getMapName(LXMessage.RobotMessage robotMessage) {
        String mapName = null;
        if (robotMessage != null && StringUtils.isNotEmpty(robotMessage.getMapId())) {
            mapName = robotMessage.getMapId();
        }
        return mapName;
    }

    private AmrInfo parse(LXMessage.RobotMessage message) {
        AmrInfo model = new AmrInfo();
        model.setId(message.getRobotId());
        model.setMapName(message.getMapId());
        model.setMacAddress(message.getMacAddress());
        model.setPackageNum(message.getPackageNum());
        LXMessage.HeartBeat heartBeat = message.getHeartBeat();
        model.setConnectionId(heartBeat.getConnectionId());
        LXMessage.HeartBeat.NoumenonInfo amrInfo = heartBeat.getNoumenonInfo();
        // Rounds the battery value to one decimal through a formatted string, so 87.46 becomes
        // "87.5" and then 87.5. Locale.ROOT keeps the decimal separator a dot so parseDouble can
        // read it back.
        model.setBatteryPercentile(Double.parseDouble(String.format(Locale.ROOT, "%.1f", amrInfo.getBatteryPercentile())));
        model.setReportLocationFlag(amrInfo.getLocationFlag());
        LXMessage.TopologyPoint location = amrInfo.getLocation();
        String name = location.getName();
        // A location name with exactly three slash-separated parts is split into point name, task
        // sign and index, so "P12/ab/3" gives "P12", "ab" and 3. Any other name is kept whole with
        // an empty sign and index -1. A non-numeric third part makes parseInt throw.
        String[] split1 = name.split("/");
        String taskSign = "";
        int index = -1;
        if (split1.length == 3) {
            name = split1[0];
            taskSign = split1[1];
            index = Integer.parseInt(split1[2]);
        }
        Coordinate coordinate = new Coordinate(location.getX(), location.getY(), location.getTheta(), name);
        coordinate.setIndex(index);
        coordinate.setTaskSign(taskSign);
        model.setCoordinate(coordinate);
        LXMessage.HeartBeat.NoumenonInfo.Velocity velocity = amrInfo.getVelocity();
        model.setVelocity(new Velocity(velocity.getVx(), velocity.getVy(), velocity.getVw()));
        LXMessage.HeartBeat.NoumenonInfo.RobotShape robotShape = amrInfo.getRobotShape();
        model.setScale(new Scale(robotShape.getFront(), robotShape.getBack(), robotShape.getLeft(), robotShape.getRight()));
        model.setCharge(amrInfo.getCharging());
        model.setAmrException(new RobotAmrException(amrInfo.getExceptionList(), amrInfo.getExceptionCodeList(), amrInfo.getExceptionLevel()));
        LXMessage.HeartBeat.TaskInfo taskInfo = heartBeat.getTaskInfo();
        List<LXMessage.HeartBeat.NoumenonInfo.MaterialsInfo> materialsInfoList = amrInfo.getMaterialsInfoList();
        List<Materials.Material> collect = materialsInfoList
                .stream().map(e -> new Materials.Material(e.getCodeList(), e.getPosition(), e.getInfo()))
                .collect(Collectors.toList());
        model.setMaterials(new Materials(collect));
        model.setShelfTheta(amrInfo.getShelfTheta());
        String taskId = taskInfo.getTaskId();
        // The full id is stored as reported, before the empty-id substitution below.
        model.setReportFullTaskId(taskId);
        // An empty task id is replaced by a five-part placeholder so the split below still fills
        // the fields: reported task id "0-0", subtask "0", last task false.
        if ("".equals(taskId)) {
            taskId = "0-0-0-##########################-false";
        }
        String[] split = taskId.split("-");
        // Needs at least five dash-separated parts. "7-2-5-S-true" gives task id "7-2", subtask
        // "5", sign "S" and last task true. Extra parts are ignored, and fewer parts leave the
        // reported fields unset.
        if (split.length > 4) {
            model.setReportedTaskId(split[0] + "-" + split[1]);
            model.setReportedSubTaskId(split[2]);
            model.setReportedTaskSign(split[3]);
            model.setReportedLastTask(Boolean.parseBoolean(split[4]));
        }
        model.setReportedTaskState(taskInfo.getTaskState());
        model.setCharge(heartBeat.getNoumenonInfo().getCharging());
        return model;
    }
}
