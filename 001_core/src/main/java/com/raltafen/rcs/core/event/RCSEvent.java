package com.raltafen.rcs.core.event;

/**
 * RCS事件
 *
 */
public interface RCSEvent<T> {


    /**
     * 事件源
     * @return 事件发生者唯一标识符
     */
    T getSource();
}
