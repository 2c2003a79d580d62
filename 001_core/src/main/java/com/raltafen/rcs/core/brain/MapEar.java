/*
 * Spring component registered to receive TopologyMap events through the interceptable listener
 * interface, with RCSBrain injected for use by the handler.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.event.InterceptCapableListener;
import com.raltafen.rcs.core.event.RCSEvent;
import com.raltafen.rcs.core.graph.TopologyMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class MapEar implements InterceptCapableListener<TopologyMap> {

    @Resource
    private RCSBrain rcsBrain;

    @Override
    public void listener(RCSEvent<TopologyMap> rcsEvent) {
    }
}
