/*
 * Manages update packages kept in the package folder under the update root. uploadRcs accepts a
 * zip whose name starts with the prefix, stores it under its cleaned name, then trims the folder
 * to the five highest versions, deleting each removed package's sql backup folder as well.
 * listUpdates reports the stored files, most recently modified first. updateRcs runs only on
 * Linux: it checks that the update script and the named package exist, makes the script
 * executable, and launches it with the server user, password, package path and the running
 * version. The package folder, script path and sql backup folders all derive from the same update
 * root constant.
 */
package com.raltafen.rcs.web.plugin.system.service.impl;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.core.base.ProgramConstant;
import com.raltafen.rcs.web.common.utils.OSUtil;
import com.raltafen.rcs.web.plugin.map.model.UploadFileResponse;
import com.raltafen.rcs.web.plugin.system.model.RcsPackageSaveResult;
import com.raltafen.rcs.web.plugin.system.model.RcsPackageVo;
import com.raltafen.rcs.web.plugin.system.service.SystemUpdateService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.tomcat.util.http.fileupload.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Service
public class SystemUpdateServiceImpl implements SystemUpdateService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemUpdateServiceImpl.class);

    /**
     * getVersion depends on this prefix: it takes the text between the first and second dash as
     * the version.
     */
    private static final String RCS_PACKAGE_PREFIX = "rcs-";

    private static final String RCS_PACKAGE_CONTENT_TYPE = "application/zip";

    /**
     * Number of packages cleanSuperfluousPackage keeps after each upload.
     */
    private static final int RCS_PACKAGE_LIMIT = 5;

    private static final String LINUX_UPDATE_FILE = "/update_main.sh";

    @Override
    public BaseResponse<UploadFileResponse> uploadRcs(MultipartFile file) {
        LOGGER.info("------------- start upload rcs package -------------");
        if (file.isEmpty()) {
            return BaseResponse.buildFailedResponse("更新文件为空");
        }
        // 检查压缩包类型和名称
        if (!Objects.equals(file.getContentType(), RCS_PACKAGE_CONTENT_TYPE)
                || !Objects.requireNonNull(file.getOriginalFilename()).startsWith(RCS_PACKAGE_PREFIX)) {
            // Reached when the content type the client declared is not exactly application/zip, or
            // when the name lacks the prefix; a null original name throws NullPointerException
            // instead of returning here.
            return BaseResponse.buildFailedResponse("更新文件格式错误");
        }
        RcsPackageSaveResult saveResult;
        // A storing failure surfaces as a RuntimeException that leaves this method, not as a
        // failed response, and pruning is then never reached.
        saveResult = storeRcsPackageFile(file);
        try {
            // 删除多余的更新包
            cleanSuperfluousPackage();
        } catch (IOException | RuntimeException e) {
            // 不是必要流程，如果删除失败不影响整体流程
            LOGGER.warn("cleanSuperfluousPackage failed.", e);
        }
        // Built from the context path of the request currently bound to the thread, so this only
        // works while a request is being handled; example result ends in
        // /downloadFile/rcs-1.2.3-x.zip.
        String fileDownloadUri = ServletUriComponentsBuilder.fromCurrentContextPath().path("/downloadFile/")
                .path(saveResult.getFileName()).toUriString();
        LOGGER.info("------------- finish upload rcs package -------------");
        return BaseResponse.buildSuccessfulResponse(new UploadFileResponse(saveResult.getFileName(), fileDownloadUri,
                file.getContentType(), file.getSize(), saveResult.getStoreMessage(), true));
    }

    /**
     * keep the newest 5 rcs package, delete others
     */
    private void cleanSuperfluousPackage() throws IOException {
        Path path = Paths.get(getRcsPackageDir());
        File directory = path.toFile();
        // Null when the folder does not exist or cannot be read; every entry is counted, including
        // files without the package naming.
        File[] allPackage = directory.listFiles();
        if (null == allPackage) {
            return;
        }
        if (allPackage.length > RCS_PACKAGE_LIMIT) {
            // sort by version, descending
            Arrays.sort(allPackage, (f1, f2) -> {
                // Arguments are swapped so the highest version sorts first, e.g. 1.10.0 before
                // 1.9.2; equal versions put the newer modification time first. A name without a
                // dash makes getVersion throw, and the caller catches that.
                int byVersion = compareVersion(getVersion(f2.getName()), getVersion(f1.getName()));
                return byVersion != 0 ? byVersion : Long.compare(f2.lastModified(), f1.lastModified());
            });

            // Entries from index five onward are the lowest versions; each one's sql backup goes
            // first, and any IOException stops the remaining deletions.
            for (int i = RCS_PACKAGE_LIMIT; i < allPackage.length; ++i) {
                deleteSqlBackup(allPackage[i]);
                Files.delete(allPackage[i].toPath());
            }
        }
    }

    // delete the sql backup folder belonging to the package's version
    private void deleteSqlBackup(File file) throws IOException {
        String version = getVersion(file.getName());
        // Backup location is <update root>/sql/<version>, e.g. .../sql/1.2.3 for rcs-1.2.3-x.zip.
        String sqlDir = ProgramConstant.RCS_UPDATE_DIR + File.separator + "sql" + File.separator + version;
        Path path = Paths.get(sqlDir);
        if (Files.exists(path)) {
            FileUtils.deleteDirectory(path.toFile());
        }
    }

    /**
     * rcs-1.2.3-md5-sha.zip gives 1.2.3, and rcs-1.2.3.zip gives 1.2.3.zip. A name with no dash
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getVersion(String filename) { //  eg: rcs-1.2.3-md5-sha.zip
        String[] split = filename.split("-");
        return split[1];
    }

    // compare dotted versions segment by segment, numerically
    private int compareVersion(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Each segment keeps only its digits and loses its leading zeros, so 007 becomes 7 and
            // 3rc becomes 3. A missing segment, or one that is all zeros, becomes empty, so 1.2
            // equals 1.2.0.
            String p1 = i < parts1.length ? parts1[i].replaceAll("[^0-9]", "").replaceFirst("^0+", "") : "";
            String p2 = i < parts2.length ? parts2[i].replaceAll("[^0-9]", "").replaceFirst("^0+", "") : "";
            // With leading zeros gone, the longer digit string is the larger number, e.g. 10 beats
            // 9. Equal lengths then compare correctly as text, and no segment is parsed, so large
            // numbers cannot overflow.
            if (p1.length() != p2.length()) {
                return Integer.compare(p1.length(), p2.length());
            }
            int cmp = p1.compareTo(p2);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private RcsPackageSaveResult storeRcsPackageFile(MultipartFile file) {
        // cleanPath normalises separators and resolves dot segments; a null original name throws
        // NullPointerException before the try block.
        String fileName = StringUtils.cleanPath(Objects.requireNonNull(file.getOriginalFilename()));
        try {
            // Rejects names that resolve outside the package folder or onto the folder itself.
            if (!isInsidePackageDir(fileName)) {
                throw new IllegalArgumentException("Invalid file name " + fileName);
            }
            String rcsPackageDir = getRcsPackageDir() + File.separator + fileName;
            Path pathToRcsPackage = Paths.get(rcsPackageDir);
            Path parent = pathToRcsPackage.getParent();
            // Creates the package folder on first upload, or a subfolder when the cleaned name
            // contains a separator.
            if (!Files.exists(parent)) {
                Files.createDirectories(parent);
            }
            // Copy file to the target location (Replacing existing file with the same name)
            try (InputStream inputStream = file.getInputStream()) {
                // A package with the same name as an existing one replaces it.
                Files.copy(inputStream, pathToRcsPackage, StandardCopyOption.REPLACE_EXISTING);
            }
            return new RcsPackageSaveResult(fileName, "store success!", true);
        } catch (Exception e) {
            throw new RuntimeException("Could not store file " + fileName + ". Please try again!", e);
        }
    }

    /**
     * update script's args: [scriptFullPath, user, password, fileFullpath, projectVersion]
     *
     * @param filename name of update file, likeas rcs-1.2.3-xyz.zip
     */
    @Override
    public BaseResponse<String> updateRcs(String filename) {
        LOGGER.info("------------- start update rcs -------------");
        try {
            // The OS check comes before any file check, so non-Linux hosts always get this
            // failure.
            if (!OSUtil.isLinux()) {
                String osName = System.getProperty("os.name");
                LOGGER.warn("system not support [{}] update/revert operation!", osName);
                return BaseResponse.buildFailedResponse("暂不支持" + osName + "系统的更新与还原操作");
            }

            String scriptAbsolutePath = getScriptAbsolutePath();
            // Null is tested first because resolving a null name in isInsidePackageDir would
            // throw.
            if (filename == null || !isInsidePackageDir(filename)) {
                return BaseResponse.buildFailedResponse("更新失败, 更新文件不存在");
            }
            String rcsAbsolutePathStr = getRcsPackageDir() + File.separator + filename;

            LOGGER.info("update scriptAbsolutePath is [{}]", scriptAbsolutePath);

            // Null means every pre-check passed.
            BaseResponse<String> response = baseCheckBeforeUpdate(scriptAbsolutePath, rcsAbsolutePathStr);
            if (null != response) {
                return response;
            }
            // Read from the manifest's Implementation-Version; null when the running code's
            // package has no such attribute.
            String projectVersion = this.getClass().getPackage().getImplementationVersion();
            if (null == projectVersion) {
                return BaseResponse.buildFailedResponse("更新失败, 获取版本号失败!");
            }
            // Keeps the text before the first dash, e.g. 1.2.3-SNAPSHOT becomes 1.2.3.
            projectVersion = projectVersion.split("-")[0];
            // 4. 跟参数执行shell文件
            String[] shell = new String[] { scriptAbsolutePath, ProgramConstant.RCS_SERVER_USER,
                    ProgramConstant.RCS_SERVER_PWD, rcsAbsolutePathStr, projectVersion };
            // The script's standard output goes straight to this JVM's output; standard error
            // stays piped for the check below.
            Process process = new ProcessBuilder(shell).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            // Checked immediately after start without waiting, so only error output already
            // buffered at that moment fails the request, and the script keeps running after this
            // method returns.
            int read = process.getErrorStream().available();
            if (read != 0) {
                // Reading the lines blocks until the script closes its error stream.
                String result = new BufferedReader(new InputStreamReader(process.getErrorStream())).lines()
                        .collect(Collectors.joining("\n"));
                LOGGER.warn(result);
                return BaseResponse.buildFailedResponse("更新失败, 请检查脚本内容!");
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return BaseResponse.buildFailedResponse("更新失败,出现未知异常!");
        }
        LOGGER.info("------------- finish update rcs -------------");
        // Success only means the script was launched; the response tells the user to check the
        // version after restart.
        return BaseResponse.buildSuccessfulResponse("更新中，请等待调度重启后检查版本是否一致");
    }

    /**
     * Returns the response of the first failing check, or null. Permissions change before the
     * package's existence is checked, so a missing package still leaves the script executable.
     */
    private BaseResponse<String> baseCheckBeforeUpdate(String scriptAbsolutePath, String rcsAbsolutePathStr) {
        // 1. Check update_main.sh is exist
        Path path = Paths.get(scriptAbsolutePath);
        if (!Files.exists(path)) {
            LOGGER.warn("update failed caused by not found update script file");
            return BaseResponse.buildFailedResponse("更新失败,未找到对应脚本文件!");
        }
        // 2. Change script file permissions, add execute permission
        if (!changeFolderPermission(path)) {
            return BaseResponse.buildFailedResponse("更新失败, 赋予脚本文件权限失败!");
        }
        // 3. Check update file is exist
        Path absolutePath = Paths.get(rcsAbsolutePathStr);
        if (!Files.exists(absolutePath)) {
            return BaseResponse.buildFailedResponse("更新失败, 更新文件不存在");
        }
        return null;
    }

    private String getScriptAbsolutePath() {
        return ProgramConstant.RCS_UPDATE_DIR + File.separator + "update" + LINUX_UPDATE_FILE;
    }

    /**
     * Replaces the script's permissions with exactly rwxr-xr-x. A file system without POSIX
     * attributes throws UnsupportedOperationException, which is caught and returns false.
     */
    private boolean changeFolderPermission(Path path) {
        Set<PosixFilePermission> perms = new HashSet<>();
        perms.add(PosixFilePermission.OWNER_READ);
        perms.add(PosixFilePermission.OWNER_WRITE);
        perms.add(PosixFilePermission.OWNER_EXECUTE);
        perms.add(PosixFilePermission.GROUP_READ);
        perms.add(PosixFilePermission.GROUP_EXECUTE);
        perms.add(PosixFilePermission.OTHERS_EXECUTE);
        perms.add(PosixFilePermission.OTHERS_READ);
        try {
            Files.setPosixFilePermissions(path, perms);
        } catch (Exception e) {
            LOGGER.error("change file " + path.getFileName() + " permission failed.", e);
            return false;
        }
        LOGGER.info("change file " + path.getFileName() + " permission success.");
        return true;
    }

    @Override
    public BaseResponse<List<RcsPackageVo>> listUpdates() {
        Path path = Paths.get(getRcsPackageDir());
        File directory = path.toFile();
        // Null when the folder is missing, which yields an empty successful list; any directory
        // inside the folder is listed as well.
        File[] allPackage = directory.listFiles();
        List<RcsPackageVo> rcsPackageVos = new ArrayList<>();

        if (null != allPackage && allPackage.length > 0) {
            // sort by modification time, newest first
            Arrays.sort(allPackage, (f1, f2) -> {
                Long lastModified1 = f1.lastModified();
                Long lastModified2 = f2.lastModified();
                return lastModified2.compareTo(lastModified1);
            });

            for (File file : allPackage) {
                RcsPackageVo rcsPackageVo = new RcsPackageVo();
                rcsPackageVo.setFilename(file.getName());
                rcsPackageVo.setUpdateTime(new Date(file.lastModified()));
                rcsPackageVos.add(rcsPackageVo);
            }

        }
        return BaseResponse.buildSuccessfulResponse(rcsPackageVos);
    }

    private String getRcsPackageDir() {
        return ProgramConstant.RCS_UPDATE_DIR + File.separator + "package";
    }

    /**
     * Both paths are normalised and startsWith compares whole path elements: ../x.zip lands
     * outside and gives false, and an empty name or "." resolves to the base itself and gives
     * false.
     */
    private boolean isInsidePackageDir(String fileName) {
        Path base = Paths.get(getRcsPackageDir()).toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        return target.startsWith(base) && !target.equals(base);
    }

}
