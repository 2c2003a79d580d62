/*
 * Spring component that assigns charge piles to vehicles and records who holds them. The occupy
 * value 0 means free; any other value is the holder's long id. occupy and release are synchronized
 * on this manager, so the free check and the write cannot interleave for calls made through it.
 * Each occupy and release also opens or closes a ChargePileHistory record. selectChargePile
 * prefers the vehicle's configured bound pile. Otherwise it takes the nearest suitable pile in the
 * vehicle's area, same map first, then other maps reachable through a MapConnection. Lookups by
 * vehicle or by task chain load all piles and filter in memory.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.rcs.core.base.enums.LoadStatusEnum;
import com.raltafen.rcs.core.charge.model.ChargePilePo;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.Coordinate;
import com.raltafen.rcs.core.graph.MapConnection;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.router.DetoursRouteCalculator;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The type Charge pile manager.管理充电桩
 */
@Component
public class ChargePileManager {
    public static final Logger logger = LoggerFactory.getLogger(ChargePileManager.class);
    @Resource
    private DetoursRouteCalculator detoursRouteCalculator;

    /**
     * 充电桩占用
     *
     * @param chargePile 充电桩
     * @param amr        自动导航车
     * @return 是否占用成功
     */
    public synchronized boolean occupy(ChargePile chargePile, AbstractAmr amr) {
        logger.info("amr [" + amr.getId() + "] try to occupy charge pile [" + chargePile + "]");
        ChargePilePo chargePilePo = chargePile.getChargePilePo();
        // 充电桩没有被占用 或者被自己占用 允许占用成功
        if (chargePilePo.getOccupy() != 0L && !amr.getLongId().equals(chargePilePo.getOccupy())) {
            logger.info("charge pile [" + chargePilePo.getName() + "] occupy by amr [" + chargePilePo.getOccupy() + "]");
            return false;
        }
        chargePilePo.setOccupy(amr.getLongId());
        // The check uses the row held by this ChargePile object, not a fresh read from storage.
        chargePile.saveOrUpdate();
        // 更新充电桩使用记录
        ChargePileHistory.addChargePileOccupiedHistory(chargePilePo.getId(), amr.getLongId());
        return true;
    }

    /**
     * Gets charge pile by amr.
     *
     * @param amrId the amr id
     * @return the charge pile by amr
     */
    public List<ChargePile> getChargePileByAmr(Long amrId) {
        List<ChargePile> chargePiles = ChargePile.getAll();
        // The id must be non-null, since equals is called on it.
        return chargePiles.stream().filter(e -> amrId.equals(e.getChargePilePo().getOccupy())).collect(Collectors.toList());
    }

    /**
     * Gets charge pile by task chain id.
     *
     * @param taskChainId the task chain id
     * @return the charge pile by task chain id
     */
    public List<ChargePile> getChargePileByTaskChainId(Long taskChainId) {
        List<ChargePile> chargePiles = ChargePile.getAll();
        return chargePiles.stream().filter(e -> taskChainId.equals(e.getChargePilePo().getTaskChainId()))
                .collect(Collectors.toList());
    }

    /**
     * 释放充电桩
     *
     * @param chargePile the charge pile
     */
    public synchronized void release(ChargePile chargePile) {
        logger.info("release this chargePile [{}]", chargePile.getChargePilePo());
        // Reads the holder before clearing it, so the history update can close that vehicle's
        // record.
        Long occupyAmrId = chargePile.getChargePilePo().getOccupy();
        chargePile.getChargePilePo().setOccupy(0L);
        chargePile.getChargePilePo().setTaskChainId(null);
        chargePile.saveOrUpdate();
        // 更新充电桩使用记录
        ChargePileHistory.updateChargePileOccupiedHistory(chargePile.getChargePilePo().getId(), occupyAmrId, null);
    }


    /**
     * 绑定的充电桩不可用,是否强制绑定充电桩，由开关控制
     *
     * @param amr        the amr
     * @param chargePile the charge pile
     * @return the boolean
     */
    public boolean amrIsForceBindChargePile(AbstractAmr amr, ChargePile chargePile) {
        // True only when the pile exists and the vehicle's config forces binding. selectChargePile
        // then gives up instead of searching other piles.
        AmrBindChargeConfig chargeConfig = AmrBindChargeConfig.get(amr.getLongId());
        if (chargePile.isPresent()) {
            if (chargeConfig.isForceBind()) {
                logger.warn("amr [" + amr.getId() + "] is bind charge pile {}, but is busy now, not found suitable charge pile!");
                return true;
            }
        }
        return false;
    }

