/*
 * Defines shared constants for synthetic vertices: one integer type code and several string labels
 * that mark vertices created by splitting paths.
 */
package com.raltafen.rcs.core.graph.constants;

/**
 * 顶点类型常量
 *
 */
public class VertexTypeConstant {

    /**
     * Boxed Integer, so compare it with equals; == only happens to work because 100 lies in the
     * range Integer.valueOf must cache.
     */
    public static final Integer VERTEX_TYPE_FAKE = 100;

    /**
     * 下发到RT的拆分顶点
     */
    public static final String RT_SOURCE_VERTEX = "FAKE";

    /**
     * 对接工位时的虚拟顶点
     */
    public static final String DOCK_SPLIT_VERTEX = "DOCK_FAKE";

    /**
     * 切换地图的虚拟顶点
     */
    public static final String SWITCH_MAP_SPLIT_VERTEX = "SWITCH_FAKE";

    /**
     * 旋转前的旋转顶点
     */
    public static final String ROTATE_SPLIT_VERTEX = "ROTATE_FAKE";


    /**
     * Its value starts with the DOCK_SPLIT_VERTEX string, so a startsWith check on DOCK_FAKE also
     * matches this label.
     */
    public static final String OUTBOUND_DOCK_SPLIT_VERTEX = "DOCK_FAKE_OUTBOUND";

    /**
     * 转弯的虚拟顶点
     */
    public static final String TURN_BACK_MARK = "_COPY_FAKE";

    /**
     * 滚筒重试的拆分顶点
     */
    public static final String ROLLER_SPLIT_VERTEX = "ROLLER_FAKE";

    /**
     * 起点的虚拟顶点
     */
    public static final String INITIAL_OCCUPY_VERTEX = "INITIAL_OCCUPY_FAKE";
}
