/*
 * Adds AmrArgumentResolver to Spring MVC's custom argument resolvers, so controller parameters it
 * supports are filled by it.
 */
package com.raltafen.rcs.core.config;

import com.raltafen.rcs.core.controller.AmrArgumentResolver;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {
	
	@Override
    public void addArgumentResolvers(
            List<HandlerMethodArgumentResolver> resolvers) {
        // Spring consults custom resolvers after its built-in ones.
        resolvers.add(new AmrArgumentResolver());
    }
}
