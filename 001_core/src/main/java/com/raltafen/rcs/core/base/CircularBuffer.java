/*
 * Fixed-size ring queue that overwrites its oldest element when full, with no locking. One slot is
 * kept empty so that front equal to rear means empty. put, get, element, size and dump all work
 * from the same two indices.
 */
package com.raltafen.rcs.core.base;

import java.lang.reflect.Array;

/**
 * 循环缓冲区,不支持并发
 *
 * @param <T> 存储对象
 */
public class CircularBuffer<T> {
    // 环形缓冲区是循环队列的一种
    // 有头尾,有读写指针
    // 写指针写完整个缓冲区长度之前不能去改动读指针
    private Object[] buffer; // 数据存储
    private int capacity; // 缓冲区容量
    private int front; // 当前读指针
    private int rear; // 当前写指针

    // 构造时,设定存储大小
    public CircularBuffer(int size) {
        capacity = size + 1; // 会浪费一个单元,但简化操作,多分配一个
        // 必须执行put后size才增加,最终对外的容量还是size
        buffer = new Object[capacity]; // 分配
        rear = 0; // 两个指针都在0的位置
        front = 0;
    }

    // 存放一个元素
    public int put(T item) {
        // Worked example with size 3 (capacity 4): after A, B and C, rear is 3 and front is 0.
        // Putting D writes slot 3, rear wraps to 0 and meets front, so front moves to 1. The
        // buffer then holds B, C and D, with size (0-1+4)%4 = 3.
        buffer[rear] = item;
        rear = (rear + 1) % capacity;
        if (rear == front) { // 此时写已经把读的位置覆盖了,我们只好去挪指针
            front = (front + 1) % capacity;
        }
        return size();
    }

    // 获取一个元素
    public T get() {
        T item;
        if (rear == front) { // 读写指针相遇说明没有数据了
            return null;
        } else {
            item = (T) buffer[front];
            front = (front + 1) % capacity;
        }
        return item;
    }

    // 获取一个元素,但不删除
    public T element() {
        T item;
        if (rear == front) { // 读写指针相遇说明没有数据了
            return null;
        } else {
            item = (T) buffer[front];
        }
        return item;
    }

    // 获取缓冲中存储的数据数量
    public int size() {
        // 写指针在读指针后面
        // 比如写指针在2,读在0,大小就是0,1两个元素
        // 写指针在0,读在2,大小就是2,3,4
        return (rear - front + capacity) % capacity;
    }

    // 清空
    public void reset() {
        // Only the indices are reset; old references stay in the array until overwritten.
        rear = 0;
        front = 0;
    }

    // 导出所有数据
    public T[] dump() {
        // Returns null, not an empty array, when the buffer is empty.
        T data = element();
        if (null == data) {
            return null;
        }
        // The array type comes from the first element's runtime class, so every stored element
        // must be an instance of that class.
        Class clazz = data.getClass();
        int size = (rear - front + capacity) % capacity;
        T[] dump = (T[]) Array.newInstance(clazz, size);
        for (int i = 0; i < dump.length; i++) {
            dump[i] = (T) buffer[(front + i) % capacity];
        }
        return dump;
    }
}
