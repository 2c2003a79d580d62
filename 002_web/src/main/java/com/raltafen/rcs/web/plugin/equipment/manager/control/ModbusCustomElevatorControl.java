/*
 * Drives an elevator over Modbus TCP from a per-protocol table of register entries looked up by
 * keyword; each entry gives an offset from the equipment's base address and the value to expect or
 * write. applyEquipment is meant to be polled: each call reads registers, writes at most one
 * request when the expected value is missing, and returns false until AGV mode is confirmed, the
 * car is on the requested floor and the door reads open. releaseEquipment writes the door-close
 * request. Once the robot is farther than the radius from the first inside vertex, it also leaves
 * AGV mode, either directly or through the post-processor named in the running task. Reading
 * before writing keeps repeated polls from rewriting a request that is already set.
 */
package com.raltafen.rcs.web.plugin.equipment.manager.control;

import com.raltafen.rcs.core.equipment.EquipmentProtocolContainer;
import com.raltafen.rcs.core.equipment.ProtocolKeywordEnum;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.core.equipment.model.EquipmentProtocolPo;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.task.Task;
import com.raltafen.rcs.web.plugin.equipment.manager.EquipmentReleasePostProcessor;
import com.raltafen.rcs.web.plugin.equipment.manager.RealControl;
import com.raltafen.rcs.web.plugin.equipment.protocol.modbus.ModbusTCPUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 *     比如：1-5 层，每一层都有个侯 梯 点 ，可以在每一层的候梯点进入电梯
 * </p>
 */
@Component
public class ModbusCustomElevatorControl implements RealControl {

    private Logger logger = LoggerFactory.getLogger(ModbusCustomElevatorControl.class);

    @Autowired
    private EquipmentProtocolContainer equipmentProtocolContainer;

    @Autowired
    private FleetManager fleetManager;

    @Autowired
    private EquipmentReleasePostProcessor equipmentReleasePostProcessor;

    /**
     * 警戒半径
     */
    private final double radius = 1.0D;

    /**
     * Steps run in a fixed order: AGV mode, then floor, then door. Each step that is not ready
     * returns false, so a later step is never attempted early.
     */
    @Override
    public boolean applyEquipment(Long amrId, EquipmentPo equipmentPo) {
        List<EquipmentProtocolPo> equipmentProtocol = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId());
        // An empty or null list means no protocol is configured for this equipment, and the apply
        // is refused without touching the device.
        if (CollectionUtils.isEmpty(equipmentProtocol)) {
            logger.info("ModbusCustomElevator {} NOT FOUND PROTOCOL", equipmentPo.getCode());
            return false;
        }

        // 使用AGV模式
        boolean applyAgvPattern = applyAgvPattern(equipmentPo);
        if (!applyAgvPattern) {
            logger.info("ModbusCustomElevator {} APPLY AGV PATTERN FAIL", equipmentPo.getCode());
            return false;
        }

