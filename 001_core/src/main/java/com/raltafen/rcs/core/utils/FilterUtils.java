package com.raltafen.rcs.core.utils;

import com.raltafen.dba.filter.FilterExample;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.persistence.Transient;

/**
 * Builds FilterExamples for Po classes.
 */
public class FilterUtils {

    /**
     * Matches the row by id and uuid, so an update or delete fails when the row was changed or
     * removed since it was read. A row stored without a uuid is matched by a null uuid.
     */
    public static FilterExample getCommonFilterExample(Long id, String uuid) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria().andFieldEqualTo("id", id);
        if (uuid == null) {
            criteria.andFieldIsNull("uuid");
        } else {
            criteria.andFieldEqualTo("uuid", uuid);
        }
        return example;
    }

    /**
     * One criteria with an equal condition for each non-null column field of the Po, named
     * table + "." + the field in snake_case, e.g. task_chain.amr_id. A null Po gives an empty
     * criteria, so callers can always add to getOredCriteria().get(0).
     */
    public static FilterExample getExampleByObj(Object po, String table) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        if (po == null) {
            return example;
        }
        for (Class<?> clazz = po.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                        || field.isAnnotationPresent(Transient.class)) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(po);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value != null) {
                    criteria.andFieldEqualTo(table + "." + toSnakeCase(field.getName()), value);
                }
            }
        }
        return example;
    }

    private static String toSnakeCase(String name) {
        return name.replaceAll("([A-Z])", "_$1").toLowerCase();
    }
}
