/*
 * Keeps an in-memory registry of AMRs keyed by id, filled by register from database records and
 * read by the lookup methods. register loads the AMR record and its type record, builds an
 * instance for the type's model or for the DEFAULT model, configures and wraps it, binds it to the
 * shared executor group, then caches it. onLineCheck validates a connecting AMR's MAC address and
 * map name against its record and area. unRegister broadcasts an offline event and drops the entry
 * only on request.
 */
package com.raltafen.rcs.core.fleet;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.rcs.core.base.OrdinaryConstant;
import com.raltafen.rcs.core.base.exceptions.AmrRegisterException;
import com.raltafen.rcs.core.event.AmrOfflineEvent;
import com.raltafen.rcs.core.event.Broadcaster;
import com.raltafen.rcs.core.fleet.executor.AmrExecutorGroup;
import com.raltafen.rcs.core.fleet.mapper.AmrMapper;
import com.raltafen.rcs.core.fleet.mapper.AmrTypeMapper;
import com.raltafen.rcs.core.fleet.model.AmrPo;
import com.raltafen.rcs.core.fleet.model.AmrTypePo;
import com.raltafen.rcs.core.graph.Area;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.rest.AmrRestForcedArea;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FleetManager {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Created once when the class loads and shared by every FleetManager instance; register binds
     * each new AMR to it.
     */
    private final static AmrExecutorGroup amrExecutorGroup;

    static {
        amrExecutorGroup = new AmrExecutorGroup();
    }

    @Resource
    private AmrMapper amrMapper;
    @Resource
    private AmrTypeMapper amrTypeMapper;
    @Resource
    private Broadcaster broadcaster;
    /**
     * Registered AMRs keyed by the id string passed to register; 64 is only an initial capacity.
     */
    private ConcurrentHashMap<String, AbstractAmr> amrs = new ConcurrentHashMap<>(64);
    ConcurrentHashMap<String, AmrCondition> conditionCache = new ConcurrentHashMap<>(64);;
/**
 * Synchronized so the lookup, build and put happen as one step across concurrent registrations. An
 * id that is already cached is returned without rereading the database, so changes to its record
 * are only picked up after unRegister with removeAmr true drops the entry.
 */
public synchronized AbstractAmr register(String amrId) {
    logger.info("register vehicle [" + amrId + "]");
    AbstractAmr amr = amrs.get(amrId);
    if(amr == null) {
        // load from db
        AmrPo amrPo = amrMapper.selectByPrimaryKey(Long.parseLong(amrId));
        AmrTypePo amrTypePo = amrTypeMapper.selectByPrimaryKey(amrPo.getType());
        // fall back to the default model when no type is configured
        if (amrTypePo != null) {
            amr = AmrFactory.getAmrByMode(amrTypePo.getModel());
        } else {
            amr = AmrFactory.getAmrByMode("DEFAULT");
        }
        amr.setId(amrId);
        amr.setName(amrPo.getName());
        amr.setAreaId(amrPo.getAreaId());
        // When the AMR's area has forced rest enabled, oneKeyBack is called on the new instance
        // before the remaining settings are applied.
        if (AmrRestForcedArea.isEnableByArea(amrPo.getAreaId())) {
            amr.oneKeyBack();
        }
        parseAmrTaskChainTypeConfig(amr);
        amr.setEnbale(amrPo.getEnable());
        amr.setGroupId(amrPo.getGroupId());
        amr.setDefaultLockPointSize(4);
        // The wrapper, not the raw instance, is what gets bound and cached, so callers of register
        // and of the getters receive the wrapped object.
        amr = new AmrWrapper(amr).wrap();
        amrExecutorGroup.bind(amr);
        amrs.put(amrId, amr);
    }
    return amrs.get(amrId);
}

    /**
     * Parses the stored JSON text as an integer list, e.g. "[1,2]" gives [1, 2]. Any exception,
     * including malformed JSON, is only logged, so registration continues and the task chain type
     * info is left as it was.
     */
    private void parseAmrTaskChainTypeConfig(AbstractAmr amr) {
        try {
            AmrTaskChainTypeConfig amrTaskChainTypeConfig =
                    AmrTaskChainTypeConfig.findByAmrId(amr.getId());
            if(null != amrTaskChainTypeConfig.getAmrTaskChainTypeConfigPo()){
                amr.setTaskChainTypeInfo(
                        JSONObject.parseArray(amrTaskChainTypeConfig
                                .getAmrTaskChainTypeConfigPo().getTaskChainTypeInfo(), Integer.class));
            }
        } catch (Exception e) {
            logger.warn("amr id [" + amr.getId() + "]  parse taskChainTypeConfig failed!");
        }
    }

    /**
     * The MAC check runs first, and the first failed check throws, so a MAC mismatch means the map
     * name is never checked.
     */
    public void onLineCheck(String amrId, String macAddress, String mapName) throws AmrRegisterException {
        checkMacAddress(amrId, macAddress);
        checkMapNameExist(amrId, mapName);
    }

    /**
     * Fails when the id has no record, or when either address is non-empty and the two differ; the
     * comparison is case-sensitive. Two null addresses pass, but a stored "A1" against a reported
     * null fails.
     */
    private void checkMacAddress(String amrId, String macAddress) throws AmrRegisterException {
        AmrPo amrPo = amrMapper.selectByPrimaryKey(Long.parseLong(amrId));

        if (amrPo == null) {
            throw new AmrRegisterException("amr id [" + amrId + "] not found !");
        }
        if ((StringUtils.isNotEmpty(macAddress) || StringUtils.isNotEmpty(amrPo.getMacAddress()))
                && !StringUtils.equals(amrPo.getMacAddress(), macAddress)) {
            throw new AmrRegisterException("amr [" + amrId + "] mac address check error !");
        }
    }

    /**
     * 判断扫描地图名是否存在与机器人所属的区域
     */
    private void checkMapNameExist(String robotId, String mapName) throws AmrRegisterException {
        if (!StringUtils.isNotEmpty(mapName)) {
            throw new AmrRegisterException("amr [" + robotId + "] map name check error , map is null!");
        }

        AmrPo amrPo = amrMapper.selectByPrimaryKey(Long.parseLong(robotId));
        Area area = Area.get(amrPo.getAreaId());
        List<TopologyMapPo> topologyMapPos = area.getTopologyMapPos();
        if (topologyMapPos == null) {
            throw new AmrRegisterException("amr [" + robotId + "] area not found !");
        }

        // Map names must match exactly; a name that belongs to another area is rejected.
        List<String> mapList = topologyMapPos.stream().map(TopologyMapPo::getName).collect(Collectors.toList());
        if (!mapList.contains(mapName)) {
            throw new AmrRegisterException("amr [" + robotId + "] map name check error , area ["
                    + area.getAreaPo().getName() + "] not match map [" + mapName + "]!");
        }
    }

    /**
     * An unknown id returns silently with no event. The event carries removeAmr; with false the
     * entry stays cached, and a later register returns the same object.
     */
    public void unRegister(String amrId, boolean removeAmr) {
        logger.info("amr [" + amrId + "] unRegister...");
        AbstractAmr amr = amrs.get(amrId);
        if(null==amr){
            return;
        }
        // Broadcast happens before removal, so the entry is still in the registry when the event
        // is sent.
        this.broadcaster.broadcast(new AmrOfflineEvent(amr.createIdentity(), removeAmr));
        if (removeAmr) {
            amrs.remove(amrId);
        }
    }

    public AbstractAmr getAmr(String amrId) {
        return amrs.get(amrId);
    }

    /**
     * Linear scan; with duplicate names, the first entry in the map's unspecified iteration order
     * wins. Returns null when nothing matches.
     */
    public AbstractAmr getAmrByName(String amrName) {
        for (AbstractAmr value : amrs.values()) {
            if (value.getName().equals(amrName)) {
                return value;
            }
        }
        return null;
    }

    /**
     * areaId must not be null, because equals is called on it.
     */
    public List<AbstractAmr> getAmrList(Long areaId) {

        List<AbstractAmr> amrList = amrs.values().stream().filter(e -> areaId.equals(e.getAreaId()))
                .collect(Collectors.toList());
        return amrList;
    }

    public List<AbstractAmr> getEffectiveAmrList(Long areaId) {
        List<AbstractAmr> collect = amrs.values().stream()
                .filter(e -> areaId.equals(e.getAreaId())
                        && (e.dispatchable() || e.preDispatchable()))
                .collect(Collectors.toList());
        return collect;
    }

    public List<AbstractAmr> getAmrInWaiting() {
        List<AbstractAmr> amrList = amrs.values().stream().filter(amr -> amr.isInWaiting())
                .collect(Collectors.toList());
        return amrList;
    }

    /**
     * Returns a new list copied from every cached entry, so callers can change it without
     * affecting the registry.
     */
    public List<AbstractAmr> getOnlineAmr() {
        return new ArrayList<>(amrs.values());
    }

    public AbstractAmr getAbstractAmrByConnectionId(String connectionId) {
        for (AbstractAmr value : amrs.values()) {
            if (connectionId.equals(value.getConnectionId())) {
                return value;
            }
        }
        return null;
    }

    /**
     * Any level other than 0 counts as an exception state.
     */
    public List<AbstractAmr> getExceptionAmrs() {
        return amrs.values().stream().filter(e -> e.getAmrException().getLevel() != 0).collect(Collectors.toList());
    }

    // amrs at level 0 whose exception codes contain the undervoltage code
    public List<AbstractAmr> getUnderVoltageExceptionAmrList() {
        return amrs.values().stream().filter(e -> e.getAmrException() != null && e.getAmrException().getLevel() == 0
                && e.getAmrException().getExceptionCodes().contains(OrdinaryConstant.UNDERVOLTAGE_EXCEPTION_CODE))
                .collect(Collectors.toList());
    }
    // returns the amr with this id if it reports the undervoltage code, otherwise null
    public AbstractAmr getUnderVoltageExceptionAmrByAmrId(String amrId) {
        AbstractAmr abstractAmr = amrs.get(amrId);
        if (abstractAmr != null) {
            List<Long> exceptionCodes = abstractAmr.getAmrException().getExceptionCodes();
            if (exceptionCodes.contains(OrdinaryConstant.UNDERVOLTAGE_EXCEPTION_CODE)) {
                return abstractAmr;
            }
        }
        return null;
    }
}
