/*
 * Result of ThirdPartTrafficCache.shouldRelease; both flags start false. Point-only release means
 * the AMR still locks other points of the zone. Both flags set means this was its last locked zone
 * point.
 */
package com.raltafen.rcs.core.traffic.third;

public class ThirdTrafficReleaseObj {
    private boolean shouldReleasePoint;
    private boolean shouldReleaseThirdTraffic;

    public boolean isShouldReleasePoint() {
        return shouldReleasePoint;
    }

    public void setShouldReleasePoint(boolean shouldReleasePoint) {
        this.shouldReleasePoint = shouldReleasePoint;
    }

    public boolean isShouldReleaseThirdTraffic() {
        return shouldReleaseThirdTraffic;
    }

    public void setShouldReleaseThirdTraffic(boolean shouldReleaseThirdTraffic) {
        this.shouldReleaseThirdTraffic = shouldReleaseThirdTraffic;
    }
}
