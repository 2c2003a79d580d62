/*
 * Runtime marker for fields; it has no members, so only its presence can carry meaning.
 */
package com.raltafen.rcs.core.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DomainInject {
}
