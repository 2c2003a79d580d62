package com.raltafen.rcs.core.amrHandle;

import com.raltafen.rcs.core.fleet.AbstractAmr;

import javax.validation.constraints.NotNull;

public interface AmrExceptionHandle extends RcsExceptionHandle {
    boolean amrReTryHandle(AbstractAmr abstractAmr);


    boolean amrSmallSkipHandle(AbstractAmr abstractAmr);


    boolean amrBigSkipHandle(AbstractAmr abstractAmr);


    boolean amrClearExceptionHandle(AbstractAmr abstractAmr);

    /**
     * Matches when the object is an instance of one of the given classes. With no classes given,
     * this returns false.
     */
    default boolean checkClass(@NotNull Object object, Class<?>... classes) {
        for (Class<?> aClass : classes) {
            if (aClass.isAssignableFrom(object.getClass())) {
                return true;
            }
        }
        return false;
    }
}
