/*
 * AMR event that records a change of position. It holds the coordinate from before the change and
 * the one after, both fixed at construction, together with the AMR identity and the creation time.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.fleet.AmrIdentity;
import com.raltafen.rcs.core.fleet.Coordinate;

public class CoordinateChangedEvent extends AmrEvent {

    private final Coordinate originalCoordinate;

    private final Coordinate currentCoordinate;

    public CoordinateChangedEvent(AmrIdentity amrIdentity, Coordinate originalCoordinate, Coordinate currentCoordinate) {
        super(amrIdentity);
        this.originalCoordinate = originalCoordinate;
        this.currentCoordinate = currentCoordinate;
    }

    public Coordinate getOriginalCoordinate() {
        return originalCoordinate;
    }

    public Coordinate getCurrentCoordinate() {
        return currentCoordinate;
    }
}
