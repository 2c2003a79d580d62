package com.raltafen.rcs.core.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于解决异步方法异常吞噬的问题，无论是多线程还是异步CompletableFuture
 *
 */
@Target(value = ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SafeExecute {

    /**
     * 丢弃将不会重新线程交回线程池
     */
    boolean discardable() default false;

}
