/*
 * Pairs configuration key strings with static values that hold their defaults; some values further
 * down have no key here at all. The values are not final, so any code can overwrite them at
 * runtime and every later reader sees the new value. The shown code only sets the defaults.
 * Neither reads nor writes use synchronisation or volatile, so a change made on one thread is not
 * guaranteed to be visible at once on another. Some key strings are themselves non-final, which
 * means the key text can change too.
 */
package com.raltafen.rcs.core.base;

/**
 * @Description 常量数据，易变数据
 */
public class ProgramConstant {
    //巡游路线操作符
    public static final String PROGRAM_DELIMITER = "-";
    /**
     * PROGRAM_DELIMITER is "-" and this escape string is "/". Both are final, unlike most fields
     * below.
     */
    public static final String PROGRAM_ESCAPE_DELIMITER = "/";

    //----------------------------------------------------------------------------
    public static final String TURN_FACTOR_KEY = "route.turn.factor";
    public static double TURN_FACTOR = 1d;

    public static final String FULL_BACK_THETA_KEY = "full.back.theta";
    public static double FULL_BACK_THETA = 90d;

    public static final String MATCH_VERTEX_THRESHOLD_KEY = "match.vertex.threshold";
    public static double MATCH_VERTEX_THRESHOLD = 0.5d;

    public static final String MATCH_VIRTUAL_VERTEX_THRESHOLD_KEY = "match.virtual.vertex.threshold";
    public static double MATCH_VIRTUAL_VERTEX_THRESHOLD = 1d;

    public static final String COMMON_SERVER_PORT_KEY = "lanxin.server.port";
    public static int COMMON_SERVER_PORT = 6666;

    public static final String AMR_OFFLINE_TIME_KEY = "amr.offline.time";
    public static int AMR_OFFLINE_TIME = 1000;

    public static final String SENT_TO_AMR_VERTEX_IGNORE_DISTANCE_KEY = "sent.to.amr.vertex.ignore.distance";
    public static double SENT_TO_AMR_VERTEX_IGNORE_DISTANCE = 0.1d;

    public static final String RELEASE_CHARGE_PILE_DISTANCE_KEY = "release.charge.pile.distance";
    public static double RELEASE_CHARGE_PILE_DISTANCE = 0.5d;

    /**
     * Unlike the keys above it, this key string and several after it are not final, so the key
     * text itself can be reassigned.
     */
    public static String LOCK_POINT_TOTAL_LENGTH_KEY = "lock.point.total.length";
    public static double LOCK_POINT_TOTAL_LENGTH = 5d;

    public static String CHARGE_AUTO_RETRY_TIME_KEY = "charge.auto.retry.time";
    public static int CHARGE_AUTO_RETRY_TIME = 0;

    public static String AMR_REST_IDLE_TIME_KEY = "amr.rest.idle.time";
    public static int AMR_REST_IDLE_TIME = 60;

    public static String TASK_FINISH_PAUSE_TIME_KEY = "finish.pause.time";
    public static long TASK_FINISH_PAUSE_TIME = 60;

    public static String IGNORE_DOCKING_SPLIT_DISTANCE_KEY = "ignore.docking.split.distance";
    public static double IGNORE_DOCKING_SPLIT_DISTANCE = 30000d;

    public static String DEFAULT_ROAD_AVG_SPEED_KEY = "road.avg.speed";
    public static double DEFAULT_ROAD_AVG_SPEED = 0.8d;

    public static String DYNAMIC_WEIGHT_ENABLE_KEY = "dynamic.weight.enable";
    public static boolean DYNAMIC_WEIGHT_ENABLE = false;

    public static String ROTATE_ANGLE_THRESHOLD_KEY = "rotate.angle.threshold";
    public static double ROTATE_ANGLE_THRESHOLD = 20d;

    public static String ORIGIN_ROTATE_ANGLE_THRESHOLD_KEY = "origin.rotate.angle.threshold";
    public static double ORIGIN_ROTATE_ANGLE_THRESHOLD = 15d;

    /**
     * A limit with no key string of its own; it keeps this default unless code assigns it.
     */
    public static int RCS_EXCEPTION_CODE_LIMIT = 1000;

    public static String INSERT_POINT_DISTANCE_KEY = "insert.point.distance";
    public static double INSERT_POINT_DISTANCE = 0.2;

    public static String EXCEPTION_EDGE_WEIGHT_KEY = "exception.edge.weight";

    public static int EXCEPTION_EDGE_WEIGHT = 100;

    public static String ARC_CURVATURE_THRESHOLD_KEY = "arc.curvature.threshold";
    public static double ARC_CURVATURE_THRESHOLD = 3.0;

    public static String ADJUST_IGNORE_ROTATE_DISTANCE_KEY = "adjust.ignore.rotate.distance";
    public static double ADJUST_IGNORE_ROTATE_DISTANCE = 0.2;

    /**
     * This key uses hyphens where most keys use dots, so the exact text matters when writing
     * configuration.
     */
    public static String DETOURS_MANAGER_SWITCH_KEY = "detours-manager-switch";
    public static boolean DETOURS_MANAGER_SWITCH = false;
    //避车管理器的开闭开关
    public static String BACK_MANAGER_SWITCH_KEY = "back.manager.switch";
    public static boolean BACK_MANAGER_SWITCH = false;

