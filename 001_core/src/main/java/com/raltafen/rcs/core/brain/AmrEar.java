/*
 * Routes AMR events to the dispatch brain and the charge brain by event type. An AMR that turns
 * idle or sends a rest event is dispatched. A power change triggers a charge check and clears the
 * AMR's full-charge entry. A coordinate change triggers traffic handling and releases the AMR's
 * charge hold. Exceptions above level 0 free the AMR's other locked points. Task-execution events
 * are matched but do nothing.
 */
package com.raltafen.rcs.core.brain;

import com.raltafen.rcs.core.charge.ChargeBrain;
import com.raltafen.rcs.core.event.AmrExceptionEvent;
import com.raltafen.rcs.core.event.AmrExecuteTaskEvent;
import com.raltafen.rcs.core.event.AmrRestEvent;
import com.raltafen.rcs.core.event.CoordinateChangedEvent;
import com.raltafen.rcs.core.event.InterceptCapableListener;
import com.raltafen.rcs.core.event.PowerChangedEvent;
import com.raltafen.rcs.core.event.RCSEvent;
import com.raltafen.rcs.core.event.StateChangeEvent;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.AmrIdentity;
import com.raltafen.rcs.core.fleet.IAmrException;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class AmrEar implements InterceptCapableListener<AmrIdentity> {
    @Resource
    private RCSBrain rcsBrain;

    @Resource
    private ChargeBrain chargeBrain;

    @Override
    public int intercept(RCSEvent<AmrIdentity> event) {
        // Returns 0 for every event, whatever its type.
        return 0;
    }

    @Override
    public void listener(RCSEvent<AmrIdentity> rcsEvent) {
        if (rcsEvent instanceof StateChangeEvent) {
            StateChangeEvent event = (StateChangeEvent) rcsEvent;
            AmrIdentity source = event.getSource();
            int current = event.getCurrent();
            // 状态 1 为空闲
            if (current == AbstractAmr.ST_IDLE) {
                // An AMR entering the idle state is offered new work at once, without waiting for
                // the periodic full dispatch.
                this.rcsBrain.dispatch(source);
            }
        } else if (rcsEvent instanceof PowerChangedEvent) {
            PowerChangedEvent event = (PowerChangedEvent) rcsEvent;
            // Both calls key on the same AMR: the brain weighs charging by its new power, and the
            // charge brain drops the full-charge entry for its id.
            this.rcsBrain.noticeCharge(event.getSource());
            this.chargeBrain.clearFullCharge(event.getSource().getAmrId());

        } else if (rcsEvent instanceof CoordinateChangedEvent) {
            CoordinateChangedEvent event = (CoordinateChangedEvent) rcsEvent;
            // Movement can change which points the AMR blocks, so traffic handling runs first,
            // then the charge brain releases what it held for this AMR id.
            this.rcsBrain.noticeTraffic(event.getSource());
            this.chargeBrain.release(event.getSource().getAmrId());
        } else if (rcsEvent instanceof AmrExecuteTaskEvent) {
        } else if (rcsEvent instanceof AmrExceptionEvent) {
            AmrExceptionEvent event = (AmrExceptionEvent) rcsEvent;
            IAmrException amrException = event.getAmrException();
            // Level 0 exceptions leave the locks alone; a heartbeat timeout built with a message
            // and code has level 1, so it frees the points.
            if (amrException.getLevel() > 0) {
                this.rcsBrain.releaseOtherLockedPoints(event.getSource());
            }
        } else if (rcsEvent instanceof AmrRestEvent) {
            AmrRestEvent event = (AmrRestEvent) rcsEvent;
            AmrIdentity source = event.getSource();
            // 发起任务分派
            this.rcsBrain.dispatch(source);
        }
    }
}