    /**
     * 将某个车辆按一定规则分配到对应的充电桩上
     *
     * @param amr 自动导航车
     * @return the charge pile
     */
    public ChargePile selectChargePile(AbstractAmr amr) {
        AmrBindChargeConfig.getBindChargePile(amr.getLongId());
        // Returns a not-present pile when the vehicle has no binding.
        ChargePile candidate = AmrBindChargeConfig.getBindChargePile(amr.getLongId());
        // 判断是否有绑定目标充电桩
        if (candidate.isPresent()) {
            // 判断目标充电点是否存在
            if (candidate.isVertexExists()) {
                // 判断充电桩是否可用
                if (candidate.isEnable()) {
                    // Tried only when the bound pile's vertex still exists and both the pile and
                    // its map are enabled.
                    boolean occupy = this.occupy(candidate, amr);
                    // 判断充电桩是否能启用，没有被别的车占用
                    if (occupy) {
                        return candidate;
                    } else {
                        logger.info("amr = {} select bindChargePile is false ", amr.getId());
                    }
                }
            }
        }
        // 判断是否选择性强制绑定
        if (candidate.isPresent()
                && amrIsForceBindChargePile(amr, candidate)) {
            // Reached when the bound pile was missing, disabled or held by another vehicle, and
            // the config forces binding.
            return null;
        }
        Long areaId = amr.getAreaId();
        Long mapId = amr.getMapId();
        AmrBindChargeConfig chargeConfig = AmrBindChargeConfig.get(amr.getLongId());
        // 计算出车辆适合的充电桩类型
        List<Long> adaptModel = chargeConfig.parseModel();
        // 分配充电桩
        List<ChargePile> chargePiles;
        // Candidates are limited to the vehicle's area and must be present, have an existing
        // vertex, be enabled and have a suitable model.
        chargePiles = ChargePile.get(areaId).stream()
                .filter(e -> e.isPresent()
                        && e.isVertexExists()
                        && e.isEnable()
                        && adaptModel.contains(e.getChargePilePo().getChargeModelId()))
                .collect(Collectors.toList());
        // 同地图
        List<ChargePile> sameMapChargePiles = chargePiles.stream()
                .filter(e -> mapId.equals(e.getChargePilePo().getMapId())).collect(Collectors.toList());
        ChargePile chargePile;
        // Pass 1 looks only at piles on the vehicle's own map.
        chargePile = doSelectChargePile(sameMapChargePiles, amr);
        if (chargePile == null) {
            // 选择非同地图 前提是 当前地图到其他地图有联通
            if (!isMapConnection(mapId, chargePiles)) {
                logger.warn("amr={}, selectChargePIle return same map no map connection", amr.getId());
                return null;
            }
            chargePile = doSelectChargePile(chargePiles, amr);
        }
        return chargePile;
    }

    private boolean isMapConnection(Long startMapId, List<ChargePile> list) {
        // Collects the map ids of other-map candidates; the same map can appear more than once.
        Long[] longs = list.stream().filter(e -> !startMapId.equals(e.getChargePilePo().getMapId())).map(e -> e.getChargePilePo().getMapId()).toArray(Long[]::new);
        for (Long aLong : longs) {
            List<MapConnection> mapConnections = MapConnection.get(startMapId, aLong);
            if (mapConnections.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("JavadocReference")
    private ChargePile doSelectChargePile(List<ChargePile> chargePiles, AbstractAmr amr) {
        // 当前坐标
        logger.info("amr [" + amr.getId() + "] select charge pile ,sourceMap = " + amr.getMapId() + ":" + amr.getMapName());
        Long mapId = amr.getMapId();
        Coordinate coordinate = amr.getCoordinate();
        double x = coordinate.getX();
        double y = coordinate.getY();
        // 采用就近原则 根据距离进行排序
        chargePiles.sort((e1, e2) -> {
            Vertex vertex1 = e1.transform();
            Vertex vertex2 = e2.transform();
            double distance1 = (vertex1.getVertexPo().getX() - x) * (vertex1.getVertexPo().getX() - x)
                    + (vertex1.getVertexPo().getY() - y) * (vertex1.getVertexPo().getY() - y);
            double distance2 = (vertex2.getVertexPo().getX() - x) * (vertex2.getVertexPo().getX() - x)
                    + (vertex2.getVertexPo().getY() - y) * (vertex2.getVertexPo().getY() - y);
            // 这里不需要开根号 因为只是比较大小
            return Double.compare(distance1, distance2);
        });
        // 逐个校验到充电点的路径能否规划，规划失败则放弃选择
        for (ChargePile chargePile : chargePiles) {
            // Piles on a map with no connection from the vehicle's map are skipped, and the next
            // nearest is tried.
            if (!mapId.equals(chargePile.getChargePilePo().getMapId())) {
                List<MapConnection> mapConnections = MapConnection.get(mapId, chargePile.getChargePilePo().getMapId());
                if (mapConnections.size() == 0) {
                    logger.warn("amr={} ,doSelectChargePile target map ={} no MapConnection. sourceMap ={}",
                            amr.getId(), chargePile.getChargePilePo().getMapId(), amr.getMapId());
                    continue;
                }
            }
            LoadStatusEnum loadStatus = amr.getLoadStatus();
            boolean isLoadStatus = false;
            // Only an EMPTY load status passes true to the route check; any other status passes
            // false.
            if (LoadStatusEnum.EMPTY == loadStatus) {
                isLoadStatus = true;
            }
            try {
                // The route result is discarded: the call serves only as a check that a path
                // exists. Any exception ends the whole selection with null, and no further piles
                // are tried.
                detoursRouteCalculator.route(
                        amr.getId(), amr.getAreaId(), amr.getMapId(), amr.getCoordinate(),
                        chargePile.getChargePilePo().getMapId(), chargePile.getChargePilePo().getVertexCode(),
                        isLoadStatus);
            } catch (Exception e) {
                logger.error("amr={} ,doSelectChargePile target map ={} target Code={}",
                        amr.getId(), chargePile.getChargePilePo().getMapId(), chargePile.getChargePilePo().getVertexCode());
                logger.error(e.getMessage(), e);
                return null;
            }
            // A pile held by another vehicle fails here and the loop moves on to the next nearest.
            boolean occupy = occupy(chargePile, amr);
            if (occupy) {
                return chargePile;
            }
        }
        // Null when every candidate was skipped or held.
        return null;
    }
}
