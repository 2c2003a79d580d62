/*
 * Method annotation kept at runtime, so reflection can read its single required int element,
 * cellVal.
 */
package com.raltafen.rcs.core.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JxlsPropertyParser {

    int cellVal();

}
