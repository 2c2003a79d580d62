/*
 * Runtime marker for method parameters; it has no members, so only its presence matters.
 */
package com.raltafen.rcs.core.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestAmr {

}
