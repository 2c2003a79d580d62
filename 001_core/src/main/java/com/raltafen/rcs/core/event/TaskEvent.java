/*
 * Base for task events: the AbstractTaskIdentity passed in is the source, so a listener typed on
 * that identity receives every task event.
 */
package com.raltafen.rcs.core.event;

import com.raltafen.rcs.core.task.AbstractTaskIdentity;

public class TaskEvent extends WithTime implements RCSEvent<AbstractTaskIdentity> {

    private final AbstractTaskIdentity identity;

    public TaskEvent(AbstractTaskIdentity identity) {
        this.identity = identity;
    }

    @Override
    public AbstractTaskIdentity getSource() {
        return identity;
    }
}
