/*
 * Spring component that keeps each AMR's AmrChargeConfig in a map keyed by AMR id and grades the
 * battery percentage against that config's three thresholds. On a cache miss it loads the row from
 * the database. If there is none, it caches a default built from CommonAmrChargeConfig, so later
 * calls for that AMR skip the query. save, update, delete and deleteByAmr write through
 * AmrChargeConfig, then refresh or drop the entry only when the write reports success. The map is
 * private, so a row changed directly through AmrChargeConfig leaves the cached entry as it was.
 */
package com.raltafen.rcs.core.charge;

import com.raltafen.rcs.core.base.enums.BatteryLevelEnum;
import com.raltafen.rcs.core.charge.model.AmrChargeConfigPo;
import com.raltafen.rcs.core.fleet.AbstractAmr;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * @description 充电配置管理类
 */
@Component
public class AmrChargeConfigManager {

    @Resource
    private CommonAmrChargeConfig commonAmrChargeConfig;

    /**
     * amr的电量区间
     */
    private final ConcurrentHashMap<Long, AmrChargeConfig> amrChargeConfigMap = new ConcurrentHashMap<Long, AmrChargeConfig>(16);



    /**
     * count the level of amr's battery;
     * the result is the BatteryLevelEnum value at the index of the first level
     * (level1, level2, level3) that the battery is below; if the battery is
     * below none of them, it is the value after the last level.
     *
     * @param amr which amr need check
     * @return BatteryLevelEnum
     */
    public BatteryLevelEnum getBatteryLevel(AbstractAmr amr) {
        int index;
        Long amrId = amr.getLongId();
        AmrChargeConfig amrChargeConfig = amrChargeConfigMap.get(amrId);
        double batteryPercentile = amr.getBatteryPercentile();
        double[] levels;
        if (null == amrChargeConfig) {
            Optional<AmrChargeConfig> op = AmrChargeConfig.get(amrId);
            if (op.isPresent()) {
                //save in cache
                amrChargeConfigMap.putIfAbsent(amrId, op.get());
                levels = op.get().getLevels();
            } else {
                //have no config, so put default to cache
                AmrChargeConfig defaultAmrChargeConfig = getDefaultAmrChargeConfig(amrId);
                amrChargeConfigMap.putIfAbsent(amrId, defaultAmrChargeConfig);
                levels = defaultAmrChargeConfig.getLevels();
            }
        } else {
            levels = amrChargeConfig.getLevels();
        }
        // First threshold the battery is below wins. With levels {20, 50, 80}: a battery of 35
        // stops at index 1, 50 is not below 50 and gives index 2, and 90 runs past all three to
        // index 3. So BatteryLevelEnum needs at least four constants or this throws.
        for (index = 0; index < levels.length; index++) {
            if (batteryPercentile < levels[index]) {
                break;
            }
        }
        return BatteryLevelEnum.values()[index];
    }

    private AmrChargeConfig getDefaultAmrChargeConfig(Long amrId) {
        AmrChargeConfigPo amrChargeConfigPo = new AmrChargeConfigPo();
        amrChargeConfigPo.setAmrId(amrId);
        amrChargeConfigPo.setLevel1(commonAmrChargeConfig.getLevel1());
        amrChargeConfigPo.setLevel2(commonAmrChargeConfig.getLevel2());
        amrChargeConfigPo.setLevel3(commonAmrChargeConfig.getLevel3());
        AmrChargeConfig defaultAmrChargeConfig = new AmrChargeConfig();
        defaultAmrChargeConfig.setAmrChargeConfigPo(amrChargeConfigPo);
        return defaultAmrChargeConfig;
    }

    /**
     * @return 是否删除成功
     */
    public boolean deleteByAmr(Long amrId) {
        boolean result = AmrChargeConfig.deleteByAmr(amrId);
        if (result) {
            // deleteByAmr in AmrChargeConfig always reports true, so the entry is always dropped.
            amrChargeConfigMap.remove(amrId);
        }
        return result;
    }

    /**
     * @param amrChargeConfigPo 要更新的对象
     * @return 是否更新成功
     */
    public boolean update(AmrChargeConfigPo amrChargeConfigPo) {
        AmrChargeConfig amrChargeConfig = new AmrChargeConfig();
        amrChargeConfig.setAmrChargeConfigPo(amrChargeConfigPo);
        boolean update = amrChargeConfig.update();
        if (update) {
            // The row is read back by id, so the cache holds the stored row rather than the object
            // passed in. It is keyed by the AMR id of that stored row.
            Optional<AmrChargeConfig> chargeConfigOptional = AmrChargeConfig.findById(amrChargeConfig.getAmrChargeConfigPo().getId());
            chargeConfigOptional.ifPresent(chargeConfig -> {
                amrChargeConfigMap.put(chargeConfig.getAmrChargeConfigPo().getAmrId(), chargeConfig);
            });
        }
        return update;
    }

    /**
     * @param amrChargeConfig 保存的对象
     * @return 是否保存成功
     */
    public boolean save(AmrChargeConfig amrChargeConfig) {
        boolean save = amrChargeConfig.save();
        if (save) {
            Optional<AmrChargeConfig> chargeConfigOptional = AmrChargeConfig.findById(amrChargeConfig.getAmrChargeConfigPo().getId());
            chargeConfigOptional.ifPresent(chargeConfig -> {
                // Keyed by the AMR id of the passed object, with the value read back by the id it
                // holds after the insert.
                amrChargeConfigMap.put(amrChargeConfig.getAmrChargeConfigPo().getAmrId(), chargeConfig);
            });
        }
        return save;
    }

    /**
     * @param amrChargeConfig 删除的对象
     * @return 是否删除成功
     */
    public boolean delete(AmrChargeConfig amrChargeConfig) {
        // The row is reloaded first, so delete uses the stored uuid and the stored AMR id. If no
        // row has that id, the result is false and the cache is left alone.
        Optional<AmrChargeConfig> chargeConfigOptional = AmrChargeConfig.findById(amrChargeConfig.getAmrChargeConfigPo().getId());
        if (chargeConfigOptional.isPresent()) {
            boolean delete = chargeConfigOptional.get().delete();
            if (delete) {
                amrChargeConfigMap.remove(chargeConfigOptional.get().getAmrChargeConfigPo().getAmrId());
                return true;
            }
        }
        return false;
    }

}
