/*
 * Holds the latest known state of one robot as a plain mutable bean: identity and connection, map
 * and area, position, speed, battery, load, fault, and the task fields the robot reports. Each
 * field has its own getter and setter that store or return the value as is, with no checks,
 * conversion, copying or locking, so code that shares an instance across threads must order its
 * own access. The class also carries two fixed task id constants with static getters, and a
 * toString that prints its state.
 */
package com.raltafen.rcs.core.comm;

import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.IAmrException;
import com.raltafen.rcs.core.fleet.Materials;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.fleet.Velocity;
import com.raltafen.rcs.core.fleet.executor.AmrExecutor;

public class AmrInfo {
    /**
     * Built by joining three literals into one fixed value, which getPlainTaskId returns
     * unchanged.
     */
    public static final String PLAIN_TASK_ID = "0-0-0-" + "##########################" + "-false";
    /**
     * A fixed short task id value, returned as is by getEmptyTaskId.
     */
    public static final String EMPTY_TASK_ID = "0-0";
    /**
     * Package-private and starts false; it is read and written through isCharge and setCharge and
     * is printed first by toString.
     */
    boolean isCharge = false;
    /**
     * 数据包编号，报文发送序列号
     */
    private Long packageNum;

    /**
     * Returns the raw stored value with no unit conversion or normalisation; it is 0.0 until set.
     */
    public double getShelfTheta() {
        return shelfTheta;
    }

    public void setShelfTheta(double shelfTheta) {
        this.shelfTheta = shelfTheta;
    }

    /**
     * Robot id; the class neither fills it in nor checks it, so it is null until setId is called.
     */
    private String id;
    /**
     * 通讯连接
     */
    private String connectionId;
    /**
     * 所在地图
     */
    private Long mapId;

    /**
     * Name of the map, kept next to mapId with no check that the two agree.
     */
    private String mapName;
    /**
     * 所在区域
     */
    private Long areaId;
    /**
     * 当前状态
     */
    private AmrExecutor executor;
    /**
     * 坐标
     */
    private Coordinate coordinate;
    /**
 * 速度
 */
    private Velocity velocity;
    /**
     * 电量百分比
     */
    private double batteryPercentile;
    /**
     * 比例尺
     */
    private Scale scale;
    /**
     * 搬运物料描述
     */
    private Materials materials;
    /**
     * 小车的异常
     */
    private IAmrException amrException;
    /**
     * 小车状态上报，状态包含：ID、位置推测、任务、异常、状态码等，其中任务相关通过此处的任务ID以及之后的状态联动检测
     */
    private String reportFullTaskId;
    /**
     * 定位标志：0-正常 1-异常 2-正在计算
     */
    private int reportLocationFlag;
    /**
     * 当前任务id
     */
    private String reportedTaskId;
    /**
     * 当前子任务id
     */
    private String reportedSubTaskId;
    /**
     * 任务标志，按照,分为4段：
     * <ol>
     *   <li>第一位：0-空闲 1-取货中 2-送货中 3-OCCUPIED_PRIORITY（小车暂停，等待更高优先级小车前行）</li>
     *   <li>第二位：0-按点搬运 1-一层直线 2-多层直线</li>
     *   <li>第三位：0-空载 1-载货</li>
     *   <li>第四位：true-回充 false-其他</li>
     * </ol>
     * 取货中save完成代表载货，送货中save完成代表空载。
     */
    private String reportedTaskSign;
    /**
     * 当前任务状态,该任务状态为子任务的状态。
     */
    private int reportedTaskState;
    /**
     * 是否为上报的最后一个任务
     */
    private boolean reportedLastTask;
    /**
     * Set and read only through its accessors here; nothing in this class parses or checks its
     * format.
     */
    private String macAddress;
    /**
     * Plain double with no range check; it is left out of toString.
     */
    private double shelfTheta;

    /**
     * Boxed, so it is null until set, and unboxing the result without a check would throw.
     */
    public Long getPackageNum() {
        return packageNum;
    }

