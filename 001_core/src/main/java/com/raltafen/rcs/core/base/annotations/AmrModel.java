/*
 * Runtime annotation on types that carries an AMR model name, readable by reflection.
 */
package com.raltafen.rcs.core.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于描述AMR型号，不能重名
 *
 */
@Target(value = ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AmrModel {

    String name() default "";

}
