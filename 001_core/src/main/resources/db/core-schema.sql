-- Tables of the core's task, fleet, group, config and traffic Po classes.

CREATE TABLE IF NOT EXISTS `task_chain` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `uuid` VARCHAR(255),
    `name` VARCHAR(255),
    `type` INT,
    `status` INT,
    `priority` INT,
    `area_id` BIGINT,
    `group_id` BIGINT,
    `amr_id` BIGINT,
    `candidate_amr_id` BIGINT,
    `replaceable` TINYINT(1),
    `repeat_flag` TINYINT(1),
    `come_from` INT,
    `from_detail` VARCHAR(255),
    `is_return` INT,
    `create_time` DATETIME,
    `modify_time` DATETIME,
    `start_time` DATETIME,
    `finish_time` DATETIME,
    `time_takes` BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `task` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `uuid` VARCHAR(255),
    `task_chain_id` BIGINT,
    `sequence` DOUBLE,
    `ref_task_sequence` DOUBLE,
    `action` INT,
    `status` INT,
    `amr_id` BIGINT,
    `map_id` BIGINT,
    `end_point_code` VARCHAR(255),
    `loading` INT,
    `docking_direction` INT,
    `waiting_time` INT,
    `ignore_waiting_distance` DOUBLE,
    `extend` TEXT,
    `create_time` DATETIME,
    `modify_time` DATETIME,
    `start_time` DATETIME,
    `finish_time` DATETIME,
    `time_takes` BIGINT,
    KEY `idx_task_task_chain_id` (`task_chain_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `task_push` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `task_chain_id` BIGINT,
    `task_id` BIGINT,
    `status` INT,
    `push_index` INT,
    `insert_time` DATETIME,
    `finish_time` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `task_type` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `action` INT,
    `name` VARCHAR(255),
    `enable` INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `task_route` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(255),
    `type` BIGINT,
    `area_id` BIGINT,
    `group_id` BIGINT,
    `mac_address` VARCHAR(255),
    `enable` INT,
    `create_time` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_type` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `model` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_type_attachment` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `amr_type_id` BIGINT,
    `roller_number` INT,
    `roller_length` DOUBLE,
    `support_in_situ` TINYINT(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_task_chain_type_config` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `amr_id` BIGINT,
    `task_chain_type_info` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `group` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `group_name` VARCHAR(255),
    `area_id` BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_group_config` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `amr_id` BIGINT,
    `group_id` BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `global_config` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `key` VARCHAR(255),
    `value` VARCHAR(255),
    `create_time` DATETIME,
    `update_time` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `traffic_block` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `area_id` BIGINT,
    `block_name` VARCHAR(255),
    `block_vertex` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `third_part_traffic` (
    `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `map_id` BIGINT,
    `traffic_code` VARCHAR(255),
    `traffic_key` VARCHAR(255),
    `bound_points` TEXT,
    `occupy_device` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Maps (graph): areas, topology maps, their vertices and edges, special vertices, map connections.
CREATE TABLE IF NOT EXISTS `area` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    address VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `topology_map` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(255),
    name VARCHAR(255),
    description TEXT,
    area_id BIGINT,
    enable INT,
    map_file_url VARCHAR(255),
    background_img_url VARCHAR(255),
    background_img_size DOUBLE,
    file_size DOUBLE,
    md5 VARCHAR(255),
    origin_x DOUBLE,
    origin_y DOUBLE,
    weight DOUBLE,
    height DOUBLE,
    resolution DOUBLE,
    determine_turning_angle DOUBLE,
    update_time DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `vertex` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    map_id BIGINT,
    code VARCHAR(255),
    alias VARCHAR(255),
    description VARCHAR(255),
    x DOUBLE,
    y DOUBLE,
    theta DOUBLE,
    type INT,
    loading INT,
    docking_direction INT,
    docking_x DOUBLE,
    docking_y DOUBLE,
    docking_theta DOUBLE,
    outbound_x DOUBLE,
    outbound_y DOUBLE,
    outbound_theta DOUBLE,
    forbidden_back INT,
    allow_park INT,
    extend TEXT,
    KEY idx_vertex_map_id (map_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `edge` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    map_id BIGINT,
    source VARCHAR(255),
    target VARCHAR(255),
    distance DOUBLE,
    cost DOUBLE,
    type INT,
    forbidden_empty INT,
    forbidden_full INT,
    max_speed DOUBLE,
    safe_distance DOUBLE,
    path_width DOUBLE,
    point_mode INT,
    is_avoidance INT,
    avoidance_mode INT,
    expansion_mode INT,
    navigation_mode INT,
    turning_mode INT,
    extend TEXT,
    KEY idx_edge_map_id (map_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- status and priority are read unboxed, so rows added without them need the defaults.
CREATE TABLE IF NOT EXISTS `special_vertex` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    map_id BIGINT,
    vertex_code VARCHAR(255),
    type INT,
    priority INT DEFAULT 0,
    status INT DEFAULT 0,
    amr_id BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `map_connection` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    source_map_id BIGINT,
    source_connect_point VARCHAR(255),
    target_map_id BIGINT,
    target_connect_point VARCHAR(255),
    virtual_distance DOUBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Charging: piles, pile models, pile occupation history, per-AMR charge configs, full charges.
CREATE TABLE IF NOT EXISTS `charge_pile` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    map_id BIGINT,
    vertex_id BIGINT,
    vertex_code VARCHAR(255),
    charge_model_id BIGINT,
    enable TINYINT(1),
    occupy BIGINT DEFAULT 0,
    task_chain_id BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `charge_pile_model` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `charge_pile_history` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    charge_pile_id BIGINT,
    amr_id BIGINT,
    task_chain_id BIGINT,
    start_time DATETIME,
    end_time DATETIME,
    use_time INT,
    KEY idx_charge_pile_history_pile (charge_pile_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_charge_config` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(255),
    amr_id BIGINT,
    charge_pile_id BIGINT,
    level1 DOUBLE,
    level2 DOUBLE,
    level3 DOUBLE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_bind_charge_config` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    amr_id BIGINT,
    charge_pile_id BIGINT,
    charge_pile_model_id VARCHAR(255),
    force_bind TINYINT(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- enable is compared unboxed (enable == 1), so a config added without it stays off.
CREATE TABLE IF NOT EXISTS `amr_time_charge_config` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(255),
    amr_id BIGINT,
    enable INT DEFAULT 0,
    force_charge_start_time VARCHAR(255),
    force_charge_end_time VARCHAR(255),
    strategy INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `full_charge_record` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    amr_id BIGINT,
    battery_serial VARCHAR(255),
    charge_num INT,
    charge_time DATETIME,
    KEY idx_full_charge_record_serial (battery_serial)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Rest: per-AMR rest configs, rest stations, areas under forced rest.
CREATE TABLE IF NOT EXISTS `amr_rest_config` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    amr_id BIGINT,
    rest_station_id BIGINT,
    idle INT,
    create_time DATETIME,
    update_time DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_rest_station` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    map_id BIGINT,
    rest_vertex_codes TEXT,
    enable TINYINT(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `amr_rest_forced_area` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    area_id BIGINT,
    enable TINYINT(1),
    create_time DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Equipment: doors and elevators, their types and custom elevator protocols.
CREATE TABLE IF NOT EXISTS `equipment` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255),
    type_id BIGINT,
    protocol_id INT,
    ip VARCHAR(255),
    port INT,
    addr INT,
    pass_val INT,
    map BIGINT,
    vertex_id BIGINT,
    vertex_codes TEXT,
    inside_vertex_codes TEXT,
    enable TINYINT(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `equipment_type` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    manager VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `equipment_protocol` (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    protocol_id INT,
    protocol_name VARCHAR(255),
    keyword VARCHAR(255),
    addr INT,
    value INT,
    enable TINYINT(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
