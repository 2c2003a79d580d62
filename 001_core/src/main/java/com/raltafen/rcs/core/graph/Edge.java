/*
 * Represents a directed edge between two vertices of a topology map, backed by a persisted EdgePo,
 * and adds runtime data used in routing: lazily derived geometry, a dynamic travel cost and
 * per-vehicle state. Travel times passed to record become speed samples in a ten-slot buffer. Once
 * more than two samples exist, a trimmed average speed sets the road condition and the new weight
 * is pushed to BuildGraph. getCost scales the stored cost by expected over measured speed when
 * dynamic weighting is on and the road is not GREEN. Vertices and map ids fall back to the Graph
 * cache and the EdgePo map id when not set, and per-vehicle AmrEdgeInfo objects are created on
 * demand and kept only in memory.
 */
package com.raltafen.rcs.core.graph;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.CircularBuffer;
import com.raltafen.rcs.core.base.OrdinaryConstant;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.Record;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.base.enums.RoadConditionsEnum;
import com.raltafen.rcs.core.base.enums.ShelfPostureEnum;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.mapper.EdgeMapper;
import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.router.BuildGraph;
import com.raltafen.rcs.core.utils.FlatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class Edge extends AutoInjectDomain {

    /**
     * Equality and hashing depend only on this object, and several getters use it without a null
     * check, so it must be set before those getters are called.
     */
    private EdgePo      edgePo;
    /**
     * edge start vertex to end vertex angle
     */
    private Double      angle;
    @DomainInject
    private EdgeMapper  edgeMapper;
    @DomainInject
    private Graph       graph;
    @DomainInject
    private BuildGraph  buildGraph;
    private Long        sourceMapId;
    private Long        targetMapId;
    private Vertex      startVertex;
    private Vertex      targetVertex;

    /**
     * 边已规划的下一个角度.
     */
    private Double      forceTheta;

    /**
     * Parsed form of EdgePo.getExtend, filled on first use by getShelfPosture or getIsBack; once
     * filled it is not re-read when the EdgePo changes.
     */
    private JSONObject  expandObject;

    /**
     * 每辆车在此边上的单独信息, 不持久化到数据库中.
     */
    private final ConcurrentHashMap<String, AmrEdgeInfo> amrEdgeInfoMap = new ConcurrentHashMap<>(64);

    /**
     * 最大10条数据
     */
    private CircularBuffer<Record<Double>>               historySpeedRecords        = new CircularBuffer<>(10);
    /**
     * Starts GREEN and returns to GREEN whenever a re-judge finds fewer than three unexpired
     * samples.
     */
    private RoadConditionsEnum                           roadConditionsEnum         = RoadConditionsEnum.GREEN;
    private final double                                 expectedAvgSpeed           = ProgramConstant.DEFAULT_ROAD_AVG_SPEED;
    /**
     * Trimmed mean of recent speeds; it stays equal to the expected speed until a re-judge runs
     * with more than two samples.
     */
    private double                                       realAvgSpeed               = expectedAvgSpeed;
    /**
     * 上一次清理过期样本的时间, 默认系统时间
     */
    private long                                         lastHistorySpeedCleanTime  = System.currentTimeMillis();
    /**
     * 历史样本记录的清理间隔时间, 超过此间隔, 则清理样本, 重新计算权重
     */
    private final long                                   cleanThreshold             = 900000L;

    public Edge() {
        super();
    }

    public Edge(EdgePo edgePo) {
        this.edgePo = edgePo;
    }

    /**
     * Loads the edge by primary key through edgeMapper, so the mapper must already be non-null
     * right after construction.
     */
    public static Edge get(Long id) {
        Edge edge = new Edge();
        edge.edgePo = edge.edgeMapper.selectByPrimaryKey(id);
        return edge;
    }

    public EdgePo getEdgePo() {
        return edgePo;
    }

    public void setEdgePo(EdgePo edgePo) {
        this.edgePo = edgePo;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
    }

    /**
     * Computes the heading in radians from start to target with atan2(dy, dx) and caches it; for
     * example, start (0,0) and target (0,5) give π/2. A value passed to setAngle takes the place
     * of this computation.
     */
    public Double getAngle() {
        if (angle == null) {
            Vertex source = getStartVertex();
            Vertex target = getTargetVertex();
            getTargetVertex();
            angle = Math.atan2(target.getVertexPo().getY() - source.getVertexPo().getY(),
                               target.getVertexPo().getX() - source.getVertexPo().getX());
        }
        return angle;
    }

    /**
     * 不使用实际经过点后的导航模式, 而是统一使用边上{@link EdgePo#getNavigationMode()}
     */
    public double getNavigationAngle() {
        int mode = edgePo.getNavigationMode();
        return FlatUtils.getNavigationAngle(mode, getAngle());
    }

    /**
     * 使用车辆在此边上实际的导航模式计算导航角度
     *
     * @param amrId 车辆id
     * @return 导航角度
     */
    public double getNavigationAngle(String amrId) {
        // Uses the vehicle's actual mode, falling back to the edge's mode, and creates the
        // vehicle's AmrEdgeInfo if it does not exist yet.
        int mode = getAmrEdgeInfo(amrId).getActualNavigationMode();
        return FlatUtils.getNavigationAngle(mode, getAngle());
    }

    /**
     * 清除历史速度记录
     */
    public synchronized void clearHistorySpeedRecords() {
        // Resetting the condition to GREEN makes getCost return the raw stored cost until enough
        // new samples arrive.
        historySpeedRecords.reset();
        roadConditionsEnum = RoadConditionsEnum.GREEN;
    }

    public Record<Double>[] getHistorySpeedRecords() {
        return historySpeedRecords.dump();
    }

    /**
     * 每次耗费时间为{@code duration}毫秒, 经过的距离是{@link EdgePo#getDistance()}, 通过行走消耗时间估算权重中的速度数据
     *
     * @param duration 消耗的时间(毫秒).
     */
    public synchronized void record(long duration) {
        // duration 毫秒 转 秒
        double speed = (edgePo.getDistance() * 1000d) / duration;
        // Each Record is also given the 900000 ms threshold. While put reports two or fewer, the
        // condition stays GREEN. Otherwise expired samples are dropped, the condition is re-judged
        // and BuildGraph receives the new weight. For example, distance 2 over 4000 ms gives 0.5
        // distance units per second.
        if (historySpeedRecords.put(new Record<>(speed, cleanThreshold)) <= 2) {
            // 还未收集到足够多的样本, 暂使用默认
            roadConditionsEnum = RoadConditionsEnum.GREEN;
        } else {
            expiredHistorySpeedAndReJudge();
            // 通过新的速度信息 更新 道路权重
            buildGraph.updateEdgeWeight(getSourceMapId(), getTargetMapId(), null, this);
        }
    }

    public RoadConditionsEnum getRoadConditionsEnum() {
        // Re-judges lazily once more than 900000 ms (15 minutes) have passed since the last clean,
        // so expired samples stop counting even when no new travel is recorded.
        if (System.currentTimeMillis() - lastHistorySpeedCleanTime > cleanThreshold) {
            expiredHistorySpeedAndReJudge();
        }
        return roadConditionsEnum;
    }

    public double getCost() {
        // Scales by expected over measured speed: cost 10, expected 1.0 and measured 0.5 give 20,
        // so slower roads cost more. The condition check may itself trigger a re-judge.
        if (ProgramConstant.DYNAMIC_WEIGHT_ENABLE && getRoadConditionsEnum() != RoadConditionsEnum.GREEN) {
            return edgePo.getCost() * (expectedAvgSpeed / realAvgSpeed);
        }
        return edgePo.getCost();
    }

    /**
     * 边已规划的下一个角度, 未设置时为null.
     */
    public Double getForceTheta() {
        return forceTheta;
    }

    public void setForceTheta(Double forceTheta) {
        this.forceTheta = forceTheta;
    }

    /**
     * 未设置时使用边所在地图id, 边也没有地图id时返回-1
     */
    public Long getSourceMapId() {
        if (null == sourceMapId) {
            if (edgePo.getMapId() == null) {
                return -1L;
            }
            return edgePo.getMapId();
        }
        return sourceMapId;
    }

    public void setSourceMapId(Long sourceMapId) {
        this.sourceMapId = sourceMapId;
    }

    /**
     * 未设置时使用边所在地图id, 边也没有地图id时返回-1
     */
    public Long getTargetMapId() {
        if (null == targetMapId) {
            if (edgePo.getMapId() == null) {
                return -1L;
            }
            return edgePo.getMapId();
        }
        return targetMapId;
    }

    public void setTargetMapId(Long targetMapId) {
        this.targetMapId = targetMapId;
    }

    public Vertex getStartVertex() {
        // Without an explicitly set vertex, the lookup goes through the Graph cache on every call,
        // using the source map id and EdgePo source id, and the result is not stored.
        if (null == startVertex) {
            return graph.getTopologyMap(getSourceMapId()).getVertex(getEdgePo().getSource());
        }
        return startVertex;
    }

    public void setStartVertex(Vertex startVertex) {
        this.startVertex = startVertex;
    }

    public Vertex getTargetVertex() {
        if (null == targetVertex) {
            // Same uncached lookup as getStartVertex, using the target map id and EdgePo target
            // id.
            return graph.getTopologyMap(getTargetMapId()).getVertex(getEdgePo().getTarget());
        }
        return targetVertex;
    }

    public void setTargetVertex(Vertex targetVertex) {
        this.targetVertex = targetVertex;
    }

    /**
     * 计算边的轨迹点, 起点终点之间按固定间隔插入轨迹点
     */
    private List<Coordinate> calculateArcCoordinates() {
        List<Coordinate> coordinateList = new ArrayList<>();
        Coordinate startPoint = new Coordinate(getStartVertex().getVertexPo().getX(), getStartVertex().getVertexPo().getY(), getNavigationAngle());
        Coordinate targetPoint = new Coordinate(getTargetVertex().getVertexPo().getX(), getTargetVertex().getVertexPo().getY(), getNavigationAngle());
        coordinateList.add(startPoint);
        coordinateList.add(targetPoint);
        // Start and target are added first and the interpolated points are appended after them, so
        // the list is not in travel order. Points lie at t = i/step for i up to floor(step): with
        // step 2.5, t is 0.4 and 0.8, and when step is a whole number the last point repeats the
        // target. Every point uses the edge-level navigation angle, not a vehicle's actual mode.
        double step = getEdgePo().getDistance() / ProgramConstant.INSERT_POINT_DISTANCE;
        for (int i = 1; i <= step; i++) {
            double t = i / step;
            double x = (targetPoint.getX() - startPoint.getX()) * t + startPoint.getX();
            double y = (targetPoint.getY() - startPoint.getY()) * t + startPoint.getY();
            coordinateList.add(new Coordinate(x, y, getNavigationAngle()));
        }
        return coordinateList;
    }

    /**
     * 此边为切换地图的边.
     */
    public boolean isSwitchMapEdge() {
        // With neither map id set, both fall back to the EdgePo map id, so such an edge is not a
        // switch edge.
        return !getSourceMapId().equals(getTargetMapId());
    }


    /**
     * 获取边经过姿态
     */
    public Integer getShelfPosture() {
        // Parses the extend JSON on first call. A null EdgePo leaves the object null, and both
        // that case and a missing key yield NO_LIMIT.
        if (expandObject == null) {
            parseExpand();
        }
        if (expandObject == null) {
            return ShelfPostureEnum.NO_LIMIT.getStatus();
        }
        Integer shelfPosture = expandObject.getInteger(OrdinaryConstant.SHELF_POSTURE_KEY);
        if (shelfPosture == null) {
            return ShelfPostureEnum.NO_LIMIT.getStatus();
        }
        return shelfPosture;
    }

    /**
     * 此边是否为后退边
     */
    public Boolean getIsBack() {
        // Uses the same lazy parsing as getShelfPosture; a null EdgePo, a missing key or
        // unparsable extend text all yield false.
        if (expandObject == null) {
            parseExpand();
        }
        if (expandObject == null) {
            return false;
        }
        Boolean isBack = expandObject.getBoolean("is_back");
        if (isBack == null) {
            return false;
        }
        return isBack;
    }

    /**
     * Null or unparsable extend text becomes an empty object, so callers get defaults. Only a null
     * EdgePo leaves expandObject null, which makes the next call parse again.
     */
    private void parseExpand() {
        if (edgePo != null) {
            String extend = edgePo.getExtend();
            if (extend == null) {
                expandObject = new JSONObject();
            } else {
                try {
                    expandObject = JSON.parseObject(extend);
                } catch (Exception e) {
                    expandObject = new JSONObject();
                }
            }
        } else {
            expandObject = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Edge edge = (Edge) o;
        // Edges with equal EdgePo objects are equal regardless of runtime state such as map ids,
        // vertices or speed samples.
        return Objects.equals(edgePo, edge.edgePo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(edgePo);
    }

    protected synchronized void expiredHistorySpeedAndReJudge() {
        Double minVal = null;
        Double maxVal = null;
        Double sum = 0.0d;
        // Takes each of the size() records with get() and puts back only unexpired ones, tracking
        // the minimum, maximum and sum of the kept speeds.
        for (int i = 0, count = historySpeedRecords.size(); i < count; i++) {
            Record<Double> record = historySpeedRecords.get();
            if (record.isExpired()) {
                // 过期数据丢弃
            } else {
                double data = record.getData();
                if (minVal == null || minVal > data) {
                    minVal = data;
                }
                if (maxVal == null || maxVal < data) {
                    maxVal = data;
                }
                sum = sum + data;
                historySpeedRecords.put(record);
            }
        }

        // More than two kept samples means min and max are set. Example: kept speeds 1.0, 1.2, 1.4
        // and 2.0 give (5.6 - 1.0 - 2.0) / 2 = 1.3, and the ratio of that to the expected speed
        // selects the condition.
        if (historySpeedRecords.size() > 2) {
            // 去掉最大值和最小值后求平均, 防止异常数据影响结果精度
            realAvgSpeed = (sum - minVal - maxVal) / (historySpeedRecords.size() - 2);
            double percent = realAvgSpeed / expectedAvgSpeed;
            roadConditionsEnum = RoadConditionsEnum.judge(percent);
        } else {
            // 未收集到足够多的样本, 默认无拥堵
            roadConditionsEnum = RoadConditionsEnum.GREEN;
        }
        // Updated even when nothing expired, which restarts the 15-minute window checked by
        // getRoadConditionsEnum.
        lastHistorySpeedCleanTime = System.currentTimeMillis();
    }

    public AmrEdgeInfo getAmrEdgeInfo(String amrId) {
        // Per-vehicle state is created on first request and kept only in memory; computeIfAbsent
        // gives concurrent callers the same instance.
        return amrEdgeInfoMap.computeIfAbsent(amrId, k -> new AmrEdgeInfo());
    }

    /**
     * 此边的起点或终点为工位, 则为工位边
     *
     * @return boolean
     */
    public boolean isStationEdge() {
        // Both vertices may be resolved through the Graph lookup, so this check covers ids that
        // the map does not resolve to a vertex.
        if (getStartVertex() == null || getTargetVertex() == null) {
            return false;
        }
        return getStartVertex().isWorkPoint() || getTargetVertex().isWorkPoint();
    }

    /**
     * 此内部类单独封装车辆自定义的数据，和算法相关，但和其他车不同的信息
     */
    public class AmrEdgeInfo {

        /**
         * 弧线轨迹经过的点，默认包括始点末点
         */
        private List<Coordinate> coordinates;

        /**
         * 弧形边的起始导航角度，没有则为null
         */
        private Double arcStartAngle;

        /**
         * 弧形边的终止导航角度，没有则为null
         */
        private Double arcEndAngle;

        /**
         * 标记弧线的可达性，true表示车辆可在此弧线上移动
         */
        private boolean arcAccessible;

        /**
         * 车辆实际通过此边的导航模式, 未设置时使用边上的导航模式
         */
        private Integer actualNavigationMode;

        /**
         * Computes the interpolated points through the outer edge on first access and keeps them
         * until setCoordinates replaces them.
         */
        public List<Coordinate> getCoordinates() {
            if (null == coordinates) {
                setCoordinates(calculateArcCoordinates());
            }
            return coordinates;
        }

        public void setCoordinates(List<Coordinate> coordinates) {
            this.coordinates = coordinates;
        }

        public Double getArcStartAngle() {
            return arcStartAngle;
        }

        public void setArcStartAngle(Double arcStartAngle) {
            this.arcStartAngle = arcStartAngle;
        }

        public Double getArcEndAngle() {
            return arcEndAngle;
        }

        public void setArcEndAngle(Double arcEndAngle) {
            this.arcEndAngle = arcEndAngle;
        }

        public boolean isArcAccessible() {
            return arcAccessible;
        }

        public void setArcAccessible(boolean arcAccessible) {
            this.arcAccessible = arcAccessible;
        }

        public Integer getActualNavigationMode() {
            // Falls back to the edge's mode on each call, so changes to the EdgePo show through
            // until a mode is set here.
            if (null == actualNavigationMode) {
                return getEdgePo().getNavigationMode();
            }
            return actualNavigationMode;
        }

        public void setActualNavigationMode(Integer actualNavigationMode) {
            this.actualNavigationMode = actualNavigationMode;
        }
    }
}
