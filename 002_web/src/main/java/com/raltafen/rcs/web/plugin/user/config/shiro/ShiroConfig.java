/*
 * Gives Shiro's Spring web starter its realm and URL rules: the listed paths pass without login
 * (anon), and the final catch-all sends every other request through form authentication (authc).
 */
package com.raltafen.rcs.web.plugin.user.config.shiro;

import org.apache.shiro.realm.Realm;
import org.apache.shiro.spring.web.config.DefaultShiroFilterChainDefinition;
import org.apache.shiro.spring.web.config.ShiroFilterChainDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The realm and the filter chain for shiro-spring-boot-web-starter: login, logout, the error page,
 * the robot-facing paths and the API pages are open, every other path needs a logged-in subject.
 */
@Configuration
public class ShiroConfig {

    @Bean
    public Realm realm() {
        return new RCSRealm();
    }

    @Bean
    public ShiroFilterChainDefinition shiroFilterChainDefinition() {
        // Definitions keep the order they were added in, and the first matching pattern wins, so
        // each anonymous path must be added before the catch-all.
        DefaultShiroFilterChainDefinition chain = new DefaultShiroFilterChainDefinition();
        chain.addPathDefinition("/login", "anon");
        chain.addPathDefinition("/logout", "anon");
        chain.addPathDefinition("/error", "anon");
        chain.addPathDefinition("/ercs/**", "anon");
        chain.addPathDefinition("/map/loadMapFileByAmr", "anon");
        chain.addPathDefinition("/map/downloadFile/**", "anon");
        chain.addPathDefinition("/static/**", "anon");
        chain.addPathDefinition("/externalTraffic/**", "anon");
        chain.addPathDefinition("/swagger-ui.html", "anon");
        chain.addPathDefinition("/swagger-resources/**", "anon");
        chain.addPathDefinition("/v2/api-docs", "anon");
        chain.addPathDefinition("/webjars/**", "anon");
        // Must stay last: placed earlier it would match every path, including /login, and demand a
        // logged-in subject for all of them.
        chain.addPathDefinition("/**", "authc");
        return chain;
    }
}
