/*
 * Holds exception state reported by the robot itself, made of the given code and message lists
 * plus a level, which update can replace. The lists are kept by reference, so later changes by
 * whoever built them show through the getters.
 */
package com.raltafen.rcs.core.fleet;

import java.util.List;
import java.util.Objects;

public class RobotAmrException implements IAmrException{

    public static final String EMERGENCY_STOP= "急停拍下";

    private List<String> exceptions;
    private List<Long> exceptionCodes;
    private int level;

    public RobotAmrException(List<Long> exceptionCodes, List<String> amrException, int level) {
        this.exceptionCodes = exceptionCodes;
        this.exceptions = amrException;
        this.level = level;
    }


    @Override
    public List<Long> getExceptionCodes() {
        return exceptionCodes;
    }

    /**
     * Equality ignores the codes and requires the same class. An RcsAmrException argument
     * therefore always replaces the state and returns true, while an equal report that carries new
     * codes is dropped.
     */
    @Override
    public boolean update(IAmrException amrException) {
        if (amrException.equals(this)) {
            return false;
        }
        this.exceptions = amrException.getException();
        this.exceptionCodes = amrException.getExceptionCodes();
        this.level = amrException.getLevel();
        return true;
    }

    @Override
    public List<String> getException() {
        return this.exceptions;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RobotAmrException that = (RobotAmrException) o;
        return level == that.level && Objects.equals(exceptions, that.exceptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(exceptions, level);
    }

    @Override
    public String toString() {
        return "RobotAmrException{" +
                "exceptions=" + exceptions +
                ", exceptionCodes=" + exceptionCodes +
                ", level=" + level +
                '}';
    }
}