    public void setPackageNum(Long packageNum) {
        this.packageNum = packageNum;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public static String getPlainTaskId() {
        return PLAIN_TASK_ID;
    }

    public static String getEmptyTaskId() {
        return EMPTY_TASK_ID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public Velocity getVelocity() {
        return velocity;
    }

    public void setVelocity(Velocity velocity) {
        this.velocity = velocity;
    }

    public double getBatteryPercentile() {
        return batteryPercentile;
    }

    /**
     * Stored as given; nothing clamps the value to a percent range.
     */
    public void setBatteryPercentile(double batteryPercentile) {
        this.batteryPercentile = batteryPercentile;
    }

    public Scale getScale() {
        return scale;
    }

    public void setScale(Scale scale) {
        this.scale = scale;
    }

    public Materials getMaterials() {
        return materials;
    }

    public void setMaterials(Materials materials) {
        this.materials = materials;
    }

    public IAmrException getAmrException() {
        return amrException;
    }

    public void setAmrException(IAmrException amrException) {
        this.amrException = amrException;
    }

    public boolean isCharge() {
        return isCharge;
    }

    public void setCharge(boolean charge) {
        isCharge = charge;
    }

    public AmrExecutor getExecutor() {
        return executor;
    }

    /**
     * Only swaps the reference; the previous executor is not stopped or told about the change
     * here.
     */
    public void setExecutor(AmrExecutor executor) {
        this.executor = executor;
    }

    public String getReportFullTaskId() {
        return reportFullTaskId;
    }

    public void setReportFullTaskId(String reportFullTaskId) {
        this.reportFullTaskId = reportFullTaskId;
    }

    public int getReportLocationFlag() {
        return reportLocationFlag;
    }

    /**
     * Stored as given; values outside the documented flags are not rejected.
     */
    public void setReportLocationFlag(int reportLocationFlag) {
        this.reportLocationFlag = reportLocationFlag;
    }

    public String getReportedTaskId() {
        return reportedTaskId;
    }

    /**
     * Task ids are kept as separate strings, and nothing here keeps reportedTaskId,
     * reportedSubTaskId and reportFullTaskId in step.
     */
    public void setReportedTaskId(String reportedTaskId) {
        this.reportedTaskId = reportedTaskId;
    }

    public String getReportedSubTaskId() {
        return reportedSubTaskId;
    }

    public void setReportedSubTaskId(String reportedSubTaskId) {
        this.reportedSubTaskId = reportedSubTaskId;
    }

    public int getReportedTaskState() {
        return reportedTaskState;
    }

    public String getReportedTaskSign() {
        return reportedTaskSign;
    }

    /**
     * Accepted as a raw string; its four comma-separated parts are not split or validated here.
     */
    public void setReportedTaskSign(String reportedTaskSign) {
        this.reportedTaskSign = reportedTaskSign;
    }

    public void setReportedTaskState(int reportedTaskState) {
        this.reportedTaskState = reportedTaskState;
    }

    public boolean isReportedLastTask() {
        return reportedLastTask;
    }

    public void setReportedLastTask(boolean reportedLastTask) {
        this.reportedLastTask = reportedLastTask;
    }

    @Override
    public String toString() {
        // Prints every field except packageNum and shelfTheta; nested objects appear through their
        // own toString, and null values print as null.
        return "AmrInfo{"
                + "isCharge=" + isCharge
                + ", id='" + id + '\''
                + ", connectionId='" + connectionId + '\''
                + ", mapId=" + mapId
                + ", mapName='" + mapName + '\''
                + ", areaId=" + areaId
                + ", executor=" + executor
                + ", coordinate=" + coordinate
                + ", velocity=" + velocity
                + ", batteryPercentile=" + batteryPercentile
                + ", scale=" + scale
                + ", materials=" + materials
                + ", amrException=" + amrException
                + ", reportFullTaskId='" + reportFullTaskId + '\''
                + ", reportLocationFlag=" + reportLocationFlag
                + ", reportedTaskId='" + reportedTaskId + '\''
                + ", reportedSubTaskId='" + reportedSubTaskId + '\''
                + ", reportedTaskSign='" + reportedTaskSign + '\'' + ", reportedTaskState=" + reportedTaskState
                + ", reportedLastTask=" + reportedLastTask
                + ", macAddress='" + macAddress + '\'' + '}';
    }
}
