/*
 * Pairs a list of strings named cycle with one Pair of a string and a VertexPo named avoidAmr. The
 * no-argument constructor leaves both null, and the two-argument one stores the given references
 * as they are.
 */
package com.raltafen.rcs.core.traffic.model;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.graph.model.VertexPo;

import java.util.List;

/**
 * 将死锁环剪散
 */
public class DeadLockCycle {
    private Pair<String,VertexPo> avoidAmr;
    private List<String> cycle;

    public DeadLockCycle(){
    }
    public DeadLockCycle(Pair<String,VertexPo> avoidAmr,List<String> cycle){
        this.avoidAmr = avoidAmr;
        this.cycle = cycle;
    }

    public Pair<String, VertexPo> getAvoidAmr() {
        return avoidAmr;
    }

    public void setAvoidAmr(Pair<String, VertexPo> avoidAmr) {
        this.avoidAmr = avoidAmr;
    }

    public List<String> getCycle() {
        return cycle;
    }

    public void setCycle(List<String> cycle) {
        this.cycle = cycle;
    }
}
