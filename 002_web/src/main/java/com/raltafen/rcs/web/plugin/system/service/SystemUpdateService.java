/*
 * Contract for storing uploaded update packages, launching an update from a stored package by file
 * name, and listing the packages kept on disk.
 */
package com.raltafen.rcs.web.plugin.system.service;

import com.raltafen.jlego.base.BaseResponse;
import com.raltafen.rcs.web.plugin.map.model.UploadFileResponse;
import com.raltafen.rcs.web.plugin.system.model.RcsPackageVo;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public interface SystemUpdateService {

    BaseResponse<UploadFileResponse> uploadRcs(MultipartFile file);

    BaseResponse<String> updateRcs(String filename);

    BaseResponse<List<RcsPackageVo>> listUpdates();

}
