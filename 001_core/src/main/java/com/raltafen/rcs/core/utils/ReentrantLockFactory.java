/*
 * Hands out shared locks: one ReentrantLock per area id, created lazily and never removed, and an
 * interned string per robot id for use as a synchronized monitor.
 */
package com.raltafen.rcs.core.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ReentrantLockFactory {
	private static final Map<Long, ReentrantLock> AREA_LOCK_MAP = Collections.synchronizedMap(new HashMap<>(16));

	public static Lock getCurrentAreaLock(Long areaId) {
		if (AREA_LOCK_MAP.get(areaId) == null) {
			synchronized (ReentrantLockFactory.class) {
				if (AREA_LOCK_MAP.get(areaId) == null) {
					AREA_LOCK_MAP.put(areaId, new ReentrantLock());
				}
			}
		}
		return AREA_LOCK_MAP.get(areaId);
	}

    public static String getChargeAreaLock(String amrId){
	    String LOCK_PREFIX = "charge_lock";
        StringBuilder stringBuilder = new StringBuilder(LOCK_PREFIX);

        // Interning makes equal ids return the same object, so an id of 7 always yields the one
        // charge_lock7 instance.
        return stringBuilder.append(amrId).toString().intern();
    }
}
