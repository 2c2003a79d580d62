/*
 * Runtime-retained method marker whose type UserConfigCache reads after the marked method runs, to
 * decide which cached user data to clear.
 */
package com.raltafen.rcs.web.plugin.user.cache;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyncUserConfig {
    /**
     * Has no default, so every use must name a SyncType.
     */
    SyncType type();
}
