/*
 * Decides before each controller call whether the request may go ahead. Static files, excluded
 * open-API paths, handlers that are not controller methods, and handlers marked WithoutAuth pass
 * straight through. For everything else, the token in a request header is looked up in Redis, and
 * the stored user is put in the request context. Every menu code the method asks for through
 * HasMenu must then be among that user's menus. A refusal only sets status 401 and returns false.
 */
package com.mimevex.bi.functionpermission;

import com.mimevex.bi.functionpermission.anno.HasMenu;
import com.mimevex.bi.functionpermission.anno.WithoutAuth;
import com.mimevex.bi.user.beans.UserInfo;
import com.mimevex.bi.user.utils.BiTokenKey;
import com.mimevex.bi.user.utils.RequestUserContext;
import com.mimevex.bi.web.utils.RequestUrlUtils;
import com.mimevex.bi.web.utils.authexclude.AuthExcludeConfig;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.util.CollectionUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * @description 功能鉴权拦截器
 */
@EnableConfigurationProperties({AuthExcludeConfig.class})
public class FunctionPermissionInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(FunctionPermissionInterceptor.class);

    // Token lifetime in seconds; each successful lookup resets the token key's expiry to this, so
    // sessions slide while in use.
    @Value("${xforce.auth.tokenTimeOut}")
    private long tokenTimeOut;
    // Empty by default; when set, it overrides every other choice of token header name.
    @Value("${xforce.auth.customerTokenKey:}")
    private String customerTokenKey;

    @Autowired
    private RedissonClient redissonClient;
    @Autowired
    private AuthExcludeConfig authExcludeConfig;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String requestURI = request.getRequestURI();
        //排除所有静态文件
        boolean isStaticPage = RequestUrlUtils.isStaticPage(requestURI);
        //排除openapi
        boolean isOpenApi = RequestUrlUtils.isOpenApi(requestURI, authExcludeConfig.getExclude());
        if (isStaticPage || isOpenApi) {
            return true;
        }
        HandlerMethod handlerMethod = null;
        if (handler instanceof HandlerMethod) {
            handlerMethod = (HandlerMethod) handler;
        } else {
            return true;
        }

        //不需要权限拦截的method
        WithoutAuth withoutAuth = handlerMethod.getMethodAnnotation(WithoutAuth.class);
        // A class-level WithoutAuth exempts every handler method of that controller.
        if (withoutAuth != null || handlerMethod.getBeanType().isAnnotationPresent(WithoutAuth.class)) {
            return true;
        }

        //获取用户信息
        String token = request.getHeader(this.getTokenKey(request));
        // A missing, empty or unknown token gives 401 before any menu check.
        UserInfo userInfo = this.getUser(token);
        if (userInfo == null) {
            this.noAuth(response);
            return false;
        }

        //检查是否拥有权限
        HasMenu methodAnnotation = handlerMethod.getMethodAnnotation(HasMenu.class);
        // Methods without HasMenu, or with an empty list, need only a valid login.
        if (methodAnnotation == null || methodAnnotation.value() == null || methodAnnotation.value().length == 0) {
            return true;
        }
        if (CollectionUtils.isEmpty(userInfo.getMenus())) {
            this.noAuth(response);
            return false;
        }
        boolean result = true;
        // Every listed code must be present: for example {"a","b"} against menus [a] fails on "b".
        // The reverse order of checking doesn't change the outcome.
        for (int i = methodAnnotation.value().length - 1; i >= 0; i--) {
            String needPermission = methodAnnotation.value()[i];
            if (!userInfo.getMenus().contains(needPermission)) {
                this.noAuth(response);
                result = false;
                break;
            }
        }
        return result;
    }

    // Header name order: the configured customerTokenKey, then BiTokenKey for this request, then
    // X-Access-Token.
    private String getTokenKey(HttpServletRequest request) {
        if (StringUtils.isNotEmpty(customerTokenKey)) {
            return customerTokenKey;
        }
        String biTokenKey = BiTokenKey.get(request);
        if (StringUtils.isNotEmpty(biTokenKey)) {
            return biTokenKey;
        }
        return "X-Access-Token";
    }

    // No body is written; returning false afterwards keeps the handler from running.
    private void noAuth(HttpServletResponse httpServletResponse) {
        httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }

    private UserInfo getUser(String token) {
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        // The key is the fixed prefix plus the raw token.
        RBucket<Object> bucket = redissonClient.getBucket("xforce_bi:access_token:" + token);
        if (!bucket.isExists()) {
            return null;
        }
        bucket.expire(tokenTimeOut, TimeUnit.SECONDS);
        UserInfo userInfo = (UserInfo) bucket.get();
        // The user is set before the menu checks, so it is in the context even when HasMenu later
        // refuses the request.
        RequestUserContext.set(userInfo);
        return userInfo;
    }


}
