/*
 * Maps a version type to its storage directory and derives version codes from file names.
 * deleteSuperfluousFile combines these steps. It resolves the type's directory under the web
 * application root, lists it, and deletes each entry whose parsed code differs from the one being
 * kept.
 */
package com.raltafen.rcs.web.plugin.noumenon.service;

import com.raltafen.rcs.web.plugin.map.config.FileStorageConfiguration;
import com.raltafen.rcs.web.plugin.noumenon.enums.AmrVersionTypeEnmu;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NoumenonVersionFileService {
    public final static String NOUMENON_VERSION_HONTAI_FILE_PREFIX = "hontai_";
    public final static String NOUMENON_VERSION_LANXIN_BACK_FILE_PREFIX = "lxbackend_";
    @Autowired
    private FileStorageConfiguration fileStorageConfiguration;


    /**
     * Ignores type and strips every ".zip", keeping any prefix: "hontai_1.2.zip" yields
     * "hontai_1.2". deleteSuperfluousFile compares against this form.
     */
    public String parseVersionCode(String fileName, int type) {
        String res = fileName;
        return res.replace(".zip", "");
    }

    public String parseHontaiVersionCode(String fileName) {
        String res = fileName;
        if (res.contains(NOUMENON_VERSION_HONTAI_FILE_PREFIX)) {
            res = res.replace(".zip", "");
            // Takes the text after the first prefix: "hontai_1.2.zip" gives "1.2". A name that
            // ends with the prefix splits into one piece, so indexing [1] throws. Names without
            // the prefix come back unchanged, ".zip" included.
            res = res.split(NOUMENON_VERSION_HONTAI_FILE_PREFIX)[1];
        }
        return res;
    }

    public String parseLanxinBackVersionCode(String fileName) {
        String res = fileName;
        if (res.contains(NOUMENON_VERSION_LANXIN_BACK_FILE_PREFIX)) {
            res = res.replace(".zip", "");
            res = res.split(NOUMENON_VERSION_LANXIN_BACK_FILE_PREFIX)[1];
        }
        return res;
    }

    /**
     * Compares against enum ordinals, so 0 means HONTAI and 1 means LANXIN_BACK; any other value
     * returns null.
     */
    public String getNoumenonVersionFileBaseDir(int type) {
        String baseDir = null;
        if (type == AmrVersionTypeEnmu.HONTAI.ordinal()) {
            baseDir = fileStorageConfiguration.getStaticNoumenonDir();
        } else if (type == AmrVersionTypeEnmu.LANXIN_BACK.ordinal()) {
            baseDir = fileStorageConfiguration.getStaticLanXinBackNoumenonDir();
        }
        return baseDir;
    }


    public void deleteSuperfluousFile(String versionCode, int type, HttpServletRequest request) {
        String baseDir = request.getServletContext().getRealPath("/");
        // A null directory from an unknown type is appended as the literal text "null".
        baseDir += getNoumenonVersionFileBaseDir(type);

        File fileDir = new File(baseDir);
        if (!fileDir.isDirectory()) {
            return;
        }
        // listFiles returns null on an I/O error; that case is handled together with an empty
        // directory.
        File[] files = fileDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // 删除除当前版本外的所有文件，版本为空时全部删除
        for (File file : files) {
            if (versionCode == null) {
                // The delete result is ignored; subdirectories are listed too, and File.delete
                // does not remove a non-empty one.
                file.delete();
            } else {
                String fileVersionCode = parseVersionCode(file.getName(), type);
                if (!versionCode.equals(fileVersionCode)) {
                    file.delete();
                }
            }
        }
    }

}
