/*
 * Checked core exception whose getCode always returns the fixed code 40, shared by all instances.
 */
package com.raltafen.rcs.core.base.exceptions;

public class TaskSplitException extends RCSCoreException {
    private static final Long code = 40L;

    public TaskSplitException(String msg) {
        super(msg);
    }

    public Long getCode() {
        return code;
    }
}
