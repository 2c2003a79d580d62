/*
 * Spring component that injects three shared battery thresholds from properties, defaulting to 20,
 * 50 and 80 when a property is absent.
 */
package com.raltafen.rcs.core.charge;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @description 公共的电量区间，AMR没有自己的充电配置时使用
 */
@Component
public class CommonAmrChargeConfig {

    /**
     * Battery percent thresholds in rising order, as in AmrChargeConfigPo.
     */
    @Value("${amr.charge.level1:20}")
    private Double level1;

    @Value("${amr.charge.level2:50}")
    private Double level2;

    @Value("${amr.charge.level3:80}")
    private Double level3;

    /**
     * The injected values are non-null once the bean is built, because each property has a
     * default.
     */
    public Double getLevel1() {
        return level1;
    }

    public Double getLevel2() {
        return level2;
    }

    public Double getLevel3() {
        return level3;
    }
}
