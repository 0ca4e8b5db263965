/*
 * Wires authentication: a Redisson client on one Redis server, the token cache manager, the
 * user-center token decoder and the servlet filter that guards requests. The filter gets the same
 * TokenManager bean, so tokens cached by one path are seen by the others, and it gets the
 * Ant-style exclude patterns bound from xforce.auth.exclude.
 */
package com.mimevex.bi.auth;

import com.mimevex.bi.auth.encryptions.impl.UserCenterAuthEncryption;
import com.mimevex.bi.auth.util.TokenManager;
import com.mimevex.bi.web.utils.authexclude.AuthExcludeConfig;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.codec.JsonJacksonCodec;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description 认证配置：Redis、token 缓存、用户中心认证方式及认证过滤器
 */
@Configuration
@EnableConfigurationProperties({AuthExcludeConfig.class})
public class AuthConfig {

    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(@Value("${spring.redis.host:127.0.0.1}") String host, @Value("${spring.redis.port:6379}") int port) {
        Config config = new Config();
        // 与 BI 登录一致，用户以 JSON 缓存
        config.setCodec(new JsonJacksonCodec(getClass().getClassLoader()));
        config.useSingleServer().setAddress("redis://" + host + ":" + port);
        return Redisson.create(config);
    }

    @Bean
    public TokenManager tokenManager() { return new TokenManager(); }

    @Bean
    public UserCenterAuthEncryption userCenterAuthEncryption() { return new UserCenterAuthEncryption(); }

    @Bean
    public FilterRegistrationBean<AuthFilter> authFilter(TokenManager tokenManager, AuthExcludeConfig authExcludeConfig) {
        AuthFilter authFilter = new AuthFilter();
        authFilter.setTokenManager(tokenManager);
        authFilter.setExcludeUrlPatterns(authExcludeConfig.getExclude());
        return new FilterRegistrationBean<>(authFilter);
    }
}
