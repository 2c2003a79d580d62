/*
 * Identity that holds only the owning task chain's id, fixed at construction and read through its
 * getter.
 */
package com.raltafen.rcs.core.task;

import com.raltafen.rcs.core.base.Identity;

public class AbstractTaskIdentity implements Identity {

    private final Long taskChainId;

    public AbstractTaskIdentity(Long taskChainId){
        this.taskChainId = taskChainId;
    }

    public Long getTaskChainId() {
        return taskChainId;
    }
}
