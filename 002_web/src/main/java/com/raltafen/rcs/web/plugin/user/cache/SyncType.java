/*
 * Chooses which cached user data UserConfigCache clears: areas, groups, or both for ALL.
 */
package com.raltafen.rcs.web.plugin.user.cache;

public enum SyncType {
    ALL, AREA, GROUP
}
