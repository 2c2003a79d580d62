/*
 * Turns an error raised inside the RCS into AMR exception state made of codes, messages and a
 * level, and lets a newer report replace that state. Equality and hashing use the messages and the
 * level but not the codes, so update treats a report that differs only in its codes as no change.
 */
package com.raltafen.rcs.core.fleet;

import com.google.common.collect.Lists;
import com.raltafen.rcs.core.base.exceptions.AmrExecuteTaskException;
import com.raltafen.rcs.core.base.exceptions.AmrRegisterException;
import com.raltafen.rcs.core.base.exceptions.RCSCoreException;
import com.raltafen.rcs.core.base.exceptions.RouteCalculateException;
import com.raltafen.rcs.core.base.exceptions.TaskSplitException;

import java.util.List;
import java.util.Objects;

public class RcsAmrException implements IAmrException{

    private List<Long> exceptionCodes;
    //rcs 异常信息
    private List<String> exceptions;
    //异常级别 0:正常   >0:异常
    private int level;

    /**
     * Set when a code was recorded. After the RCSCoreException constructor it is false only for
     * types outside the four that are checked, and for those types exceptionCodes stays null.
     */
    boolean result = false;
    /**
     * Each of the four subtype checks stores that exception's single code and its name, e.g. a
     * RouteCalculateException gives a one-element code list and a one-element name list; the level
     * is stored exactly as passed.
     */
    public RcsAmrException(RCSCoreException ex, int level) {
        if (ex instanceof AmrExecuteTaskException) {
            this.exceptionCodes = Lists.newArrayList(((AmrExecuteTaskException)ex).getCode());
            this.exceptions = Lists.newArrayList(ex.getName());
            this.result = true;
        }
        if (ex instanceof AmrRegisterException) {
            this.exceptionCodes = Lists.newArrayList(((AmrRegisterException)ex).getCode());
            this.exceptions = Lists.newArrayList(ex.getName());
            this.result = true;
        }
        if (ex instanceof RouteCalculateException) {
            this.exceptionCodes = Lists.newArrayList(((RouteCalculateException)ex).getCode());
            this.exceptions = Lists.newArrayList(ex.getName());
            this.result = true;
        }
        if (ex instanceof TaskSplitException) {
            this.exceptionCodes = Lists.newArrayList(((TaskSplitException)ex).getCode());
            this.exceptions = Lists.newArrayList(ex.getName());
            this.result = true;
        }
        if (!this.result) {
            this.exceptions = Lists.newArrayList(ex.getName());
        }
        this.level = level;
    }

    /**
     * Any other exception gets the fixed code 10010 and a message made of its simple class name
     * joined directly to its message. For example, an IllegalStateException with message "boom"
     * gives "IllegalStateExceptionboom", and with a null message it gives
     * "IllegalStateExceptionnull".
     */
    public RcsAmrException(Exception ex, int level) {
        this.exceptionCodes = Lists.newArrayList(10010L);
        this.exceptions = Lists.newArrayList(ex.getClass().getSimpleName()+ex.getMessage());
        this.level = level;
        this.result = true;
    }


    /**
     * Returns false and changes nothing when the argument is equal. Otherwise it takes the
     * argument's lists by reference and its level, then returns true. Because equals requires the
     * same class, a RobotAmrException argument always counts as a change.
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
    public List<Long> getExceptionCodes() {
        return exceptionCodes;
    }

    @Override
    public List<String> getException() {
        return this.exceptions;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RcsAmrException that = (RcsAmrException) o;
        return level == that.level && Objects.equals(exceptions, that.exceptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(exceptions, level);
    }

    @Override
    public String toString() {
        return "RcsAmrException{" +
                "exceptionCodes=" + exceptionCodes +
                ", exceptions=" + exceptions +
                ", level=" + level +
                '}';
    }
}
