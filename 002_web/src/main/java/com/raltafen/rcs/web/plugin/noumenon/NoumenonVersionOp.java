/*
 * Decides whether the device identified by amrId should be updated, and hands the update itself to
 * NoumenonVersionManager. needUpdate compares the device's current version code with the code the
 * RCS reports. It then checks the stored record of the last update attempt, so the same version is
 * not retried before a waiting period has passed.
 */
package com.raltafen.rcs.web.plugin.noumenon;

import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.core.noumenon.INoumenonVersionOp;
import com.raltafen.rcs.web.plugin.noumenon.model.po.AmrVersionUpdateInfoPo;
import com.raltafen.rcs.web.plugin.noumenon.service.NoumenonVersionManager;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class NoumenonVersionOp implements INoumenonVersionOp {
    private static final Logger logger =  LoggerFactory.getLogger(NoumenonVersionOp.class);
    @Resource
    private NoumenonVersionManager noumenonVersionManager;
    /**
     * Returns false if either version is null or the two codes match. Otherwise it returns true,
     * unless the last recorded update was for this same RCS version and is still inside the retry
     * window. For example, with a window of 600000 ms and an update time 200000 ms ago, now minus
     * the window falls before the update time, so the result is false.
     */
    @Override
    public boolean needUpdate(String amrId) {
        logger.info("amr [{}] check need update", amrId);
        String amrCurrentVersion = noumenonVersionManager.selectAmrCurrentVersion(amrId);
        String rcsVersionCode = noumenonVersionManager.getVersionCodeFromRCS();
        logger.info("amr [{}] current version is :{} and rcs version code is:{}", amrId,amrCurrentVersion,rcsVersionCode);
        if (amrCurrentVersion!=null&&rcsVersionCode!=null&&!amrCurrentVersion.equals(rcsVersionCode)) {
            AmrVersionUpdateInfoPo amrVersionUpdateInfo = noumenonVersionManager.getAmrVersionUpdateInfo(amrId);
            if (null == amrVersionUpdateInfo) {
                 return true;
            } else {
                String lastUpdateVersionCode = amrVersionUpdateInfo.getVersionCode();
                if(StringUtils.hasLength(lastUpdateVersionCode) && rcsVersionCode.equals(lastUpdateVersionCode)) {
                    long now = System.currentTimeMillis();
                    if (now - ProgramConstant.NOUMENON_VERSION_UPDATE_RETRY_TIME >= amrVersionUpdateInfo.getUpdateTime().getTime()) {
                         return true;
                    } else {
                         return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean updateVersion(String amrId) {
        return noumenonVersionManager.updateAmrVersion(amrId);
    }
}
