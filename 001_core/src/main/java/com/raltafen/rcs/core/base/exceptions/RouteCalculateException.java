/*
 * Route-calculation failure: a checked core exception whose getCode always returns the fixed code
 * 30.
 */
package com.raltafen.rcs.core.base.exceptions;

/**
 * @description: 路线计算异常
 */
public class RouteCalculateException extends RCSCoreException {

    private static final Long code = 30L;

    public RouteCalculateException(String message) {
        super(message);
    }

    public Long getCode() {
        return code;
    }
}
