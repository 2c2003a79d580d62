/*
 * Functional interface taking a source and a target object, returning nothing.
 */
package com.raltafen.rcs.web.common.utils;

/**
 * bean拷贝工具类回调类
 */
@FunctionalInterface
public interface BeanCopyCallBack<S, T> {

    void callback(S source, T target);
}
