/*
 * Checked core exception whose getCode always returns the fixed code 10, shared by all instances.
 */
package com.raltafen.rcs.core.base.exceptions;

public class AmrExecuteTaskException extends RCSCoreException {
    private static final Long code = 10L;

    public AmrExecuteTaskException(String cause) {
        super(cause);
    }

    public Long getCode() {
        return code;
    }
}
