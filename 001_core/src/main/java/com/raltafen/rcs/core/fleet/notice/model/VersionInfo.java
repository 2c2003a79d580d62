/*
 * Mutable holder for the single version string reported in robot notices.
 */
package com.raltafen.rcs.core.fleet.notice.model;

public class VersionInfo {
    private String hontaiVersion;

    public String getHontaiVersion() {
        return hontaiVersion;
    }

    public void setHontaiVersion(String hontaiVersion) {
        this.hontaiVersion = hontaiVersion;
    }
}
