package com.raltafen.rcs.core.traffic;

import com.raltafen.rcs.core.base.Identity;

/**
 * 交通控制
 *
 */
public class TrafficIdentity implements Identity {
}
