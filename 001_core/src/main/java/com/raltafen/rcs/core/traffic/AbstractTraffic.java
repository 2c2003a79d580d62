/*
 * Runs the traffic rules for one robot and records which route vertices and edge footprints it now
 * holds. finishRule builds a fresh CurTrafficInfo around the lock, fail-lock and edge maps
 * injected through the setters. It repeats the priority-sorted rule chain until a rule refuses.
 * Then it trims the locked list near a target that is still out of reach, adds newly locked
 * vertices and their edge shapes to the maps, and updates the fail-lock records. The maps must be
 * set before finishRule is called. Each finishRule call replaces curTrafficInfo, which the private
 * steps read.
 */
package com.raltafen.rcs.core.traffic;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.base.enums.EdgeTurnModeEnum;
import com.raltafen.rcs.core.base.enums.VertexTypeEnum;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.fleet.Scale;
import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.VertexPo;
import com.raltafen.rcs.core.router.Route;
import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.model.DeadLockConflictPoint;
import com.raltafen.rcs.core.traffic.model.FailLockPoint;
import com.raltafen.rcs.core.traffic.model.LockedPoint;
import com.raltafen.rcs.core.traffic.model.TrafficAmr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public abstract class AbstractTraffic {

    private Logger log= LoggerFactory.getLogger(this.getClass());
    private Logger videoLog=LoggerFactory.getLogger("videoLog");
    /**
     * Rules added through registerRule; they are sorted by their own ordering before each
     * evaluation.
     */
    List<AbstractTrafficRule> rules=new ArrayList<>();
    /**
     * Vertex id to lock. Only the first lock recorded for an id is kept, and a later lock on that
     * id does not replace it.
     */
    private ConcurrentHashMap<Long,LockedPoint> areaLockedPoints;
    /**
     * Latest deadlock conflict found for each robot, keyed by robot id and overwritten on each
     * run.
     */
    ConcurrentHashMap<String,DeadLockConflictPoint> deadLockConflictPoint;
    /**
     * Per-robot records of locks a robot failed to get, with which robot held them and which are
     * still unlocked.
     */
    protected ConcurrentHashMap<String,FailLockPoint> failLockPoints;
    /**
     * Map id to (robot id, (edge source, edge target)) to the footprint locks along that edge;
     * only maps that already have an entry get edges recorded.
     */
    private ConcurrentHashMap<Long,ConcurrentHashMap<Pair<String,Pair<String,String>>,List<LockedPoint>>> areaLockedEdges;
    protected CurTrafficInfo curTrafficInfo;


    void registerRule(AbstractTrafficRule abstractTrafficRule){
        rules.add(abstractTrafficRule);
    }

    private void executeRule(){
        boolean exitRule=false;
        //对规则按优先级进行排序
        Collections.sort(rules);
        // Each pass resets the check points and walks the sorted rules; a full pass with no
        // refusal starts another, so the loop ends only when some rule's passRule returns false.
        while(!exitRule){
            curTrafficInfo.setCheckPoints(new ArrayList<>());
            //rule.passRule通过all ctrl的list能否放得下决定是否在点上面通行，有false就不能通行
            //rule.doRule通过rule.passRule结果来调整ctrl的list哪些可以放得下
            for (AbstractTrafficRule rule : rules) {
                if(rule.passRule(curTrafficInfo)){
                    rule.doRule();
                }else{
                    exitRule=true;
                    break;
                }
            }
        }
    }

    /**
     * 交管逻辑运算
     * @param abstractAmr
     * @return CurTrafficInfo
     */
    CurTrafficInfo finishRule(AbstractAmr abstractAmr){
        // A new CurTrafficInfo per call, sharing the injected maps by reference, so rule changes
        // to them are visible in this object's maps.
        curTrafficInfo =new CurTrafficInfo();
        curTrafficInfo.setTrafficAmr(new TrafficAmr(abstractAmr));
        curTrafficInfo.setAreaLockedPoints(areaLockedPoints);
        curTrafficInfo.setFailLockPoints(failLockPoints);
        curTrafficInfo.setAreaLockedEdges(areaLockedEdges);
        executeRule();
        // Stored even when null, replacing this robot's previous entry.
        deadLockConflictPoint.put(abstractAmr.getId(),curTrafficInfo.getDeadLockConflictPoint());
        if(curTrafficInfo.getFailLockPoints()!=null){
            failLockPoints.putAll(curTrafficInfo.getFailLockPoints());
        }
        // Sorting comes before recording because the tail cut treats the last list element as the
        // farthest locked vertex.
        curTrafficInfo.sortedLockedPoints();
        recordLockedPoints(curTrafficInfo.getLockedPoints());
        reviseFailLockPoint(curTrafficInfo);
        return curTrafficInfo;
    }

    /**
     * 更新云端锁列表
     */
    private void recordLockedPoints(List<LockedPoint> resultPoints){
        cutTailPoints(resultPoints);
        // Iterates the current info's list rather than resultPoints because cutTailPoints may have
        // replaced or cleared it.
        for (LockedPoint lockedPoint : curTrafficInfo.getLockedPoints()) {
            Vertex lockedVertex = lockedPoint.getVertex();
            Long lockedPointId=lockedVertex.getVertexPo().getId();
            Long mapId=lockedVertex.getVertexPo().getMapId();
            // A vertex already in the area map is skipped, so neither its lock nor its edge
            // footprint is rewritten.
            if(!areaLockedPoints.containsKey(lockedPointId)){
                recordLockedEdge(mapId,lockedPoint);
                areaLockedPoints.put(lockedPointId,lockedPoint);
            }
        }
    }

    /**
     * 锁列表不包含目标点时截尾：从最后一个锁定点沿路径往回累计距离，
     * 超过TRAFFIC_TAIL_CUT_DISTANCE处的点之后的锁定点删除；遇到圆弧边则不截
     * @param resultPoints 冲突区域内的锁列表
     */
    private void cutTailPoints(List<LockedPoint> resultPoints){
        TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
        Route route = trafficAmr.getRoute();
        if(route==null){
            return;
        }
        Vertex target = route.getTarget();
        List<String> resultCode= resultPoints.stream().map(LockedPoint::getVertexCode).collect(Collectors.toList());
        // When the locked list already reaches the route's target, nothing is cut.
        if(!resultCode.contains(target.getVertexPo().getCode())) {
            //锁列表不包含目标点，需要截尾
            log.info("amr [{}] locked points not contains target ,cut point less than TRAFFIC_TAIL_CUT_DISTANCE :{}", trafficAmr.getRobotId(), ProgramConstant.TRAFFIC_TAIL_CUT_DISTANCE);
            double cutDistance = 0;
            // A single locked vertex, or none, short of the target is dropped outright.
            if(resultPoints.size()<=1){
                log.info("amr [{}] locked point size less than 1", trafficAmr.getRobotId());
                //锁列表不超过一个点时全部清空
                curTrafficInfo.getLockedPoints().clear();
                return;
            }
            Vertex targetVertex = resultPoints.get(resultPoints.size() - 1).getVertex();

            // Edge i is taken to lead into vertex i+1, so walking back from the last locked vertex
            // starts at the edge entering it.
            int targetIndex = route.getAllVertexes().indexOf(targetVertex);
            for (int i = targetIndex - 1;  i>=0 ; i--) {
                //遍历到起点
                Edge edge=route.getAllEdges().get(i);
                // An arc edge stops the walk and leaves the locked list as it stands at that
                // moment, which may already have been emptied by an earlier pass.
                if(Objects.equals(EdgeTurnModeEnum.ARC.getStatus(),edge.getEdgePo().getTurningMode())){
                    //遇到弧边，不裁剪
                    return;
                }
                cutDistance+=edge.getEdgePo().getDistance();
                // Example: with a threshold of 2.0 and edges of 1.0 then 1.5 going back, the sum
                // passes 2.0 at the second edge, so the vertex two steps behind the last lock
                // becomes the cut point.
                if(cutDistance>ProgramConstant.TRAFFIC_TAIL_CUT_DISTANCE){
                    Vertex vertex = route.getAllVertexes().get(i);
                    String code = vertex.getVertexPo().getCode();
                    if(resultCode.contains(code)){
                        log.info("amr [{}] locked points:{},cut point:{}", trafficAmr.getRobotId(), resultCode, code);
                        // Keeps locks from the start up to and including the cut vertex; the
                        // result is a view of resultPoints.
                        curTrafficInfo.setLockedPoints(resultPoints.subList(0, resultCode.indexOf(code) + 1));
                        break;
                    }else{
                        log.info("amr [{}] locked points:{} not contain cut points{}", trafficAmr.getRobotId(),resultCode,code );
                        // The cut vertex is not held, so the list is emptied and the walk goes on
                        // to earlier vertices.
                        curTrafficInfo.setLockedPoints(new ArrayList<>());
                    }
                }
            }
            // If the walk ran out before passing the threshold, no safe stopping point exists and
            // all locks are released; a sum exactly equal to the threshold triggers neither
            // branch.
            if(cutDistance<ProgramConstant.TRAFFIC_TAIL_CUT_DISTANCE){
                log.info("amr [{}] can not find cut point.", trafficAmr.getRobotId());
                //找不到截尾点，将所有点全部清空
                curTrafficInfo.getLockedPoints().clear();
            }
        }
    }


    /**
     * 锁单点记录其锁list、路径以及怎么锁
     * 可能是一个普通2点边，也可能是一个圆弧
     * @param mapId 当前锁点所在地图id
     * @param lockedPoint 锁点的所有相关信息，具体到是对应的哪条边，如何锁，需要判断
     */
    private void recordLockedEdge(Long mapId,LockedPoint lockedPoint){
        Vertex vertex = lockedPoint.getVertex();
        TrafficAmr trafficAmr = curTrafficInfo.getTrafficAmr();
        Route route = trafficAmr.getRoute();
        String robotId = trafficAmr.getRobotId();
        int index=route.getAllVertexes().indexOf(vertex);
        // Needs a map entry already present and a vertex past the route start (index above 0),
        // since the first vertex has no incoming edge; a vertex not on the route gives -1 and is
        // skipped too.
        if(areaLockedEdges.containsKey(mapId) && index>0){
            Edge edge = route.getAllEdges().get(index-1);
            // The key pairs the robot with the edge's endpoints, so a newer footprint for the same
            // robot and edge replaces the old one.
            Pair<String,Pair<String,String>> edgePair=new Pair<>(robotId,new Pair(edge.getEdgePo().getSource(),edge.getEdgePo().getTarget()));
            List<LockedPoint> edgeLockedPoints=new ArrayList<>();
            List<Coordinate> amrCoordinates = edge.getAmrEdgeInfo(robotId).getCoordinates();
            //判断该锁点是否在圆弧上
            boolean isArcEdge = edge.getAmrEdgeInfo(robotId).isArcAccessible();
            Scale amrScale = trafficAmr.getScale();
            amrCoordinates.forEach(coordinate->{
                LockedPoint lp;
                // Station edges get a placeholder vertex typed as work so the lock can be
                // recognised as a station lock; other footprint locks carry no vertex.
                if(edge.isStationEdge()){
                    VertexPo vertexPo=new VertexPo();
                    vertexPo.setType(VertexTypeEnum.WORK.getStatus());
                    Vertex v=new Vertex(vertexPo);
                    lp = new LockedPoint(mapId,v,robotId);
                }else{
                    lp=new LockedPoint(mapId,null,robotId);
                }

                //设置各个edge中的锁的形状大小
                if(isArcEdge){
                    // 返回圆弧的多边形形状需要进行放大处理
                    Scale scale = new Scale(amrScale, ProgramConstant.ARC_EXPANSION_MULTIPLE);
                    // Arc footprints use the robot scale enlarged by ARC_EXPANSION_MULTIPLE to
                    // cover the sweep of the turn.
                    lp.setLockPointShape(coordinate.getX(),coordinate.getY(),coordinate.getTheta(),coordinate.getTheta(),scale);
                }else{
                    lp.setLockPointShape(coordinate.getX(),coordinate.getY(),coordinate.getTheta(),coordinate.getTheta(),amrScale);
                }

                edgeLockedPoints.add(lp);
            });
            areaLockedEdges.get(mapId).put(edgePair,edgeLockedPoints);
            List<String> coordinatesString = amrCoordinates.stream().map(Coordinate::toCoordinateString).collect(Collectors.toList());
            videoLog.info("amr [{}] locked coordinates:{}", robotId, coordinatesString);
            log.info("amr [{}] locked edge:{}", robotId, edgePair.getValue());
        }

    }

    /**
     * 对失败的锁列表进行修正
     * @param curTrafficInfo
     */
    private void reviseFailLockPoint(CurTrafficInfo curTrafficInfo){
        //当次锁成功的点
        List<String> lockedPoints = curTrafficInfo.getLockedPoints().stream().map(lockedPoint -> lockedPoint.getVertex().getCreateCode()).collect(Collectors.toList());
        // The local failLockPoints comes from the info object and hides the field of the same
        // name.
        String robotId = curTrafficInfo.getTrafficAmr().getRobotId();
        ConcurrentHashMap<String, FailLockPoint> failLockPoints = curTrafficInfo.getFailLockPoints();
        //当前优先级高的小车抢不到锁的时候记录被谁占用了，同时包含占用列表，这里是在修正占用列表，有些锁现在已经拿到了，就设置为true
        for (Map.Entry<String, FailLockPoint> entry : failLockPoints.entrySet()) {
            // Only records naming this robot as the blocker are updated; points it now holds are
            // flipped from false to true, and codes absent from the list stay absent.
            if(entry.getValue().getOccupiedRobotId().equals(robotId)){
                HashMap<String, Boolean> occupiedList = entry.getValue().getOccupiedList();
                for (String lockedPoint : lockedPoints) {
                    Boolean bool = occupiedList.get(lockedPoint);
                    if(bool!= null && !bool){
                        occupiedList.put(lockedPoint,true);
                    }
                }
            }
        }

        FailLockPoint failLockPoint = failLockPoints.get(robotId);
        if(failLockPoint==null){
            return;
        }

        //当次成功锁定的点从下次需要锁定的点去除。
        List<String> unLockPoint = failLockPoint.getUnLockPoint();
        // Codes locked in this run are removed from the robot's own pending list; when none
        // remain, its fail record is deleted.
        unLockPoint.removeAll(lockedPoints);
        if(CollectionUtils.isEmpty(unLockPoint)){
            failLockPoints.remove(robotId);
        }

    }

    /**
     * Setters store the caller's map references, so these maps are shared with whoever supplied
     * them.
     */
    public void setAreaLockedPoints(ConcurrentHashMap<Long, LockedPoint> areaLockedPoints) {
        this.areaLockedPoints = areaLockedPoints;
    }

    public void setDeadLockConflictPoint(ConcurrentHashMap<String, DeadLockConflictPoint> deadLockConflictPoint) {
        this.deadLockConflictPoint = deadLockConflictPoint;
    }

    public void setFailLockPoints(ConcurrentHashMap<String, FailLockPoint> failLockPoints) {
        this.failLockPoints = failLockPoints;
    }

    public void setAreaLockedEdges(ConcurrentHashMap<Long, ConcurrentHashMap<Pair<String, Pair<String, String>>, List<LockedPoint>>> areaLockedEdges) {
        this.areaLockedEdges = areaLockedEdges;
    }

    @Override
    public String toString() {
        return "Traffic{" +
                "areaLockedPoints=" + areaLockedPoints +
                ", deadLockConflictPoint=" + deadLockConflictPoint +
                ", rules=" + rules +
                ", curTrafficInfo=" + curTrafficInfo +
                '}';
    }
}
