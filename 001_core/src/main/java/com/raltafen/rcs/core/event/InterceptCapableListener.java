package com.raltafen.rcs.core.event;

/**
 * 能够拦截事件
 */
public interface InterceptCapableListener<T> extends Listener<T> {


    /**
     * 不拦截
     */
    int INTERCEPT_LEVEL_NO = 0;

    /**
     * 拦截当前广播
     */
    int INTERCEPT_LEVEL_CURRENT = 1;

    /**
     * 拦截所有广播
     */
    int INTERCEPT_LEVEL_ALL = 2;

    /**
     * 进行拦截
     * @param event
     * @return 拦截等级 0：不拦截；1：拦截当前；2：拦截所有
     */
    default int intercept(RCSEvent<T> event){
        // By default every event passes; Broadcaster treats any value but 1 or 2 the same way.
        return INTERCEPT_LEVEL_NO;
    }
}
