/*
 * Runtime annotation for types that names a mapper, with an optional field name and day and count
 * settings that default to -1.
 */
package com.raltafen.rcs.core.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoClear {

    /**
     * Required because it has no default, so every use must supply it.
     */
    String mapperName();

    String biginDataField() default "";

    /**
     * {@link #biginDataField()} null才生效
     */
    int daysAgo() default -1;

    /**
     * {@link #biginDataField()} null才生效
     * 注意优先级
     */
    int manySaved() default -1;

}
