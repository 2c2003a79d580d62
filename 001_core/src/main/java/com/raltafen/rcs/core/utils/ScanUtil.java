package com.raltafen.rcs.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Finds classes on the class path.
 */
public class ScanUtil {

    /**
     * The concrete subclasses of parent in the package and its sub packages, read from the class
     * files without loading the classes that do not match.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<Class<T>> getSubClasses(Class<T> parent, String basePackage) throws ClassNotFoundException {
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AssignableTypeFilter(parent));
        List<Class<T>> classes = new ArrayList<>();
        for (BeanDefinition candidate : provider.findCandidateComponents(basePackage)) {
            Class<?> clazz = Class.forName(candidate.getBeanClassName(), false, ScanUtil.class.getClassLoader());
            if (clazz != parent) {
                classes.add((Class<T>) clazz);
            }
        }
        return classes;
    }
}
