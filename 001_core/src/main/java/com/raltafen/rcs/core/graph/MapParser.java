/*
 * Parsers that turn an uploaded zip map package into a TopologyMap. isSupport accepts a package
 * that holds an entry ending in getSupportSuffix's suffix, and getTranscript gives a fresh
 * instance of the implementing class for each parse.
 */
package com.raltafen.rcs.core.graph;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * 地图包(zip)解析器.
 */
public interface MapParser {

    /**
     * 解析地图包, mapId为已入库地图的id
     */
    TopologyMap parse(File file, Long mapId);

    /**
     * 地图包内地图文件的后缀, 为null时不支持任何地图包
     */
    default String getSupportSuffix() {
        return null;
    }

    /**
     * 地图包内有getSupportSuffix后缀的文件时支持; 不是zip文件时不支持
     */
    default boolean isSupport(File file) {
        String suffix = getSupportSuffix();
        if (suffix == null) {
            return false;
        }
        // Only the end of each entry name is tested, so a nested entry such as dir/site.smap
        // matches the suffix .smap. A file that is unreadable or not a zip throws IOException here
        // and yields false.
        try (ZipFile zipFile = new ZipFile(file)) {
            return zipFile.stream().anyMatch(e -> e.getName().endsWith(suffix));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 同类的新解析器, 解析状态保存在实例中, 每次解析用新实例
     */
    default MapParser getTranscript() {
        try {
            // The implementing class needs an accessible no-argument constructor; any reflective
            // failure is rethrown as IllegalStateException.
            return getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can not create map parser " + getClass().getName(), e);
        }
    }
}
