/*
 * Drives an elevator through Modbus registers offset from the equipment's base address.
 * `applyEquipment` reads five status registers. If the car is not at the target floor (`passVal`),
 * it writes a floor call and returns `false`. If the door is not in state 2 or the car is moving,
 * it writes door command 3 and returns `false`. Otherwise it flags the elevator as held and starts
 * a background loop that rewrites command 3 every 10 s. `releaseEquipment` writes command 4 and
 * clears the flag to stop that loop. All three paths lock on the same interned string per
 * equipment id.
 */
package com.raltafen.rcs.web.plugin.equipment.manager.control;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.raltafen.rcs.core.equipment.model.EquipmentPo;
import com.raltafen.rcs.web.plugin.equipment.manager.RealControl;
import com.raltafen.rcs.web.plugin.equipment.protocol.modbus.ModbusTCPUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class Modbus485Control implements RealControl {
    private Logger logger = LoggerFactory.getLogger(Modbus485Control.class);
    /**
     * Maps equipment id to whether its hold-open loop should keep running. Only `applyEquipment`
     * sets it to `true`, and only a successful `releaseEquipment` sets it to `false`.
     */
    private ConcurrentHashMap<Long, Boolean> keepDoorOpen = new ConcurrentHashMap<>();
    /**
     * Each hold-open task loops until release on its own pooled thread, so tasks never wait behind
     * one another.
     */
    private ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            new ThreadFactoryBuilder().setNameFormat("485-Elevator-Control").build()
    );

    @Override
    public boolean applyEquipment(Long amrId, EquipmentPo equipmentPo) {
        // Interning makes every call with the same id lock the same `String` object, so apply,
        // release and the loop never interleave Modbus traffic for one elevator.
        synchronized (getKey(equipmentPo.getId()).intern()) {
            //判断电梯口停梯与到应该到达的目标选否一致
            int[] ints = ModbusTCPUtils.readMultiAddrInt(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr(), 5);
            //电梯所在楼层不符合时呼梯到指定楼层
            if (ints[CURRENT_FLOOR] != equipmentPo.getPassVal()) {
                logger.info("Current Floor {} Is Not {} Reset Call", ints[CURRENT_FLOOR], equipmentPo.getPassVal());
                // The call value is the floor's bit within its 16-floor group. `passVal` 5 gives
                // 2^4 = 16; 17 gives 2^(16 % 16) = 1; 20 gives 2^3 = 8, written at `addr` +
                // `floorJudge(20)` = `addr` + 11.
                int callFloor = equipmentPo.getPassVal() == 1 ? 1 : new Double(Math.pow(2, (equipmentPo.getPassVal() - 1) % 16)).intValue();
                ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + floorJudge(equipmentPo.getPassVal()), callFloor);
                // Only the call is issued. The elevator is not usable yet, so the caller must
                // apply again.
                return false;
            }
            //梯卡状态为左门到位，未运行
            if (ints[DOOR_STATUS] != 2 || ints[RUNNING_STATUS] != 0) {
                logger.info("Current Door Is Not In Place {} And Running Status is {}", ints[DOOR_STATUS], ints[RUNNING_STATUS]);
                // The car is at the right floor but not ready. Command 3, the same value the
                // hold-open loop repeats, is written, and a later apply must see door state 2 with
                // the car stopped.
                ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + OPEN_CLOSE_DOOR_CODE, 3);
                return false;
            }
            //梯卡状态为左门到位，未运行，即开门
            if (keepDoorOpen.get(equipmentPo.getId()) == null || !keepDoorOpen.get(equipmentPo.getId())) {
                // The check and the put both run under the id lock, so concurrent applies start at
                // most one loop. Repeated applies while the flag is `true` just return `true`.
                keepDoorOpen.put(equipmentPo.getId(), true);
                cycleOpenDoor(equipmentPo);
            }
            return true;
        }
    }

    /**
     * 电梯释放
     */
    @Override
    public boolean releaseEquipment(Long amrId, EquipmentPo equipmentPo) {
        synchronized (getKey(equipmentPo.getId()).intern()) {
            int faddr = equipmentPo.getAddr();
            // Command 4 is written before the flag changes. If the write fails, the flag stays
            // `true` and the loop keeps writing 3.
            boolean ret = ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), faddr + OPEN_CLOSE_DOOR_CODE, 4);
            if (!ret) {
                logger.info("Door Release Fail And Equipment is ->[{}]", equipmentPo);
                return false;
            }
            //终止开门循环任务
            keepDoorOpen.put(equipmentPo.getId(), false);
            logger.info("Door Release Success And Equipment is ->[{}]", equipmentPo);
            return true;
        }
    }

    @Override
    public String getControlCode() {
        // This must equal an equipment type's manager string for `EquipmentManagerFinder` to route
        // that type here.
        return "Modbus485Elevator";
    }

    /**
     * Offset of the call register for a floor: 1 to 16 gives 10, 17 to 32 gives 11, 33 to 48 gives
     * 12, and anything higher gives 13.
     */
    public int floorJudge(int passVal) {
        // Zero or negative values also fall into the first group and get offset 10.
        if (passVal <= 16)
            return ONE_SIXTEEN_CALL;
        if (passVal <= 32)
            return SEVENTEEN_THIRTY_TWO_CALL;
        if (passVal <= 48)
            return THIRTY_THREE_FORTY_EIGHT_CALL;
        return FORTY_NINE_FIFTY_SIX_CALL;
    }

    /**
     * 启动开门任务
     */
    private void cycleOpenDoor(EquipmentPo equipmentPo) {
        // The pool has no core threads and hands tasks over a `SynchronousQueue`. Each submit
        // therefore gets an idle or new thread, and idle threads end after 60 s.
        poolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is checked once here and again under the lock, so a release that
                    // lands between the two checks prevents one more open command. The loop ends
                    // within about 10 s of a release.
                    while (keepDoorOpen.get(equipmentPo.getId())) {
                        synchronized (getKey(equipmentPo.getId()).intern()) {
                            if (keepDoorOpen.get(equipmentPo.getId())) {
                                ModbusTCPUtils.writeOneAddr(equipmentPo.getIp(), equipmentPo.getPort(), equipmentPo.getAddr() + OPEN_CLOSE_DOOR_CODE, 3);
                            }
                        }
                        // Sleeping outside the lock keeps apply and release from waiting out the
                        // 10 s pause.
                        Thread.sleep(10000);
                    }
                    logger.info("Door Continued Call Close And Equipment is ->[{}]", equipmentPo);
                } catch (Exception e) {
                    // Any exception, including an interrupt, ends the loop without resetting the
                    // flag. A later apply then sees `true` and starts no new loop until a release
                    // sets it `false`.
                    e.printStackTrace();
                }
            }
        });
    }

    private String getKey(Long id) {
        // The prefix keeps these lock strings distinct from other interned keys built from the
        // same id, such as `ModbusAutomaticDoorControl`'s.
        return "485ControlEquipment" + id;
    }
    // 定义地址和对应的含义
    private final int SYSTEM_STATUS = 0;                    // 梯卡状态,0-待机，1-获呼梯指令，2-呼梯指令完成
    private final int RUNNING_STATUS = 1;                   // 是否运行，0未运行，1-上行，2-下行
    private final int DOOR_STATUS = 2;                      // 左门开关状态，1-门开，2-左门到位，3-右门到位
    private final int INNER_DOOR = 3;                       // 轿厢内门开关状态，1-打开，2-关闭
    private final int CURRENT_FLOOR = 4;                    // 当前楼层
    private final int FLOOR_HIGH_INFO = 5;                  // 楼层状态信息，高位57-48
    private final int FLOOR_MID_INFO = 6;                   // 楼层状态信息，中位47-32
    private final int FLOOR_LOW_INFO = 7;                   // 楼层状态信息，低位31-16
    private final int LOAD_STATUS = 8;                      // 负载状态，0-无人，1-空载，2-超载
    private final int ERROR_CODE = 9;                       // 故障代码，0-无，1-上行站码变低，2-上行站码变低，3-下行站码变低，4-平层二次不满足
    private final int ONE_SIXTEEN_CALL = 10;                // 楼层呼梯，1~16楼，二进制
    private final int SEVENTEEN_THIRTY_TWO_CALL = 11;       // 楼层呼梯，17~32楼，二进制
    private final int THIRTY_THREE_FORTY_EIGHT_CALL = 12;   // 楼层呼梯，33~48楼，二进制
    private final int FORTY_NINE_FIFTY_SIX_CALL = 13;       // 楼层呼梯，49~56楼，二进制
    private final int OUTER_ONE_EIGHT_CALL = 14;            // 梯外呼梯，1~8楼，二进制
    private final int OUTER_NINE_SIXTEEN_CALL = 15;         // 梯外呼梯，9~16楼，二进制
    private final int OUTER_SEVENTEEN_TWENTY_FOUR_CALL = 16;    // 梯外呼梯，17~24楼，二进制
    private final int OUTER_TWENTY_FIVE_THIRTY_TWO_CALL = 17;   // 梯外呼梯，25~32楼，二进制
    private final int OUTER_THIRTY_THREE_FORTY_CALL = 18;   // 梯外呼梯，33~40楼，二进制
    private final int OUTER_FORTY_ONE_FORTY_EIGHT_CALL = 19;// 梯外呼梯，41~48楼，二进制
    private final int OUTER_FORTY_NINE_FIFTY_SIX = 20;      // 梯外呼梯，49~56楼，二进制
    private final int OPEN_CLOSE_DOOR_CODE = 21;            // 开关门指令，0-无效，1-开门，2-关门,0-60s维持开门指令
    private final int VISITOR_REGISTRATION = 22;            // 访客登记状态
    private final int ENABLE_ONE_SIXTEEN_CALL = 23;         // 设置楼层可呼梯，1~16楼，二进制，1-可呼，0-不可呼
    private final int ENABLE_SEVENTEEN_THIRTY_TWO_CALL = 24;// 设置楼层可呼梯，17~32楼，二进制，1-可呼，0-不可呼
    private final int ENABLE_THIRTY_THREE_FORTY_EIGHT_CALL = 25;// 设置楼层可呼梯，33~48楼，二进制，1-可呼，0-不可呼
    private final int ENABLE_FORTY_NINE_FIFTY_SIX = 26;     // 设置楼层可呼梯，49~56楼，二进制，1-可呼，0-不可呼
}
