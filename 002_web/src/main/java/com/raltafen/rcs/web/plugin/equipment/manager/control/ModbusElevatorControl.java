/*
 * Controls a single-car elevator over Modbus TCP with a fixed register layout at offsets from the
 * equipment's base address, not a configured protocol table. applyEquipment reads six consecutive
 * registers in one request, writes at most one command (floor call or door open) per call, and
 * returns false until the car is on the passVal floor and the door-open register reads 1.
 * releaseEquipment writes the close command and then the clear register, and succeeds only if both
 * writes succeed.
 */
package com.raltafen.rcs.web.plugin.equipment.manager.control;

import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.web.plugin.equipment.manager.RealControl;
import com.raltafen.rcs.web.plugin.equipment.protocol.modbus.ModbusTCPUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <p>
 *     直接通过modbus协议控制电梯
 *  比如：1-5 层，每一层都有个侯 梯 点 ，电梯只有一个，可以在每一层的候梯点进入电梯
 * </p>
 */
@Component
public class ModbusElevatorControl implements RealControl {

    /**
     * 默认 电梯未被呼叫
     */
    private final int ELEVATOR_NOT_CALL = 0;

    /**
     * 地址位偏移1：呼叫电梯到达楼层
     */
    private final int WRITE_FLOOR_ADDR_OFFSET = 1;

    /**
     * 地址位偏移4：读取电梯到达楼层信息
     */
    private final int READ_FLOOR_ADDR_OFFSET = 4;

    /**
     * 地址位偏移2：电梯到达时控制电梯门打开
     */
    private final int WRITE_OPEN_DOOR_OFFSET = 2;

    /**
     * 地址位偏移3：AGV 使用完成之后关闭电梯门
     */
    private final int WRITE_CLOSE_DOOR_OFFSET = 3;

    /**
     * 地址位偏移5：读到门已经打开了，允许AGV从该楼层进入电梯
     */
    private final int READ_OPEN_DOOR_OFFSET = 5;

    /**
     * 地址位偏移6：读门关闭状态
     */
    private final int READ_CLOSE_DOOR_OFFSET = 6;

    /**
     * 地址位偏移7：写清0
     */
    private final int CLEAR_ZERO = 7;

    private final int DEFAULT_DOOR_WRITE_VAL = 1;

    private final int DEFAULT_DOOR_READ_VAL = 1;

    private Logger logger = LoggerFactory.getLogger(ModbusElevatorControl.class);

    @Override
    public boolean applyEquipment(Long amrId, EquipmentPo equipmentPo) {
        int baseAddr = equipmentPo.getAddr();
        // The six registers cover offsets 0 to 5, so only offsets below 6 can be read from this
        // array; a larger offset would be out of bounds.
        int[] addrVal = ModbusTCPUtils.readMultiAddrInt(equipmentPo.getIp(), equipmentPo.getPort(), baseAddr, 6);
        // 电梯当前所在楼层
        int floor = addrVal[READ_FLOOR_ADDR_OFFSET];
        // passVal is both the floor the car must be on and the value written to request it.
        if (floor != equipmentPo.getPassVal()) {
            logger.info("ModbusElevator {} FLOOR IS UNAVAILABLE NOW CURRENT FLOOR {} CALL REAL FLOOR {}", equipmentPo.getCode(), floor, equipmentPo.getPassVal());
            // 呼叫楼层
            int call = addrVal[WRITE_FLOOR_ADDR_OFFSET];
            // A call is written only when the register reads 0, meaning no call is pending; an
            // existing call to another floor is left in place.
            if (call == ELEVATOR_NOT_CALL) {
                ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), baseAddr + WRITE_FLOOR_ADDR_OFFSET, equipmentPo.getPassVal());
            }
            // False means poll again; it is returned whether or not a call was just written.
            return false;
        }
        logger.info("ModbusElevator {} FLOOR IS AVAILABLE NOW", equipmentPo.getCode());
        int doorOpen = addrVal[READ_OPEN_DOOR_OFFSET];
        if (doorOpen != DEFAULT_DOOR_READ_VAL) {
            // 需要控制开门
            logger.info("ModbusElevator {} DOOR IS UNAVAILABLE NOW", equipmentPo.getCode());
            int writeDoor = addrVal[WRITE_OPEN_DOOR_OFFSET];
            // The open command is written only if not already 1, so repeated polls during opening
            // do not rewrite it.
            if (writeDoor != DEFAULT_DOOR_WRITE_VAL) {
                // 写开门
                logger.info("ModbusElevator WRITE IS OPEN DOOR");
                ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), baseAddr + WRITE_OPEN_DOOR_OFFSET, DEFAULT_DOOR_WRITE_VAL);
            }
            return false;
        }
        logger.info("ModbusElevator {} DOOR IS AVAILABLE NOW", equipmentPo.getCode());
        return true;
    }

    @Override
    public boolean releaseEquipment(Long amrId, EquipmentPo equipmentPo) {
        int baseAddr = equipmentPo.getAddr();
        // 关闭电梯门
        boolean result = ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), baseAddr + WRITE_CLOSE_DOOR_OFFSET, DEFAULT_DOOR_WRITE_VAL);
        if (!result) {
            logger.info("WRITE CLOSE DOOR FAIL");
            return false;
        }

        // 关门指令写入成功后，写清0标识，指令复位
        boolean clear = ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), baseAddr + CLEAR_ZERO, DEFAULT_DOOR_WRITE_VAL);
        if (clear) {
            logger.info("ModbusElevator RELEASE SUCCESS CLEAR RESULT {}", clear);
            return clear;
        }

        logger.info("ModbusElevator RELEASE FAIL");
        return false;
    }

    @Override
    public String getControlCode() {
        return "ModbusElevator";
    }
}
