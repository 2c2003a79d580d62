/*
 * Gives the storage locations the map module uses as relative paths, which resolve against the
 * process working directory. For example, on Unix the map directory is "static/maps/".
 */
package com.raltafen.rcs.web.plugin.map.config;

import java.io.File;

import org.springframework.context.annotation.Configuration;

@Configuration
public class FileStorageConfiguration {

    public String getStaticMapDir() {
        return "static" + File.separator + "maps" + File.separator;
    }
    public String getStaticNoumenonDir() {
        return "noumenons" + File.separator + "hontai" + File.separator;
    }
    public String getStaticLanXinBackNoumenonDir() {
        return "noumenons" + File.separator + "lanxinback" + File.separator;
    }

    /**
     * Unlike the other getters, this path has no trailing separator.
     */
    public String getRcsLogPath() {
        return "logs";
    }

}
