/*
 * Fills fields marked with DomainInject from the Spring context when a subclass instance is built.
 * It walks from the runtime class up to, but not including, this class. Beans are looked up by
 * field type and kept in a static cache shared by all subclasses, so each type is fetched from
 * Spring once.
 */
package com.raltafen.rcs.core.base;

import com.raltafen.rcs.core.base.annotations.DomainInject;
import com.raltafen.rcs.core.utils.SpringContextUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;

/**
 * 自动注入实体抽象类
 */
public abstract class AutoInjectDomain {
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * 注入缓存
     */
    private static final Map<Class<?>, Object> CACHE = new HashMap<>();

    /**
     * 自动注入
     * 需要组件动态注入的属性, 需要给这个field加上@DomainInject注解
     * 构造方法中调用自动注入
     */
    protected AutoInjectDomain() {
        // This runs inside the base constructor, before any subclass field initialisers. An
        // annotated field given an initialiser would therefore have the injected bean replaced
        // afterwards.
        autoInject();
    }

    void autoInject() {
        Class<?> clazz = getClass();
        while (!clazz.equals(AutoInjectDomain.class)) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                try {
                    f.setAccessible(true);
                    // Only annotated fields that are still null are set, so a value already
                    // present is kept.
                    if (f.isAnnotationPresent(DomainInject.class) && f.get(this) == null) {
                        Object inject = CACHE.get(f.getType());
                        if (inject != null) {
                            f.set(this, inject);
                        } else {
                            inject = SpringContextUtil.getBean(f.getType());
                            f.set(this, inject);
                            // The cache key is the declared field type, so two fields of the same
                            // type in any subclasses get the same bean.
                            CACHE.put(f.getType(), inject);
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (BeansException e) {
                    // A field whose type has no resolvable bean stops the whole process with
                    // status -1 rather than being left null.
                    log.error("{} can not auto inject field {}", getClass().getName(), f.getName());
                    System.exit(-1);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
