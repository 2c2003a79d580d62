/*
 * Indexes every IThirdTraffic bean by its getKey value once injection is done, so callers can
 * select an implementation by key string.
 */
package com.raltafen.rcs.core.traffic.third;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ThirdTrafficFinder implements InitializingBean {
    @Autowired
    List<IThirdTraffic> thirdTrafficList;
    private Map<String, IThirdTraffic> thirdTrafficCache = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        // If two beans share a key, the later one in the list replaces the earlier.
        for (IThirdTraffic iThirdTraffic : thirdTrafficList) {
            thirdTrafficCache.put(iThirdTraffic.getKey(), iThirdTraffic);
        }
    }

    /**
     * Unknown keys, including any asked for before the index is built, give null.
     */
    public IThirdTraffic getThirdTraffic(String key) {
        if (thirdTrafficCache.containsKey(key)) {
            return thirdTrafficCache.get(key);
        }
        return null;
    }
}
