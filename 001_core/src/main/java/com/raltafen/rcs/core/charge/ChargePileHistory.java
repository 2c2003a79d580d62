/*
 * Keeps one history record per pile occupancy. A record opens when a vehicle occupies a pile, may
 * later get its task chain id, and closes with an end time and minutes used when the pile is
 * released. Open records are those with a null end_time. addChargePileOccupiedHistory refuses to
 * open a second one for a pile, so each pile has at most one open record created here. Static
 * entry points create blank instances only to reach the injected mapper. The @AutoClear annotation
 * names this mapper, the start_time column and 360 days.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.dba.filter.FilterExample;
import com.raltafen.rcs.core.base.AutoInjectDomain;
import com.raltafen.rcs.core.base.annotations.AutoClear;
import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.charge.mapper.ChargePileHistoryMapper;
import com.raltafen.rcs.core.charge.model.ChargePileHistoryPo;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Charge pile history.
 */
@AutoClear(mapperName = "chargePileHistoryMapper",biginDataField = "start_time",daysAgo = 360)
public class ChargePileHistory extends AutoInjectDomain {
    public static final Logger logger = LoggerFactory.getLogger(ChargePileHistory.class);
    private ChargePileHistoryPo chargePileHistoryPo;
    @DomainInject
    private ChargePileHistoryMapper chargePileHistoryMapper;
    /**
     * An open record shows zero minutes until it is closed.
     */
    private static final Integer INIT_CHARGE_USE_TIME = 0;

    /**
     * Instantiates a new Charge pile history.
     */
    public ChargePileHistory() {
    }

    /**
     * Instantiates a new Charge pile history.
     *
     * @param chargePileHistoryPo the charge pile history po
     */
    public ChargePileHistory(ChargePileHistoryPo chargePileHistoryPo) {
        this.chargePileHistoryPo = chargePileHistoryPo;
    }


    /**
     * Add charge pile occupied history.
     * 创建充电桩被占用历史记录
     *
     * @param chargePileId the charge pile id
     * @param amrId        the amr id
     */
    public static void addChargePileOccupiedHistory(Long chargePileId, Long amrId) {
        // Null ids make this a silent no-op.
        if (null == chargePileId || null == amrId) {
            return;
        }
        ChargePileHistory chargePileHistory = new ChargePileHistory();
        // ChargePileManager.occupy also succeeds when a vehicle re-occupies its own pile. This
        // check stops that second call from opening a duplicate record; it only logs a warning.
        if (!chargePileHistory.checkChargePileHistory(chargePileId)) {
            logger.warn("this chargePile [{}] still have unfinished occupied history", chargePileId);
            return;
        }
        ChargePileHistoryPo historyRecord = new ChargePileHistoryPo();
        historyRecord.setChargePileId(chargePileId);
        historyRecord.setAmrId(amrId);
        // The start time comes from this process's clock, and the close time in the update does
        // too.
        historyRecord.setStartTime(new Date());
        historyRecord.setUseTime(INIT_CHARGE_USE_TIME);
        chargePileHistory.chargePileHistoryMapper.insertSelective(historyRecord);
    }

    /**
     * Update charge pile occupied history.
     * 更新充电桩被占用历史记录
     *
     * @param chargePileId the charge pile id
     * @param amrId        the amr id
     * @param taskChainId  the task chain id
     */
    public static void updateChargePileOccupiedHistory(Long chargePileId, Long amrId, @Nullable Long taskChainId) {
        logger.info("start update chargePile history with chargePileId:[{}],amrId[{}],taskChainId[{}]", chargePileId, amrId, taskChainId);
        ChargePileHistory chargePileHistory = new ChargePileHistory();
        // Matches the open record by both pile and vehicle and uses the first one found. A release
        // passing a different holder id finds nothing and only logs.
        Optional<ChargePileHistory> historyRecord = chargePileHistory.getUnFinishedHistoryRecord(chargePileId, amrId).stream().findFirst();
        if (!historyRecord.isPresent()) {
            logger.warn("can not found any unfinished record by chargePileId [{}] and amrId [{}]",chargePileId,amrId);
            return;
        }
        ChargePileHistory history = historyRecord.get();
        logger.info("chargePile history detail is [{}]", history.getChargePileHistoryPo());
        // A non-null chain id is attached and the record stays open. Null means release:
        // ChargePileManager.release passes null, which closes the record.
        if (null != taskChainId) {
            logger.info("config taskChainId [{}] for chargePileHistory", taskChainId);
            history.chargePileHistoryPo.setTaskChainId(taskChainId);
        } else {
            logger.info("chargePile release and end this record");
            history.chargePileHistoryPo.setEndTime(new Date());
            // Must follow setEndTime, because calculateUseTime reads the end time just set.
            history.chargePileHistoryPo.setUseTime(calculateUseTime(history));
        }
        // The selective update writes only the fields set on the loaded record.
        history.chargePileHistoryMapper.updateByPrimaryKeySelective(history.chargePileHistoryPo);
    }

    /**
     * 检查此充电桩是否有未完成被占用历史记录
     *
     * @param chargePileId the charge pile id
     * @return boolean boolean
     */
    private boolean checkChargePileHistory(Long chargePileId) {
        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria = filterExample.createCriteria();
        criteria.andFieldEqualTo("charge_pile_id", chargePileId);
        criteria.andFieldIsNull("end_time");
        ChargePileHistory chargePileHistory = new ChargePileHistory();
        long count = chargePileHistory.chargePileHistoryMapper.countByExample(filterExample);
        // True means the pile has no open record, so a new one may be created.
        return count == 0L;
    }

    /**
     * 获取未完成充电桩被占用历史记录
     *
     * @param chargePileId the charge pile id
     * @param amrId        the amr id
     * @return list list
     */
    private List<ChargePileHistory> getUnFinishedHistoryRecord(Long chargePileId, Long amrId) {
        FilterExample filterExample = new FilterExample();
        FilterExample.Criteria criteria = filterExample.createCriteria();
        criteria.andFieldEqualTo("charge_pile_id", chargePileId);
        criteria.andFieldEqualTo("amr_id", amrId);
        criteria.andFieldIsNull("end_time");
        ChargePileHistory chargePileHistory = new ChargePileHistory();
        List<ChargePileHistoryPo> chargePileHistoryPos = chargePileHistory.chargePileHistoryMapper.selectByExample(filterExample);
        // Null rows are dropped before wrapping, so the stream's findFirst never sees a null.
        return chargePileHistoryPos.stream().filter(Objects::nonNull).map(ChargePileHistory::new).collect(Collectors.toList());
    }

    /**
     * 计算充电耗时
     *
     * @param chargePileHistory the charge pile history
     * @return integer integer
     */
    private static Integer calculateUseTime(ChargePileHistory chargePileHistory) {
        ChargePileHistoryPo chargePileHistoryPo = chargePileHistory.chargePileHistoryPo;
        // Truncates to whole minutes: 150,000 ms gives 2, and anything under 60,000 ms gives 0.
        long diff = chargePileHistoryPo.getEndTime().getTime() - chargePileHistoryPo.getStartTime().getTime();
        return (int) TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    /**
     * Gets charge pile history po.
     *
     * @return the charge pile history po
     */
    public ChargePileHistoryPo getChargePileHistoryPo() {
        return chargePileHistoryPo;
    }
}
