/*
 * Wraps a sample with a lifetime in milliseconds counted from construction. isExpired turns true
 * once strictly more than lifetime ms have passed, so a lifetime of 0 expires after the first
 * millisecond.
 */
package com.raltafen.rcs.core.base;

/**
 * 带有效期的样本记录, 创建后超过有效期即过期.
 *
 * @param <T> 样本数据
 */
public class Record<T> {

    private final T data;

    /**
     * 有效期(毫秒)
     */
    private final long lifetime;

    private final long createTime = System.currentTimeMillis();

    public Record(T data, long lifetime) {
        this.data = data;
        this.lifetime = lifetime;
    }

    public T getData() {
        return data;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - createTime > lifetime;
    }
}
