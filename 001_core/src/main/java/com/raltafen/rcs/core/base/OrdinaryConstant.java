/*
 * Holds shared constants: string keys, angle thresholds converted from degrees to radians, roller
 * counts, an exception code and a bean name. Most are final. SHELF_POSTURE_KEY and
 * CLOSER_DOCKING_ROTATE_THRESHOLD are plain statics, so other code can reassign them and every
 * reader sees the change.
 */
package com.raltafen.rcs.core.base;

/**
 * 常用常量
 */
public class OrdinaryConstant {
    /**
     * Degrees to radians: 2 / 180 * pi is about 0.0349 rad.
     */
    public static final double ADJUST_THRESHOLD = 2.0 / 180.0 * Math.PI;
    public static final String SHELF_ADJUST_KEY = "shelf_target";
    public static final String FORCE_THETA_KEY = "force_theta";
    public static String SHELF_POSTURE_KEY = "shelf_posture";
    public static final String SHELF_ADJUST_THETA = "shelf_adjust_theta";
    public static final String IS_BACK = "is_back";
    public static final String PATH_WIDTH_KEY = "path_width";
    public static final String FINISH_PAUSE_KEY = "finish-pause";
    public static final String ROLLER_DIR_KEY = "rollerDir";
    public static final int NUMBER_TWO = 2;
    /**
     * 110 degrees in radians, about 1.92 rad. NO_DIR_BACKUP_THRESHOLD below is 100 degrees (about
     * 1.745 rad), and SAME_DIR_THRESHOLD is 10 degrees (about 0.1745 rad).
     */
    public final static double DOCK_ROTATE_THRESHOLD = 110 / 180.0 * Math.PI;
    public final static double START_DISTANCE_THRESHOLD = 0.1;
    public final static double NO_DIR_BACKUP_THRESHOLD = 100 / 180.0 * Math.PI;
    public final static int THREE_ROLLER = 3;
    public final static int TWO_ROLLER = 2;
    public final static double SAME_DIR_THRESHOLD = 10 / 180.0 * Math.PI;
    public final static String ROLLER_TASK_SIGN = "roller";
    public final static double DOCKING_TASK_COMPENSATION = 20;
    public final static String ROLLER_TASK_OFFSET_KEY = "docking_offset";
    /**
     * Holds the same text as PATH_WIDTH_KEY, so either constant names the same key.
     */
    public final static String PATH_WIDTH = "path_width";
    public final static String OPEN_PATH_WIDTH_CHECK = "OPEN_PATH_WIDTH_CHECK";
    /**
     * 任务停在点的标示，减速停车
     */
    public final static String STOP_IN_POINT = "CancelControl";
    public final static String ROUTE_THETA = "route_theta";
    public final static int TASK_MIN_DISPATCH_NUM = 10;
    /**
     * 欠压异常码
     */
    public final static Long UNDERVOLTAGE_EXCEPTION_CODE = 0x0000000300000002L;

    /**
     * 1000
     */
    public final static int TIME = 1000;


    /**
     * 边缘设备tomcat创建的beanName
     */
    public final static String TOMCAT_INIT_BEAN = "tomcatServletWebServerFactory";

    //车型相关参数

    public static double CLOSER_DOCKING_ROTATE_THRESHOLD = 8;


}
