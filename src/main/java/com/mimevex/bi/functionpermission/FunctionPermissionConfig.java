/*
 * Registers one permission-checking interceptor with Spring MVC for every mapped path. It is built
 * through a bean method, so the interceptor is a container bean and its injected fields are filled
 * in.
 */
package com.mimevex.bi.functionpermission;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * @description 功能鉴权拦截器配置
 */
@Configuration
public class FunctionPermissionConfig implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(functionPermissionInterceptor());
    }

    @Bean
    public HandlerInterceptor functionPermissionInterceptor() { return new FunctionPermissionInterceptor(); }
}
