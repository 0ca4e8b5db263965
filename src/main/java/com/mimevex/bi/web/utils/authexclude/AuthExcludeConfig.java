/*
 * Binds xforce.auth.exclude as a list of Ant paths. AuthConfig passes it to AuthFilter unchanged.
 */
package com.mimevex.bi.web.utils.authexclude;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 不需要认证的路径（Ant 风格）
 */
@Data
@ConfigurationProperties(prefix = "xforce.auth")
public class AuthExcludeConfig {

    private List<String> exclude;
}
