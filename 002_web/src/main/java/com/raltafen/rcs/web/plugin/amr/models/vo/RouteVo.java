/*
 * Holds the vertices of a route still ahead of an AMR and the route's progress rate; OnlineAmrVo
 * fills it only when the running task has a route.
 */
package com.raltafen.rcs.web.plugin.amr.models.vo;

import java.util.List;

public class RouteVo {
    private List<VertexVo> unfinishedVertexes;
    /**
     * Copied as is from the route's progress rate; no range is enforced here.
     */
    private double processRate;

    public List<VertexVo> getUnfinishedVertexes() {
        return unfinishedVertexes;
    }

    public void setUnfinishedVertexes(List<VertexVo> unfinishedVertexes) {
        this.unfinishedVertexes = unfinishedVertexes;
    }

    public double getProcessRate() {
        return processRate;
    }

    public void setProcessRate(double processRate) {
        this.processRate = processRate;
    }
}
