-- Super admin role: role.super_admin = 1 is what the code checks (Role.isSuperAdmin); such a role
-- sees every area, group and permission and is left out of /role/list.
INSERT IGNORE INTO `role` (id, role_code, super_admin, creat_time) VALUES (1, 'superadmin', 1, NOW());

-- Admin user: username admin, password admin123. The password is stored as UserServiceImpl hashes
-- it: new SimpleHash("MD5", "admin123", "ercs", 1).toString(), i.e. hex MD5 of "ercs" + "admin123"
-- (computed once with Shiro's SimpleHash and checked with python3 hashlib.md5(b'ercsadmin123')).
-- Its e-mail receives the warning mails of notification.strategy.email.receiverIds (user ids).
INSERT IGNORE INTO `user` (id, username, password, role_id, enable, register_time, e_mail)
    VALUES (1, 'admin', 'da473a0f8015fc5bb4687372b2fb73d5', 1, 1, NOW(), 'admin@localhost');

-- First-level menus, one per plug-in area; lower priority comes first.
INSERT IGNORE INTO `menu_first` (id, name, priority) VALUES
    (1, '用户管理', 1),
    (2, '车辆管理', 2),
    (3, '地图管理', 3),
    (4, '任务管理', 4),
    (5, '充电管理', 5),
    (6, '休息管理', 6),
    (7, '交通管理', 7),
    (8, '设备管理', 8),
    (9, '数据分析', 9),
    (10, '系统设置', 10);

-- Second-level menus of the user area.
INSERT IGNORE INTO `menu_second` (id, name, priority) VALUES
    (1, '用户', 1),
    (2, '角色', 2),
    (3, '分组', 3);

-- Permissions: type 0 view, 1 operate; url is the controllers' path. Every permission needs a
-- first menu (the permission tree groups and sorts by it). Keep the count under 32: the tree's
-- comparator is not a strict order and is only safe for the short insertion sort.
INSERT IGNORE INTO `permission` (id, name, url, permission_type, first_menu_id, second_menu_id) VALUES
    (1, '用户查看', '/user', 0, 1, 1),
    (2, '用户编辑', '/user', 1, 1, 1),
    (3, '角色查看', '/role', 0, 1, 2),
    (4, '角色编辑', '/role', 1, 1, 2),
    (5, '分组查看', '/group', 0, 1, 3),
    (6, '分组编辑', '/group', 1, 1, 3),
    (7, '车辆查看', '/amr', 0, 2, NULL),
    (8, '车辆编辑', '/amr', 1, 2, NULL),
    (9, '地图查看', '/map', 0, 3, NULL),
    (10, '地图编辑', '/map', 1, 3, NULL),
    (11, '任务查看', '/task', 0, 4, NULL),
    (12, '任务编辑', '/task', 1, 4, NULL),
    (13, '充电查看', '/chargePile', 0, 5, NULL),
    (14, '充电编辑', '/chargePile', 1, 5, NULL),
    (15, '休息查看', '/rest', 0, 6, NULL),
    (16, '休息编辑', '/rest', 1, 6, NULL),
    (17, '交通查看', '/traffic', 0, 7, NULL),
    (18, '交通编辑', '/traffic', 1, 7, NULL),
    (19, '设备查看', '/equipment', 0, 8, NULL),
    (20, '设备编辑', '/equipment', 1, 8, NULL),
    (21, '分析查看', '/analysis', 0, 9, NULL),
    (22, '分析导出', '/analysis', 1, 9, NULL),
    (23, '设置查看', '/globalconfig', 0, 10, NULL),
    (24, '设置编辑', '/globalconfig', 1, 10, NULL);

-- The super admin role is granted every permission.
INSERT IGNORE INTO `role_permission` (id, r_id, p_id) VALUES
    (1, 1, 1), (2, 1, 2), (3, 1, 3), (4, 1, 4), (5, 1, 5), (6, 1, 6), (7, 1, 7), (8, 1, 8),
    (9, 1, 9), (10, 1, 10), (11, 1, 11), (12, 1, 12), (13, 1, 13), (14, 1, 14), (15, 1, 15),
    (16, 1, 16), (17, 1, 17), (18, 1, 18), (19, 1, 19), (20, 1, 20), (21, 1, 21), (22, 1, 22),
    (23, 1, 23), (24, 1, 24);

-- AMR warn list: AmrWarnLogHandler loads it once at start and logs only exception codes found here
-- (warn_id). RCS codes: RCSExceptionEnum (10..40), heartbeat timeout (AmrLineHandler, 50), any
-- other exception in RCS (RcsAmrException, 10010); robot code: undervoltage
-- (OrdinaryConstant.UNDERVOLTAGE_EXCEPTION_CODE = 0x0000000300000002).
INSERT IGNORE INTO `amr_warn_list` (id, warn_id, warn_name, warn_type, enable) VALUES
    (1, 10, 'Amr执行任务异常', '调度异常', 1),
    (2, 20, 'Amr注册异常', '调度异常', 1),
    (3, 30, '路由计算异常', '调度异常', 1),
    (4, 40, 'Amr任务拆分异常', '调度异常', 1),
    (5, 50, '连接超时', '调度异常', 1),
    (6, 10010, '调度内部异常', '调度异常', 1),
    (7, 12884901890, '欠压', '车辆异常', 1);

-- Calling-device types: no endpoint adds them. A frame carries the pressed button as a bit mask
-- in one byte, so a box has at most 7 buttons.
INSERT IGNORE INTO `calling_device_type` (id, name, buttons_num) VALUES
    (1, '单键呼叫盒', 1),
    (2, '双键呼叫盒', 2),
    (3, '四键呼叫盒', 4);
