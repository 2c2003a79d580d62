-- Task types shown by /task/getType (action = TaskTypeEnum code); ORIGIN is the system's own, hidden.
INSERT IGNORE INTO `task_type` (`id`, `action`, `name`, `enable`) VALUES
    (1, 0, '移动', 1),
    (2, 1, '上料', 1),
    (3, 2, '下料', 1),
    (4, 3, '充电', 1),
    (5, 4, '关闭继电器', 1),
    (6, 5, '对接', 1),
    (7, 6, '原地旋转', 1),
    (8, 7, '货架调整', 1),
    (9, 8, '出站', 1),
    (10, 9, '切换地图', 1),
    (11, 10, '高位上料', 1),
    (12, 11, '高位下料', 1),
    (13, 12, '直接上料', 1),
    (14, 13, '直接下料', 1),
    (15, 250, '原点任务', 0);

-- AMR types: model is the @AmrModel name of the AbstractAmr class (DefaultAmr, RoboticAmr).
INSERT IGNORE INTO `amr_type` (`id`, `model`) VALUES
    (1, 'FR12312'),
    (2, 'Robotic');

-- Equipment types: no endpoint adds them. manager is the control code of a RealControl in the web
-- module's equipment plugin.
INSERT IGNORE INTO `equipment_type` (id, manager) VALUES
    (1, 'ModbusAutomaticDoor'),
    (2, 'ModbusElevator'),
    (3, 'ModbusCustomElevator'),
    (4, 'Modbus485Elevator');

-- Charge pile models: no endpoint adds them, piles and AMR bindings refer to them by id.
INSERT IGNORE INTO `charge_pile_model` (id) VALUES (1);
