/*
 * Single business-level robot error holding one message and one code, with the level defaulting to
 * 1. It never merges with another error: update returns false, and each getter wraps its one value
 * in a new list.
 */
package com.raltafen.rcs.core.fleet;

import com.google.common.collect.Lists;

import java.util.List;

public class BusinessAmrException implements IAmrException{

    private String exception;
    private Long code;
    private int level;

    public BusinessAmrException(String exception,Long code){
        this.exception = exception;
        this.code = code;
        this.level = 1;
    }

    public BusinessAmrException(String exception,Long code, int level){
        this.exception = exception;
        this.code = code;
        this.level = level;
    }

    @Override
    public boolean update(IAmrException amrException) {
        return false;
    }

    @Override
    public List<String> getException() {
        return Lists.newArrayList(exception);
    }

    @Override
    public List<Long> getExceptionCodes(){
        return Lists.newArrayList(code);
    }


    @Override
    public int getLevel() {
        return this.level;
    }
}
