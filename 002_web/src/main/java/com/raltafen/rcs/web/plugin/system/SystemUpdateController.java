/*
 * Three endpoints under /system handle system package upgrades. A multipart upload takes a package
 * file, a PUT runs an upgrade from a named file, and a GET lists packages. Each endpoint passes
 * its input straight to SystemUpdateService and returns that service's response unchanged.
 */
package com.raltafen.rcs.web.plugin.system;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationEnum;
import com.raltafen.rcs.web.plugin.analysis.operation.aop.OperationLogPoint;
import com.raltafen.rcs.web.plugin.map.model.UploadFileResponse;
import com.raltafen.rcs.web.plugin.system.model.RcsPackageVo;
import com.raltafen.rcs.web.plugin.system.service.SystemUpdateService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * RCS升级
 */
@RestController
@RequestMapping(value = "/system")
public class SystemUpdateController {

    @Resource
    SystemUpdateService systemUpdateService;


    @PostMapping(value = "/uploadFile")
    public BaseResponse<UploadFileResponse> uploadFile(@RequestParam("file") MultipartFile file) {
        return systemUpdateService.uploadRcs(file);
    }

    /**
     * The annotation records this call as an RCS_UPDATE operation. filename is a required request
     * parameter handed to updateRcs.
     */
    @PutMapping("/upgrade")
    @OperationLogPoint(path = OperationEnum.RCS_UPDATE)
    public BaseResponse<String> upgrade(@RequestParam String filename) {
        return systemUpdateService.updateRcs(filename);
    }

    /**
     * The path has no leading slash, but Spring still maps it as /system/listUpdates.
     */
    @GetMapping("listUpdates")
    public BaseResponse<List<RcsPackageVo>> listRcsPackage() {
        return systemUpdateService.listUpdates();
    }

}
