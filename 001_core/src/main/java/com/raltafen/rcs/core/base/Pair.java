/*
 * Holds a key and a value with no setters, and derives both equality and hash from the two parts,
 * so pairs with equal parts act as one map key or set entry. Either part may be null, and the
 * no-argument constructor leaves both null.
 */
package com.raltafen.rcs.core.base;

import java.util.Objects;

/**
 * 键值对, 按键和值判断相等, 可作为Map的键.
 *
 * @param <K> 键
 * @param <V> 值
 */
public class Pair<K, V> {

    private K key;

    private V value;

    public Pair() {
    }

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Accepts any Pair whatever its type arguments, so pairs of different declared types with
        // equal parts compare equal.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> pair = (Pair<?, ?>) o;
        return Objects.equals(key, pair.key) && Objects.equals(value, pair.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
