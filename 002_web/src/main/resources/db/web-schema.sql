-- Users, roles, permissions and menus (plugin/user).
CREATE TABLE IF NOT EXISTS `user` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(255),
    password VARCHAR(255),
    role_id BIGINT,
    enable TINYINT(1),
    register_time DATETIME,
    e_mail VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `role` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    role_code VARCHAR(255),
    super_admin TINYINT(1),
    creat_time DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `role_permission` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    r_id BIGINT,
    p_id BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `permission` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    url VARCHAR(255),
    permission_type INT,
    first_menu_id BIGINT,
    second_menu_id BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menu_first` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    priority INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menu_second` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    priority INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `third_party` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    token VARCHAR(255),
    enable TINYINT(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `user_area_conf` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    area_id BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `user_group_conf` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    group_id BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 002_web tables: plan tasks, task chain templates, robot software versions, external traffic

CREATE TABLE IF NOT EXISTS `plan_task` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `name` VARCHAR(255),
  `loop_type` INT,
  `loop_count` INT,
  `start_time` DATETIME,
  `end_time` DATETIME,
  `enable` TINYINT(1) NOT NULL DEFAULT 1,
  `status` INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `plan_task_detail` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `plan_task_id` BIGINT,
  `task_chain_template_id` BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `plan_task_execute` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `plan_task_id` BIGINT,
  `task_chain_template_id` BIGINT,
  `start_time` DATETIME,
  `end_time` DATETIME,
  `loop_count` INT,
  `execute_count` INT NOT NULL DEFAULT 0,
  `status` INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_version_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `version_code` VARCHAR(255),
  `type` INT,
  `path` VARCHAR(255),
  `absolute_path` VARCHAR(255),
  `enable` TINYINT(1),
  `upload_time` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_version_update_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `amr_id` BIGINT,
  `version_code` VARCHAR(255),
  `update_time` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `external_traffic_conf` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `traffic_code` VARCHAR(255),
  `status` INT NOT NULL DEFAULT 0,
  `device_code` VARCHAR(255),
  `apply_time` DATETIME,
  `release_time` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `external_traffic_device_priority` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `device_code` VARCHAR(255),
  `priority` INT NOT NULL DEFAULT 0,
  `enable` TINYINT(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- repeat_flag and enable are read unboxed when a template is submitted.
CREATE TABLE IF NOT EXISTS `task_chain_template` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `name` VARCHAR(255),
  `type` INT,
  `priority` INT,
  `area_id` BIGINT,
  `group_id` BIGINT,
  `amr_id` BIGINT,
  `repeat_flag` TINYINT(1) NOT NULL DEFAULT 0,
  `enable` TINYINT(1) NOT NULL DEFAULT 1,
  `is_return` INT,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `task_template` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `task_chain_template_id` BIGINT,
  `sequence` DOUBLE,
  `ref_task_sequence` DOUBLE,
  `action` INT,
  `map_id` BIGINT,
  `end_point_code` VARCHAR(255),
  `loading` INT,
  `docking_direction` INT,
  `waiting_time` INT,
  `ignore_waiting_distance` DOUBLE,
  `extend` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Analysis: AMR warn types and warn logs, AMR time statistics, battery log, operation log.
CREATE TABLE IF NOT EXISTS `amr_warn_list` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    warn_id BIGINT,
    warn_name VARCHAR(255),
    warn_type VARCHAR(255),
    enable TINYINT(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_warn_log` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    amr_id BIGINT,
    warn_list_id BIGINT,
    map_id VARCHAR(255),
    point VARCHAR(255),
    pos VARCHAR(255),
    order_chain_id BIGINT,
    warn_level INT,
    warn_source INT,
    warn_state INT,
    start_time DATETIME,
    close_time DATETIME,
    KEY idx_amr_warn_log_amr (amr_id, warn_state),
    KEY idx_amr_warn_log_start (start_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_time_statics` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    amr_id BIGINT,
    charge_time BIGINT,
    rest_time BIGINT,
    work_time BIGINT,
    start_time DATETIME,
    end_time DATETIME,
    KEY idx_amr_time_statics_amr (amr_id, start_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_battery_log` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    amr_id BIGINT,
    area_id BIGINT,
    battery_seq VARCHAR(255),
    current_battery DOUBLE,
    battery_temp DOUBLE,
    charge_times INT,
    statistics_time DATETIME,
    KEY idx_amr_battery_log_amr (amr_id, statistics_time),
    KEY idx_amr_battery_log_time (statistics_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `operation_log` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    operation_name VARCHAR(255),
    user_type INT,
    operation_time DATETIME,
    KEY idx_operation_log_time (operation_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Calling devices: the add/update endpoints report any insert failure as a duplicate IP or code,
-- and frames are matched to a device by IP, hence the unique keys.
CREATE TABLE IF NOT EXISTS `calling_device` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255),
    ip VARCHAR(255),
    type_id BIGINT,
    enable TINYINT(1),
    UNIQUE KEY uk_calling_device_ip (ip),
    UNIQUE KEY uk_calling_device_code (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `calling_device_type` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    buttons_num INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `calling_device_task_ref` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    device_id BIGINT,
    button_id BIGINT,
    task_id BIGINT,
    KEY idx_calling_device_task_ref_device (device_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `calling_device_log` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    device_id BIGINT,
    device_code VARCHAR(255),
    device_ip VARCHAR(255),
    button_id VARCHAR(255),
    task_id BIGINT,
    response VARCHAR(255),
    insert_time DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
