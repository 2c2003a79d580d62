package com.raltafen.rcs.web.plugin.map.config;

import com.raltafen.rcs.web.plugin.map.service.FileStorageService;

import java.io.File;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Component
public class PngResourceConfig implements WebMvcConfigurer{
    private Logger logger= LoggerFactory.getLogger(PngResourceConfig.class);
    @Resource
    FileStorageService fileStorageService;

    public String getPngPath(){
        String pngPath=fileStorageService.getFileStorageConfiguration().getStaticMapDir();
        // The path becomes absolute against the working directory, so with /opt/app as the working
        // directory the value is "file:/opt/app/static/maps", because File drops the trailing
        // separator.
        pngPath="file:"+new File(pngPath).getAbsolutePath();
        logger.info("pre png path is -> {}",pngPath);
        return pngPath;
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler("/static/**")//浏览器访问路径
                .addResourceLocations(getPngPath());//文件存储的真实路径
    }
}
