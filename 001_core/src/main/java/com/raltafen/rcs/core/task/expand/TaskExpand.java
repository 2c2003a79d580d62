package com.raltafen.rcs.core.task.expand;

import javax.validation.constraints.NotNull;

public interface TaskExpand {

    /**
     * 扩展动作的关键key
     * @return Key
     */
    default String getKey(){
        // A null key registers the expand under null, so normal task keys never select it.
        return null;
    }

    /**
     * 校验类型
     * @param object 待校验对象
     * @param classes 允许的类型
     * @return 是否匹配其中一个类型
     */
    default boolean checkClass(@NotNull Object object, Class<?>... classes) {
        for (Class<?> aClass:  classes) {
            // The object must not be null. A Boolean object matches Boolean.class but not
            // boolean.class.
            if (aClass.isAssignableFrom(object.getClass())){
                return true;
            }
        }
        return false;
    }
}