    //满充参数
    public static final String AMR_FULL_CHARGE_TIME_KEY = "full.charge.time";
    public static int AMR_FULL_CHARGE_TIME = 20;
    public static final String AMR_FULL_CHARGE_NUM_KEY = "full.charge.num";
    public static int AMR_FULL_CHARGE_NUM = 50;

    public static String OCCUPIED_PASSAGE_WAY_ALONE_KEY = "occupied.passage.way.alone";
    public static boolean OCCUPIED_PASSAGE_WAY_ALONE = true;

    public static String CHARGE_TASK_MONITOR_TIMER_KEY = "charge.task.monitor.timer";
    public static long CHARGE_TASK_MONITOR_TIMER = 60;

    /**
     * The value declared beside this key is CLOSE_TRAFFIC_DEAD_LOCK_CHECKER. The value whose name
     * matches the key, DEAD_LOCK_CHECK_TIMER, sits further down beside
     * CLOSE_TRAFFIC_DEAD_LOCK_CHECKER_KEY. Declaration order here pairs nothing.
     */
    public static final String DEAD_LOCK_CHECK_TIMER_KEY = "dead.lock.check.timer";
    public static boolean CLOSE_TRAFFIC_DEAD_LOCK_CHECKER = false;

    public static final String AMR_CANDIDATE_CHOOSER_KEY = "amr.candidate.chooser";
    public static boolean AMR_CANDIDATE_CHOOSER = true;


    public static final String CANDIDATE_TASK_MONITOR_TIME_KEY = "candidate.task.monitor.time";
    public static long CANDIDATE_TASK_MONITOR_TIME = 120;

    /**
     * 关闭运单监控
     */
    public static final String CLOSE_CANDIDATE_TASK_MONITOR_KEY = "close.candidate.task.monitor";
    public static boolean CLOSE_CANDIDATE_TASK_MONITOR = false;

    /**
     * 论行交通车尾剪切冗余
     */
    public static final String TRAFFIC_TAIL_CUT_DISTANCE_KEY = "traffic.tail.cut.distance";
    public static double TRAFFIC_TAIL_CUT_DISTANCE = 0.0;

    /**
     * 开启阻塞碰撞检测
     */
    public static final String OPEN_TRAFFIC_BLOCK_COLLISION_CHECK_KEY = "open.traffic.block.collision.check";
    public static String CLOSE_TRAFFIC_DEAD_LOCK_CHECKER_KEY = "close.traffic.dead.lock.checker";
    public static int DEAD_LOCK_CHECK_TIMER = 5;
    public static boolean OPEN_TRAFFIC_BLOCK_COLLISION_CHECK = false;
    /**
     * From here to TASK_DISPATCH_NUM_FACTOR, the values have no key string in this class.
     */
    public static double TASK_DISPATCH_TIME_FACTOR = 20d;
    public static int TASK_DISPATCH_PRIORITY_THRESHOLD = 0;
    public static int TASK_DISPATCH_STRATEGY = 0;
    public static int TASK_DISPATCH_NUM_FACTOR = 3;


    /**
     * 开启车道宽度检查
     */
    public static boolean OPEN_PATH_WIDTH_CHECK = false;

    public static final String THIRD_PART_TRAFFIC_HTTP_KEY = "third.part.traffic.http";
    /**
     * A plain non-final String, so the endpoint can be replaced at runtime like the numeric
     * values.
     */
    public static String THIRD_PART_TRAFFIC_HTTP = "http://127.0.0.1:8081/externalTraffic";

    public static double ARC_EXPANSION_MULTIPLE = 0.1;

    /**
     * 关闭版本更新
     */
    public static boolean CLOSE_NOUMENON_VERSION_UPDATE = false;
    /**
     * 版本定时器
     */
    public static Double NOUMENON_VERSION_CHECKER_TIMER = 5.0;
    /**
     * 重试间隔时间 默认10min
     */
    public static long NOUMENON_VERSION_UPDATE_RETRY_TIME = 600000;

    /**
     * 用户名
     */
    public static String RCS_SERVER_USER = "rcsuser";

    /**
     * 密码
     */
    public static String RCS_SERVER_PWD = "CHANGE_ME";

    /**
     * 升级的用户包存放地址
     */
    public static String RCS_UPDATE_DIR = "/home/rcsuser/upgrade";

    /**
     * 空载原地取放货反向配对车阈值0.3m
     */
    public static double IN_SITU_DOCKING_DISTANCE = 0.3;

    /**
     * 空载原地取放货反向配对车阈值10°
     */
    public static double IN_SITU_DOCKING_ANGLE = 10;


    /**
     * 可替代货物进度比例阈值
     */
    public static double REPLACEABLE_PROCESS_RATE_THRESHOLD = 1D / 3D;

    /**
     * Like the values after it, this has no key string in this class and keeps its default unless
     * reassigned.
     */
    public static double DYNAMIC_REPLACEMENT_DISTANCE_THRESHOLD = 10;

    public static boolean UNLOAD_WHEN_EMPTY = false;

    /**
     * Four comma-separated values in one string, all zero by default; a reader has to split it on
     * commas to get the numbers.
     */
    public static String TARGET_ZOOM_SCALE = "0,0,0,0";

    public static int RESTART_TRAFFIC_WAIT_TIME = 40;

    public static double AMR_SELECT_TASK_TIME_FACTOR = 0.5;
}
