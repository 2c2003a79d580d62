/*
 * REST endpoints under /noumenon for uploading, querying, deleting and enabling version packages
 * of two kinds, hontai and lanxin back, with each public pair differing only in the enum type it
 * passes. An upload is checked by filename and kept inside its type's base directory under the
 * servlet root. It is then stored through FileStorageService and recorded through AmrVersionInfo,
 * after which the other versions of that type are removed. The type stored and queried is the
 * enum's ordinal, so reordering the AmrVersionTypeEnmu constants would change which records each
 * endpoint sees.
 */
package com.raltafen.rcs.web.plugin.noumenon.controller;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.map.model.UploadFileResponse;
import com.raltafen.rcs.web.plugin.map.service.FileStorageService;
import com.raltafen.rcs.web.plugin.noumenon.enums.AmrVersionTypeEnmu;
import com.raltafen.rcs.web.plugin.noumenon.model.AmrVersionInfo;
import com.raltafen.rcs.web.plugin.noumenon.model.NoumenonSaveResult;
import com.raltafen.rcs.web.plugin.noumenon.model.adapter.SoftLastVersionAdapter;
import com.raltafen.rcs.web.plugin.noumenon.model.po.AmrVersionInfoPo;
import com.raltafen.rcs.web.plugin.noumenon.model.vo.GetSoftLastVersionVo;
import com.raltafen.rcs.web.plugin.noumenon.service.NoumenonVersionFileService;
import com.raltafen.rcs.web.plugin.noumenon.service.NoumenonVersionManager;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * 实体相关操作
 */
@RestController
@RequestMapping("/noumenon")
@CrossOrigin
public class NoumenonController {

    @Resource
    FileStorageService fileStorageService;

    @Autowired
    private NoumenonVersionFileService noumenonVersionFileService;

    @Autowired
    private NoumenonVersionManager noumenonVersionManager;

    /**
     * Accepts any name that contains hontai_ anywhere, not only as a prefix;
     * NoumenonVersionFileService later parses the version code out of that name.
     */
    @PostMapping("/uploadFile")
    public BaseResponse uploadHontaiFile(
            @RequestParam("file") MultipartFile file, HttpServletRequest request) {
        //1.判断文件格式是否符合要求
        String filename = file.getOriginalFilename();
        if (!filename.contains("hontai_")) {
            return BaseResponse.buildFailedResponse("版本格式错误");
        }
        return uploadFile(file, AmrVersionTypeEnmu.HONTAI.ordinal(), request);
    }

    /**
     * Same as the hontai upload, but the name must contain lxbackend_.
     */
    @PostMapping("/uploadFile/lanxin/back")
    public BaseResponse uploadLanxinBackFile(
            @RequestParam("file") MultipartFile file, HttpServletRequest request) {
        //1.判断文件格式是否符合要求
        String filename = file.getOriginalFilename();
        if (!filename.contains("lxbackend_")) {
            return BaseResponse.buildFailedResponse("版本格式错误");
        }
        return uploadFile(file, AmrVersionTypeEnmu.LANXIN_BACK.ordinal(), request);
    }

    /**
     * The target path is the servlet root plus the type's base directory plus the client's
     * filename. If the base directory string does not end with a separator, the joined name fails
     * the inside-directory check and the upload is rejected.
     */
    private BaseResponse uploadFile(MultipartFile file, int type,
            HttpServletRequest request) {
        // 生成相对路径和绝对路径
        String filename = file.getOriginalFilename();
        String baseDir = noumenonVersionFileService.getNoumenonVersionFileBaseDir(type);
        String relativePath = baseDir + filename;
        String rootPath = request.getServletContext().getRealPath("/");
        String absolutePath = rootPath + relativePath;
        // Rejects a filename that normalizes to a place outside the base directory, such as one
        // containing ../, and one that resolves to the directory itself.
        if (!isInsideDir(rootPath + baseDir, absolutePath)) {
            return BaseResponse.buildFailedResponse("版本格式错误");
        }

        // 解析版本号
        String versionCode =
                noumenonVersionFileService.parseVersionCode(filename, type);

        // 保存
        NoumenonSaveResult saveResult =
                fileStorageService.storeNoumenonFile(file, absolutePath);
        // The download link is built even when storing failed; the response carries the store flag
        // and message so the caller can tell the outcome.
        String fileDownloadUri = ServletUriComponentsBuilder
                .fromCurrentContextPath().path("/downloadFile/")
                .path(saveResult.getFileName()).toUriString();
        // The version record is saved and other versions are deleted only after a successful
        // store, so a failed upload changes no version records.
        if (saveResult.isStoreSuccess()) {
            //3.保存版本信息
            saveVersionInfo(relativePath, absolutePath, versionCode, type);
            //4.删除其他版本
            deleteOtherVersion(versionCode, type, request);
        }
        return BaseResponse.buildSuccessfulResponse(new UploadFileResponse(saveResult.getFileName(),
                        fileDownloadUri, file.getContentType(), file.getSize(), saveResult.getStoreMessage(), saveResult.isStoreSuccess()));
    }

