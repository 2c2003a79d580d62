/*
 * Pushes the stored latest HONTAI package to a robot and records that it did. updateAmrVersion
 * looks up the robot through the fleet manager and reads the newest HONTAI version record. It
 * stops if that record is missing or disabled, posts the package path to the robot's web port, and
 * then appends an update log entry. The other methods return a robot's reported version, the
 * stored version code, and the robot's last logged update.
 */
package com.raltafen.rcs.web.plugin.noumenon.service;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.common.utils.http.HttpUtil;
import com.raltafen.rcs.core.fleet.AbstractAmr;
import com.raltafen.rcs.core.fleet.FleetManager;
import com.raltafen.rcs.web.plugin.noumenon.enums.AmrVersionTypeEnmu;
import com.raltafen.rcs.web.plugin.noumenon.model.AmrVersionInfo;
import com.raltafen.rcs.web.plugin.noumenon.model.AmrVersionUpdateInfo;
import com.raltafen.rcs.web.plugin.noumenon.model.po.AmrVersionInfoPo;
import com.raltafen.rcs.web.plugin.noumenon.model.po.AmrVersionUpdateInfoPo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NoumenonVersionManager {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private FleetManager fleetManager;

    /**
     * getAmrBaseUrl addresses every robot on this fixed port.
     */
    private final int AMR_WEB_PORT = 9998;

    private final String SELECT_AMR_VERSION_URL = "tool/rob/getRobotVersion";

    private final String UPDATE_AMR_VERSION_URL = "tool/update/quiet/update";


    public String selectAmrCurrentVersion(String amrId) {
        logger.info("select amr {} current version start", amrId);
        String res = null;
        AbstractAmr amr = fleetManager.getAmr(amrId);
        // Returns null when the robot is unknown or has not sent notice info.
        if (amr == null || amr.getAmrNoticeInfo() == null) {
            return res;
        }
        res = amr.getAmrNoticeInfo().getVersionInfo().getHontaiVersion();
        logger.info("select amr {} current version end and res is {}", amrId, res);
        return res;
    }

    public boolean updateAmrVersion(String amrId) {
        logger.info("update amr {} version start", amrId);
        AbstractAmr amr = fleetManager.getAmr(amrId);
        if (amr == null) {
            return false;
        }
        JSONObject object = new JSONObject();
        AmrVersionInfoPo amrVersionInfoPo = getVersionFromRCS();
        // A disabled latest record blocks the update; the code does not fall back to an older
        // enabled record.
        if (amrVersionInfoPo == null || !amrVersionInfoPo.getEnable()) {
            return false;
        }
        String url = amrVersionInfoPo.getPath();
        logger.info("update amr {} version {}", amrId, url);
        object.put("url", url);
        // The response body is only logged. Once doPost returns, the log entry is written and true
        // is returned whatever the robot replied.
        String body = HttpUtil.doPost(getAmrBaseUrl(amr) + UPDATE_AMR_VERSION_URL, object.toJSONString());
        logger.info("update amr {} version end and res is {}", amrId, body);
        // Logs the version code rather than the URL. If amrId is not numeric, the insert throws
        // after the request has already been sent.
        saveAmrUpdateVersionLog(amrId, amrVersionInfoPo.getVersionCode());
        return true;
    }

    public AmrVersionInfoPo getVersionFromRCS() {
        AmrVersionInfoPo amrVersionInfoPo = AmrVersionInfo.getLastAmrVersionInfo(AmrVersionTypeEnmu.HONTAI.ordinal());
        logger.info("get Version From RCS and info is {}", amrVersionInfoPo);
        return amrVersionInfoPo;
    }

    /**
     * Returns null both when no HONTAI record exists and when the newest one is disabled.
     */
    public String getVersionCodeFromRCS() {
        AmrVersionInfoPo amrVersionInfoPo = getVersionFromRCS();
        if (amrVersionInfoPo == null) {
            return null;
        }
        return amrVersionInfoPo.getEnable() ? amrVersionInfoPo.getVersionCode() : null;
    }

    public AmrVersionUpdateInfoPo getAmrVersionUpdateInfo(String amrId) {
        AmrVersionUpdateInfoPo res = AmrVersionUpdateInfo.getAmrLastUpdateVersionInfo(amrId);
        return res;
    }

    private String getAmrBaseUrl(AbstractAmr amr) {
        return "http://" + amr.getHostName() + ":" + AMR_WEB_PORT + "/";
    }

    private void saveAmrUpdateVersionLog(String amrId, String version) {
        AmrVersionUpdateInfo.insert(amrId, version);

    }

}
