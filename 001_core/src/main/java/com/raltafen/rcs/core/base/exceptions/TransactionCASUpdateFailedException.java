/*
 * Checked exception carrying only a message; it does not extend RCSCoreException, so it has no
 * getName or code.
 */
package com.raltafen.rcs.core.base.exceptions;

/**
 * 事务异常
 */
public class TransactionCASUpdateFailedException extends Exception{
    public TransactionCASUpdateFailedException(String msg) {
        super(msg);
    }
}