    /**
     * Reports the latest hontai version only if its file still exists on disk. Otherwise it
     * returns an empty GetSoftLastVersionVo as a success rather than a failure, so clients must
     * check the fields.
     */
    @GetMapping("/version")
    public BaseResponse<GetSoftLastVersionVo> getHontaiVersion(HttpServletRequest request) {
        AmrVersionInfoPo info = AmrVersionInfo
                .getLastAmrVersionInfo(AmrVersionTypeEnmu.HONTAI.ordinal());
        if(info != null && new File(info.getAbsolutePath()).exists()){
            return BaseResponse.buildSuccessfulResponse(new SoftLastVersionAdapter(info));
        }else{
            return BaseResponse.buildSuccessfulResponse(new GetSoftLastVersionVo());
        }
    }

    /**
     * Lanxin back counterpart of getHontaiVersion, with the same file-existence check.
     */
    @GetMapping("/version/lanxin/back")
    public BaseResponse<GetSoftLastVersionVo> getLanxinBackVersion(HttpServletRequest request) {
        AmrVersionInfoPo info = AmrVersionInfo
                .getLastAmrVersionInfo(AmrVersionTypeEnmu.LANXIN_BACK.ordinal());
        if(info != null && new File(info.getAbsolutePath()).exists()){
            return BaseResponse.buildSuccessfulResponse(new SoftLastVersionAdapter(info));
        }else{
            return BaseResponse.buildSuccessfulResponse(new GetSoftLastVersionVo());
        }
    }

    /**
     * Passes null as the version code to deleteOtherVersion for the hontai type and reports
     * success whatever that does.
     */
    @GetMapping("/delete")
    public BaseResponse deleteHontaiVersion(String versionCode,
            HttpServletRequest request) {
        deleteOtherVersion(null, AmrVersionTypeEnmu.HONTAI.ordinal(), request);
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     * Lanxin back counterpart of deleteHontaiVersion, also passing null as the version code.
     */
    @GetMapping("/delete/lanxin/back")
    public BaseResponse deleteLanxinBackVersion(String versionCode,
            HttpServletRequest request) {
        deleteOtherVersion(null, AmrVersionTypeEnmu.LANXIN_BACK.ordinal(), request);
        return BaseResponse.buildSuccessfulResponse(null);
    }

    /**
     * Changes the enable flag only when versionCode matches the latest hontai record, so a stale
     * code fails with 版本信息错误 and changes nothing. For example, if the latest version is 1.2.0 and
     * versionCode is 1.1.0, the call fails.
     */
    @GetMapping("/enable")
    public BaseResponse enableHontaiVersion(String versionCode, boolean enable) {
        AmrVersionInfoPo info = AmrVersionInfo
                .getLastAmrVersionInfo(AmrVersionTypeEnmu.HONTAI.ordinal());
        if(info!=null && info.getVersionCode().equals(versionCode)){
            AmrVersionInfo.enable(info.getId(), enable);
            return BaseResponse.buildSuccessfulResponse("操作成功");
        }
        return BaseResponse.buildFailedResponse("版本信息错误");
    }

    /**
     * Lanxin back counterpart of enableHontaiVersion, with the same code match.
     */
    @GetMapping("/enable/lanxin/back")
    public BaseResponse enableLanxinBackVersion(String versionCode, boolean enable) {
        AmrVersionInfoPo info = AmrVersionInfo
                .getLastAmrVersionInfo(AmrVersionTypeEnmu.LANXIN_BACK.ordinal());
        if(info!=null && info.getVersionCode().equals(versionCode)){
            AmrVersionInfo.enable(info.getId(), enable);
            return BaseResponse.buildSuccessfulResponse("操作成功");
        }
        return BaseResponse.buildFailedResponse("版本信息错误");
    }


    /**
     * Records the upload as disabled, stamped with the current time. AmrVersionInfo.insertOrUpdate
     * decides between updating a record and inserting one, and its returned id is passed back.
     */
    private Long saveVersionInfo(String relativePath, String absolutePath,
            String versionCode, int type) {
        AmrVersionInfoPo amrVersionInfoPo = new AmrVersionInfoPo();
        amrVersionInfoPo.setVersionCode(versionCode);
        amrVersionInfoPo.setAbsolutePath(absolutePath);
        amrVersionInfoPo.setType(type);
        amrVersionInfoPo.setPath(relativePath);
        amrVersionInfoPo.setEnable(false);
        amrVersionInfoPo.setUploadTime(new Date());
        return AmrVersionInfo.insertOrUpdate(amrVersionInfoPo);
    }

    /**
     * Compares normalized absolute paths by name elements, so /root/base/x passes while
     * /root/baseX/x and /root/base itself fail. A string that cannot form a path returns false
     * instead of throwing.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            Path base = Paths.get(dir).toAbsolutePath().normalize();
            Path target = Paths.get(path).toAbsolutePath().normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Clears the other version records first, then asks the file service to remove the superfluous
     * files, and returns true whatever either step does.
     */
    private boolean deleteOtherVersion(String versionCode, int type,
            HttpServletRequest request) {
        AmrVersionInfo.deleteOtherVersion(versionCode, type);
        noumenonVersionFileService.deleteSuperfluousFile(versionCode, type, request);
        return true;
    }


}
