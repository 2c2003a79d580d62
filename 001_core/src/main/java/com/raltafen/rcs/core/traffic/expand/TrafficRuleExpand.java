/*
 * Collects every AfterTrafficExpand bean once the context is set up, and on each request joins
 * them into a new chain from AfterTrafficExpand.chain().
 */
package com.raltafen.rcs.core.traffic.expand;

import com.raltafen.rcs.core.utils.SpringContextUtil;

import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * 扩展交通管理规则
 *
 */
@Component
public class TrafficRuleExpand
        implements InitializingBean {
    private static final Logger logger = LoggerFactory.getLogger(TrafficRuleExpand.class);

    /**
     * A HashSet keeps each plugin once, but its iteration order decides the order plugins run in
     * the chain.
     */
    private HashSet<AfterTrafficExpand> afterTrafficExpands = new HashSet<>();

    public AfterTrafficExpand getAfterTrafficExpand() {

        AfterTrafficExpand chain = AfterTrafficExpand.chain();
        try {
            for (AfterTrafficExpand afterTrafficExpand : afterTrafficExpands) {
                if (afterTrafficExpand != null) {
                    chain.join(afterTrafficExpand);
                }
            }
        } catch (Exception e) {
            logger.error("getAfterTrafficExpands happen error", e);
        }
        return chain;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        // Runs after injection, so the set is filled before any chain is requested.
        final List<AfterTrafficExpand> expands = SpringContextUtil.getBeans(AfterTrafficExpand.class);

        afterTrafficExpands.addAll(expands);
    }
}
