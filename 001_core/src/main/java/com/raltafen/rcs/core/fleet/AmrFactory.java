/*
 * Maps model names to AbstractAmr subclasses found by a classpath scan, and builds robot instances
 * from that map. The static block fills the map at class load; calling loadAmrTypeMap again
 * re-scans and overwrites entries by name. getAmrByMode falls back to DefaultAmr for unknown
 * models.
 */
package com.raltafen.rcs.core.fleet;

import com.raltafen.rcs.core.base.annotations.AmrModel;
import com.raltafen.rcs.core.utils.ScanUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmrFactory {

    private static final Map<String, Class<?>> amrDraw = new HashMap<>();
    private static final Class<?> DEFAULT_AMR_CLASS = DefaultAmr.class;
    private static final String SCAN_PACKAGE = "com.raltafen";

    public static void loadAmrTypeMap(){
        try {
            List<Class<AbstractAmr>> subClasses = ScanUtil.getSubClasses(AbstractAmr.class, SCAN_PACKAGE);
            for (Class<AbstractAmr> subClass : subClasses) {
                AmrModel annotation = subClass.getAnnotation(AmrModel.class);
                if (annotation != null) {
                    String name = annotation.name();
                    // Only annotated subclasses are registered. When two share a name, the
                    // later-scanned one stays.
                    amrDraw.put(name, subClass);
                }
            }
        } catch (ClassNotFoundException e) {
            // A failed scan leaves the map partial or empty, so the affected models fall back to
            // the default class.
            e.printStackTrace();
        }
    }

    static {
        loadAmrTypeMap();
    }

    public static AbstractAmr getAmrByMode(String model) {
        Class<?> aClass = amrDraw.get(model);
        if (aClass == null) {
            aClass = DEFAULT_AMR_CLASS;
        }
        // If instantiation fails, the exception is printed and null is returned, so each class
        // needs an accessible no-arg constructor.
        Object o = null;
        try {
            o = aClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return (AbstractAmr)o;
    }
}