        // 判断是不是同一层
        EquipmentProtocolPo readCurrFloor = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId(), ProtocolKeywordEnum.READ_CURR_FLOOR.getKeyword());
        // The floor-call entry's key is the target floor followed by the keyword (for example
        // passVal 3 gives "3" plus FLOOR_CALL), so each floor needs its own entry.
        EquipmentProtocolPo floorCall = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId(), equipmentPo.getPassVal() + ProtocolKeywordEnum.FLOOR_CALL.getKeyword());
        // Register address is base plus entry offset; for example, base 100 and offset 4 read
        // register 104.
        int currFloor = ModbusTCPUtils.readOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + readCurrFloor.getAddr());
        if (currFloor != equipmentPo.getPassVal()) {
            // 电梯不在此层
            logger.info("ModbusCustomElevator {} FLOOR IS UNAVAILABLE NOW CURRENT FLOOR {} CALL REAL FLOOR {}", equipmentPo.getCode(), currFloor, equipmentPo.getPassVal());
            // 呼叫电梯到此层
            int call = ModbusTCPUtils.readOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + floorCall.getAddr());
            // The call is written only if the register does not already hold the call value, so
            // repeated polls do not resend it.
            if (call != floorCall.getValue()) {
                ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + floorCall.getAddr(), floorCall.getValue());
            }
            // Returns false even after writing the call; the caller must poll again until the car
            // reports this floor.
            return false;
        }
        logger.info("ModbusCustomElevator {} DOOR IS AVAILABLE NOW", equipmentPo.getCode());
        EquipmentProtocolPo openProtocol = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId(), ProtocolKeywordEnum.OPEN.getKeyword());
        EquipmentProtocolPo openCallProtocol = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId(), ProtocolKeywordEnum.OPEN_CALL.getKeyword());
        int open = ModbusTCPUtils.readOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + openProtocol.getAddr());
        if (open != openProtocol.getValue()) {
            // 需要控制开门
            int openCall = ModbusTCPUtils.readOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + openCallProtocol.getAddr());
            // The open request is written only once; while the door is still opening, later polls
            // just return false.
            if (openCall != openCallProtocol.getValue()) {
                // 写开门
                logger.info("ModbusCustomElevator WRITE IS OPEN DOOR");
                ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + openCallProtocol.getAddr(), openCallProtocol.getValue());
            }
            return false;
        }
        // Reached only when AGV mode, floor and door-open state all match.
        return true;
    }

    @Override
    public boolean releaseEquipment(Long amrId, EquipmentPo equipmentPo) {
        // Releasing needs the robot's position to tell whether it is still inside the car.
        AbstractAmr amr = fleetManager.getAmr(amrId.toString());

        // 计算AGV与电梯内部点的距离
        String[] split = equipmentPo.getInsideVertexCodes().split(",");
        // Only the first of the comma-separated inside vertex codes is used as the reference
        // point.
        VertexPo insideVertex = TopologyMap.get(equipmentPo.getMap()).getVertex(split[0]).getVertexPo();
        double distance = amr.getCoordinate().calculateDistance(insideVertex);
        // A robot whose chain has ended has no running task: release as for a task without the keys.
        Task task = amr.getRunningTask() == null ? null : amr.getRunningTask().getTask();

        // Only a robot still inside the car can skip the release, and only when its task carries
        // this key.
        if (distance <= radius && task != null && task.getExpandKeySet().contains("equipmentInsideRelease")) {
            // 判断是否触发内部取消释放
            boolean release = Boolean.parseBoolean(task.getExpandValue("equipmentInsideRelease").toString());
            if (!release) {
                // 对端不想释放这台设备，直接返回成功，不做任何操作
                return true;
            }
        }

        EquipmentProtocolPo closeCallProtocol = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId(), ProtocolKeywordEnum.CLOSE_CALL.getKeyword());
        // The close request is written before any AGV-mode release, so the door is closed first.
        boolean result = ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + closeCallProtocol.getAddr(), closeCallProtocol.getValue());
        if (!result) {
            logger.info("WRITE CLOSE DOOR FAIL");
            return false;
        }

        // Within the radius, the robot is still inside, so AGV mode is kept and only the door is
        // closed.
        if (distance > radius) {
            // 已经在外部
            if (task != null && task.getExpandKeySet().contains("equipmentReleasePostProcessor")) {
                // 由后置处理器完成释放
                return equipmentReleasePostProcessor.postProcessor(equipmentPo, task.getExpandValue("equipmentReleasePostProcessor"));
            }
            // Can return false while the elevator has not yet confirmed leaving AGV mode; the
            // caller repeats the release, which rewrites the close request.
            return releaseAgvPattern(equipmentPo);
        }

        logger.info("ModbusCustomElevator RELEASE SUCCESS");
        return true;
    }

    /**
     * <p>
     *     发送 AGV 使用电梯请求
     * </p>
     */
    private boolean applyAgvPattern(EquipmentPo equipmentPo) {
        EquipmentProtocolPo applyAgvPattern = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId(), ProtocolKeywordEnum.APPLY_AGV_PATTERN.getKeyword());
        EquipmentProtocolPo applyAgvPatternSuccess = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId(), ProtocolKeywordEnum.APPLY_AGV_PATTERN_SUCCESS.getKeyword());
        // 如果地址为空，默认返回成功
        if (applyAgvPattern.getAddr() == null || applyAgvPatternSuccess.getAddr() == null) {
            return true;
        }

        int apply = ModbusTCPUtils.readOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + applyAgvPattern.getAddr());
        int success = ModbusTCPUtils.readOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + applyAgvPatternSuccess.getAddr());
        // The success register is checked first, so once the elevator confirms, no further request
        // is written.
        if (success == applyAgvPatternSuccess.getValue()) {
            return true;
        }

        // 写
        if (apply != applyAgvPattern.getValue()) {
            ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + applyAgvPattern.getAddr(), applyAgvPattern.getValue());
        }
        return false;
    }

    /**
     * <p>
     *     发送 AGV 释放电梯请求
     * </p>
     */
    private boolean releaseAgvPattern(EquipmentPo equipmentPo) {
        EquipmentProtocolPo releaseAgvPattern = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId(), ProtocolKeywordEnum.RELEASE_AGV_PATTERN.getKeyword());
        EquipmentProtocolPo releaseAgvPatternSuccess = equipmentProtocolContainer.getEquipmentProtocol(equipmentPo.getProtocolId(), ProtocolKeywordEnum.RELEASE_AGV_PATTERN_SUCCESS.getKeyword());
        // As in applyAgvPattern, missing addresses mean there is no handshake and the release
        // counts as done.
        if (releaseAgvPattern.getAddr() == null || releaseAgvPatternSuccess.getAddr() == null) {
            return true;
        }

        int release = ModbusTCPUtils.readOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + releaseAgvPattern.getAddr());
        int success = ModbusTCPUtils.readOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + releaseAgvPatternSuccess.getAddr());
        // Confirmation wins over the request state; the request is written only when absent, and
        // false means poll again.
        if (success == releaseAgvPatternSuccess.getValue()) {
            return true;
        }

        // 写
        if (release != releaseAgvPattern.getValue()) {
            ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + releaseAgvPattern.getAddr(), releaseAgvPattern.getValue());
        }
        return false;
    }

    @Override
    public String getControlCode() {
        return "ModbusCustomElevator";
    }
}
