/*
 * Keeps the Spring context passed to this initializer in a static field so that plain code can
 * look up beans; lookups work only after initialize has run.
 */
package com.raltafen.rcs.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

public class SpringContextUtil implements ApplicationContextInitializer<ConfigurableApplicationContext> {
    private static ApplicationContext context;

    public static <T> T getBean(Class <T> clazz){
        assert context != null;
        return context.getBean(clazz);
    }

    public static <T> List<T> getBeans(Class <T> clazz){
        assert context != null;
        // The beans are copied into a new list, so changes to the returned list do not affect the
        // context.
        return new ArrayList<>(context.getBeansOfType(clazz).values());
    }

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        SpringContextUtil.context = applicationContext;
    }
}
