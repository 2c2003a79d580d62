/*
 * Two GET endpoints under /system launch shell scripts that back up or restore the system. Each
 * one first rejects Windows hosts. It then resolves the script as scriptUrl plus a fixed file name
 * and fails if that file does not exist. Finally it starts the script with stderr merged into
 * stdout and sent to this JVM's standard output. Any exception becomes a failure reply, with the
 * exception message logged.
 */
package com.raltafen.rcs.web.plugin.system;

import com.raltafen.jlego.base.BaseResponse;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 备份还原控制类
 */
@RestController
@RequestMapping("/system")
public class BackUpAndRevertController {
    private static final Logger logger = LoggerFactory.getLogger(BackUpAndRevertController.class);

    /**
     * Script directory, taken from the backup.revert.script.url property, with the default used
     * when it is unset.
     */
    @Value("${backup.revert.script.url:/home/operator/rcs_backup}")
    private String scriptUrl;

    /**
     * Each name starts with a slash because it is appended directly to scriptUrl. For example, the
     * default directory yields /home/operator/rcs_backup/backup.sh.
     */
    private String LINUX_BACKUP_FILE = "/backup.sh";
    private String LINUX_REVERT_MAIN_FILE = "/revert_main.sh";

    @GetMapping("/backup")
    public BaseResponse backup() {
        logger.info("-------------- start backup RCS --------------");
        try {
            BaseResponse baseResponse = checkOsType();
            // A non-null reply means the host is Windows, and the script is never looked up.
            if (baseResponse != null) return baseResponse;

            String scriptAbsolutePath = getScriptAbsolutePath(true);
            if (!StringUtils.hasText(scriptAbsolutePath)) {
                logger.warn("backup failed caused by not found script");
                return BaseResponse.buildFailedResponse("备份失败,未找到对应脚本文件!");
            }
            // start only launches the script and does not wait or check its exit code, so the
            // success reply means it started, not that the backup finished.
            logger.info("backup scriptAbsolutePath is [{}]", scriptAbsolutePath);
            //调用shell
            new ProcessBuilder(scriptAbsolutePath).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start().getOutputStream().close();

        } catch (Exception e) {
            // Only the message is logged, not the stack trace. This also covers a script that
            // exists but cannot be started, such as one that is not executable.
            logger.error(e.getMessage());
            return BaseResponse.buildFailedResponse("备份失败,出现位置异常!");
        }
        logger.info("-------------- finish backup RCS --------------");
        return BaseResponse.buildSuccessfulResponse("备份成功!");
    }

    private BaseResponse checkOsType() {
        // Matching is on the lowercased os.name, so any name containing "windows" is refused.
        // Every other OS passes through with null.
        String systemType = System.getProperty("os.name").toLowerCase();
        if (systemType.contains("windows")) {
            logger.warn("system not support windows backup/revert operation!");
            return BaseResponse.buildFailedResponse("暂不支持Windows系统的备份还原操作");
        }
        return null;
    }

    @GetMapping("/revert")
    public BaseResponse revert() {
        logger.info("-------------- start revert RCS --------------");
        try {
            BaseResponse baseResponse = checkOsType();
            if (baseResponse != null) return baseResponse;

            String revertScriptPath = getScriptAbsolutePath(false);

            if (!StringUtils.hasText(revertScriptPath)) {
                logger.warn("revert failed caused by not found script");
                return BaseResponse.buildFailedResponse("还原失败,未找到对应脚本文件!");
            }
            //调用shell
            new ProcessBuilder(revertScriptPath).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start().getOutputStream().close();

        } catch (Exception e) {
            // Covers failures from the script lookup and the process launch alike.
            logger.error(e.getMessage());
            return BaseResponse.buildFailedResponse("还原失败,出现未知异常!");
        }
        logger.info("-------------- finish revert RCS --------------");
        // Like backup, this only confirms the revert script has started, and the reply asks the
        // user to log in again afterwards.
        return BaseResponse.buildSuccessfulResponse("还原开始,请稍作等待后重新登录系统...");
    }

    /**
     * Returns the absolute path of the chosen script, or an empty string when the file is absent,
     * which both callers test with hasText.
     */
    private String getScriptAbsolutePath(boolean isBackup) {
        String scriptAbsolutePath = "";
        File file;
        if (isBackup) {
            file = new File(scriptUrl + LINUX_BACKUP_FILE);
        } else {
            file = new File(scriptUrl + LINUX_REVERT_MAIN_FILE);
        }
        if (file.exists()) {
            scriptAbsolutePath = file.getAbsolutePath();
        }
        return scriptAbsolutePath;
    }

}
