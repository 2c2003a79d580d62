/*
 * Single-entry AMR exception record for a heartbeat timeout that carries one message and one code.
 * The two-argument constructor sets level 1. The no-argument constructor leaves the level at 0 and
 * the message and code null. update never merges another exception and always returns false.
 */
package com.raltafen.rcs.core.base.exceptions;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.fleet.IAmrException;

import java.util.List;

public class AmrHeartBeatTimeOutException implements IAmrException {
    private String exception;

    private Long code;

    private int level;

    public AmrHeartBeatTimeOutException() {

    }

    public AmrHeartBeatTimeOutException(String exception, Long code) {
        this.level = 1;
        this.exception = exception;
        this.code = code;
    }

    @Override
    public boolean update(IAmrException amrException) {
        return false;
    }

    @Override
    public List<String> getException() {
        // Each call builds a new one-element list, so callers may change it without touching this
        // object.
        return Lists.newArrayList(exception);
    }

    @Override
    public List<Long> getExceptionCodes() {
        return Lists.newArrayList(code);
    }

    @Override
    public int getLevel() {
        return level;
    }
}
