package com.raltafen.rcs.core.task;

/**
 * provide ability that can has parent
 */
public interface Nestable<T> {

    /**
     * get parent
     */
    public T getParent();
}
