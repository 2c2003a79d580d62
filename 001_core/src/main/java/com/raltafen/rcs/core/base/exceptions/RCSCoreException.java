/*
 * Checked base exception whose getName joins the simple class name and message, for example
 * "TaskSplitException:no route".
 */
package com.raltafen.rcs.core.base.exceptions;

public class RCSCoreException extends Exception {
    public RCSCoreException(String msg) {
        super(msg);
    }

    public String getName() {
        return this.getClass().getSimpleName() + ":" + this.getMessage();
    }
}
