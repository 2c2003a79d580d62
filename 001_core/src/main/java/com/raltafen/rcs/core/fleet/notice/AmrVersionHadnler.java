/*
 * Copies the version string from an incoming notice into the AMR's stored version info. The stored
 * value is kept when the new value is missing or empty.
 */
package com.raltafen.rcs.core.fleet.notice;

import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.notice.model.AmrNoticeInfo;
import com.raltafen.rcs.core.fleet.notice.model.VersionInfo;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * AMR Notice消息的版本处理类
 * Order 2
 */
@Component
@Order(2)
public class AmrVersionHadnler implements AmrNoticeInfoHandler {

    @Override
    public boolean doHandler(AbstractAmr abstractAmr, AmrNoticeInfo amrNoticeInfo) {
        VersionInfo oldVersionInfo = abstractAmr.getAmrNoticeInfo().getVersionInfo();
        VersionInfo newVersionInfo = amrNoticeInfo.getVersionInfo();
        // A null section or empty string is ignored, so a notice without version_info does not
        // wipe a previously reported version.
        if(newVersionInfo != null && StringUtils.hasLength(newVersionInfo.getHontaiVersion()))    oldVersionInfo.setHontaiVersion(newVersionInfo.getHontaiVersion());
        // Returns true whether or not anything was copied.
        return true;
    }
}
