/*
 * Gives each AMR an executor keyed by its id. The executor is created on the first bind for that
 * id and reused for later binds; an AMR that already holds an executor is left unchanged.
 */
package com.raltafen.rcs.core.fleet.executor;

import com.raltafen.rcs.core.fleet.AbstractAmr;

import java.util.concurrent.ConcurrentHashMap;

public class AmrExecutorGroup {
    private ConcurrentHashMap<String,AmrExecutor> executors = new ConcurrentHashMap<>();
    private int idx;
    public void bind(AbstractAmr amr){
        if( amr.getAmrExecutor() == null){
            if( !executors.containsKey(amr.getId()) ){
                executors.put(amr.getId(),new AmrExecutor());
            }
            amr.bindAmrExecutor(executors.get(amr.getId()));
        }
    }
}
