package com.raltafen.rcs.web.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.springframework.beans.BeanUtils;

/**
 * bean拷贝工具类: copies same-named properties, then lets a callback adjust each target.
 */
public class BeanCopyUtil {

    public static void copyProperties(Object source, Object target) {
        BeanUtils.copyProperties(source, target);
    }

    /**
     * Copies source into a new target from the supplier, skipping ignoreProperties, then runs the
     * callback (which may be null) on the pair.
     */
    public static <S, T> T copyProperties(S source, Supplier<T> target, BeanCopyCallBack<S, T> callBack,
            String... ignoreProperties) {
        T t = target.get();
        BeanUtils.copyProperties(source, t, ignoreProperties);
        if (callBack != null) {
            callBack.callback(source, t);
        }
        return t;
    }

    /**
     * copyProperties for each source, in order.
     */
    public static <S, T> List<T> copyListProperties(List<S> sources, Supplier<T> target,
            BeanCopyCallBack<S, T> callBack, String... ignoreProperties) {
        List<T> list = new ArrayList<>(sources.size());
        for (S source : sources) {
            list.add(copyProperties(source, target, callBack, ignoreProperties));
        }
        return list;
    }
}
