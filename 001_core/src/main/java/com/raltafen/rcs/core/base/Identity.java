/*
 * Gives any implementing type a default JSON form of itself through fastjson's JSON.toJSONString.
 */
package com.raltafen.rcs.core.base;

import com.alibaba.fastjson.JSON;

/**
 * 标识对象
 */
public interface Identity {
    /**
     * 转换为json字符串
     */
    default String toJsonString() {
        return JSON.toJSONString(this);
    }

}
