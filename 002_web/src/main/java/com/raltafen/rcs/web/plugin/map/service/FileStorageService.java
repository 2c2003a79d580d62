package com.raltafen.rcs.web.plugin.map.service;

import com.raltafen.rcs.web.plugin.map.config.FileStorageConfiguration;
import com.raltafen.rcs.web.plugin.map.model.MapSaveResult;
import com.raltafen.rcs.web.plugin.noumenon.model.NoumenonSaveResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Stores uploaded map and robot software files in the folders of FileStorageConfiguration.
 */
@Service
public class FileStorageService {

    private static final Logger log = LoggerFactory.getLogger(FileStorageService.class);

    private final FileStorageConfiguration fileStorageConfiguration;

    public FileStorageService(FileStorageConfiguration fileStorageConfiguration) {
        this.fileStorageConfiguration = fileStorageConfiguration;
    }

    public FileStorageConfiguration getFileStorageConfiguration() {
        return fileStorageConfiguration;
    }

    /**
     * Saves the upload at filePath, replacing an older file. A map zip is also unpacked beside
     * itself, its background .png named after the zip (floor1.zip gives floor1.png). The result's
     * file name is filePath.
     */
    public MapSaveResult storeFile(MultipartFile file, String filePath) {
        Path target = Paths.get(filePath).toAbsolutePath().normalize();
        boolean exist = Files.exists(target);
        try {
            Files.createDirectories(target.getParent());
            try (InputStream in = file.getInputStream()) {
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
            if (filePath.endsWith(".zip")) {
                unzip(target);
            }
        } catch (IOException e) {
            log.error("store file {} failed", filePath, e);
            return new MapSaveResult(filePath, exist, "文件保存失败: " + e.getMessage(), false);
        }
        return new MapSaveResult(filePath, exist, exist ? "文件已覆盖" : "文件上传成功", true);
    }

    /**
     * Entries go flat into the zip's folder; only their last name part is used.
     */
    private void unzip(Path zip) throws IOException {
        String zipName = zip.getFileName().toString();
        String baseName = zipName.substring(0, zipName.lastIndexOf('.'));
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            for (ZipEntry entry : zipFile.stream().filter(e -> !e.isDirectory()).collect(Collectors.toList())) {
                String name = Paths.get(entry.getName()).getFileName().toString();
                if (name.endsWith(".png")) {
                    name = baseName + ".png";
                }
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, zip.resolveSibling(name), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Saves a robot software package at absolutePath, replacing an older file.
     */
    public NoumenonSaveResult storeNoumenonFile(MultipartFile file, String absolutePath) {
        Path target = Paths.get(absolutePath).normalize();
        String fileName = target.getFileName().toString();
        try {
            Files.createDirectories(target.getParent());
            try (InputStream in = file.getInputStream()) {
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            log.error("store file {} failed", absolutePath, e);
            return new NoumenonSaveResult(fileName, "文件保存失败: " + e.getMessage(), false);
        }
        return new NoumenonSaveResult(fileName, "文件上传成功", true);
    }

    /**
     * The file at fileName under the map folder; throws when there is none.
     */
    public Resource loadFileAsResource(String fileName) {
        Path filePath = Paths.get(fileStorageConfiguration.getStaticMapDir()).toAbsolutePath().resolve(fileName)
                .normalize();
        try {
            Resource resource = new UrlResource(filePath.toUri());
            if (resource.exists()) {
                return resource;
            }
        } catch (MalformedURLException e) {
            log.error("bad file path {}", filePath, e);
        }
        throw new IllegalArgumentException("File not found " + fileName);
    }

    /**
     * Deletes a stored map file. When it lies in its own folder directly under the map folder (as
     * uploads are stored), that folder goes with it, unpacked files included.
     */
    public void deleteFile(String filePath) {
        if (filePath == null) {
            return;
        }
        Path file = Paths.get(filePath).toAbsolutePath().normalize();
        Path mapDir = Paths.get(fileStorageConfiguration.getStaticMapDir()).toAbsolutePath().normalize();
        Path folder = file.getParent();
        try {
            if (folder != null && mapDir.equals(folder.getParent())) {
                FileSystemUtils.deleteRecursively(folder);
            } else {
                Files.deleteIfExists(file);
            }
        } catch (IOException e) {
            log.error("delete file {} failed", filePath, e);
        }
    }

    /**
     * Writes the files under dir to the response as one zip download named after dir.
     */
    public static void zip(String dir, HttpServletResponse response) {
        Path base = Paths.get(dir).toAbsolutePath().normalize();
        response.setContentType("application/zip");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + base.getFileName() + ".zip\"");
        try (Stream<Path> walk = Files.walk(base)) {
            List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            OutputStream out = response.getOutputStream();
            ZipOutputStream zos = new ZipOutputStream(out);
            for (Path path : files) {
                zos.putNextEntry(new ZipEntry(base.relativize(path).toString().replace(File.separatorChar, '/')));
                Files.copy(path, zos);
                zos.closeEntry();
            }
            zos.finish();
            out.flush();
        } catch (IOException e) {
            log.error("zip {} failed", dir, e);
        }
    }
}
