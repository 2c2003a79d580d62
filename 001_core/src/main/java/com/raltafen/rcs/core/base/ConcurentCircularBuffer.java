/*
 * The same ring queue as CircularBuffer, with a ReentrantReadWriteLock guarding each method. put,
 * get and reset take the write lock, and size and dump take the read lock, so reads can overlap
 * while any change is exclusive. When full, put drops the oldest element by moving front forward.
 * Unlike CircularBuffer, put returns nothing, there is no element() peek, and dump returns an
 * empty array rather than null when empty.
 */
package com.raltafen.rcs.core.base;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 环形缓冲区
 *
 * @param <T>
 */
public class ConcurentCircularBuffer<T> {
    // 环形缓冲区是循环队列的一种
    // 有头尾,有读写指针
    // 写指针写完整个缓冲区长度之前不能去改动读指针
    private Object[] buffer; // 数据存储
    private int capacity; // 缓冲区容量
    private int front; // 当前读指针
    private int rear; // 当前写指针
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    // 构造时,设定存储大小
    public ConcurentCircularBuffer(int size) {
        capacity = size + 1; // 会浪费一个单元,但简化操作,多分配一个
        // 必须执行put后size才增加,最终对外的容量还是size
        buffer = new Object[capacity]; // 分配
        rear = 0; // 两个指针都在0的位置
        front = 0;
    }

    // 存放一个元素
    public void put(T item) {
        Lock wLock = lock.writeLock();
        try {
            wLock.lock();
            buffer[rear] = item;
            rear = (rear + 1) % capacity;
            if (rear == front) { // 此时写已经把读的位置覆盖了,我们只好去挪指针
                front = (front + 1) % capacity;
            }
        } finally {
            wLock.unlock();
        }
    }

    // 获取一个元素
    public T get() {
        // get moves front, so it needs the write lock even though it only reads an element.
        Lock wLock = lock.writeLock();
        try {
            wLock.lock();
            if (front == rear) { // 读写指针相遇说明没有数据了
                return null;
            } else {
                T item = (T) buffer[front];
                front = (front + 1) % capacity;
                return item;
            }
        } finally {
            wLock.unlock();
        }
    }

    // 获取缓冲中存储的数据数量
    public int size() {
        // 写指针在读指针后面
        // 比如写指针在2,读在0,大小就是0,1两个元素
        // 写指针在0,读在2,大小就是2,3,4
        Lock rLock = lock.readLock();
        try {
            rLock.lock();
            return (rear - front + capacity) % capacity;
        } finally {
            rLock.unlock();
        }
    }

    // 清空
    public void reset() {
        Lock wlock = lock.writeLock();
        try {
            wlock.lock();
            // Only the indices reset; stored references remain until overwritten.
            rear = 0;
            front = 0;
        } finally {
            wlock.unlock();
        }
    }

    // 导出所有数据
    public T[] dump() {
        Lock rlock = lock.readLock();
        try {
            rlock.lock();
            // The size is computed under the same read lock as the copy, so the count matches the
            // elements copied.
            int size = (rear - front + capacity) % capacity;
            // The array is created as Object[], so its runtime type stays Object[] whatever T is;
            // assigning it to a narrower array type throws ClassCastException.
            T[] dump = (T[]) new Object[size];
            for (int i = 0; i < dump.length; i++) {
                dump[i] = (T) buffer[(front + i) % capacity];
            }
            return dump;
        } finally {
            rlock.unlock();
        }
    }
}
