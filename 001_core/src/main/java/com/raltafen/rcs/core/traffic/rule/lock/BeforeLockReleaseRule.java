/*
 * Runs at priority 0 and releases road the AMR has already passed before any lock checks, then
 * continues only if the shared doNextRule flag allows.
 */
package com.raltafen.rcs.core.traffic.rule.lock;

import com.raltafen.rcs.core.traffic.model.CurTrafficInfo;
import com.raltafen.rcs.core.traffic.rule.ReleaseRule;

/**
 * 锁点前，也就是检查规则前， 释放指定的路径
 */
public class BeforeLockReleaseRule extends ReleaseRule {

	public BeforeLockReleaseRule() {
		setPriority(0);
	}

	@Override
	public boolean passRule(CurTrafficInfo curTrafficInfo) {
		// 释放点
		releasePassedRoad(curTrafficInfo);
		return curTrafficInfo.isDoNextRule();

	}

}
