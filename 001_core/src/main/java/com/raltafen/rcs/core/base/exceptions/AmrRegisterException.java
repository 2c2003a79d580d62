/*
 * Checked core exception whose getCode always returns the fixed code 20, shared by all instances.
 */
package com.raltafen.rcs.core.base.exceptions;

public class AmrRegisterException extends RCSCoreException {
    private static final Long code = 20L;

    public AmrRegisterException(String msg) {
        super(msg);
    }

    public Long getCode() {
        return code;
    }
}
