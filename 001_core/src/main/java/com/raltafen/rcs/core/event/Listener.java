/*
 * Receives, one call per broadcast, the events whose source type matches T.
 */
package com.raltafen.rcs.core.event;

/**
 * 监听者
 *
 */
public interface Listener<T> {


    void listener(RCSEvent<T> rcsEvent);
}
