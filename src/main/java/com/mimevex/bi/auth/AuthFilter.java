/*
 * Authenticates every request that is not a static page and does not match an excluded Ant-style
 * pattern, by trying each AuthEncryptionInterface bean from the Spring web context in turn. For
 * each one that finds a token, it looks the user up in the TokenManager cache and, on a miss,
 * decodes the request. The first user found lets the request through: the token key is recorded on
 * the request and the cached entry is stored or refreshed under the token. If no user is found,
 * the response gets 401 and the chain stops. init must run before doFilter because it fills the
 * static strategy list.
 */
package com.mimevex.bi.auth;

import com.mimevex.bi.auth.encryptions.AuthEncryptionInterface;
import com.mimevex.bi.web.utils.RequestUrlUtils;
import com.mimevex.bi.auth.util.TokenManager;
import com.mimevex.bi.user.beans.UserInfo;
import com.mimevex.bi.user.utils.BiTokenKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.CollectionUtils;
import org.springframework.util.PathMatcher;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 认证过滤器
 *
 */
public class AuthFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(AuthFilter.class);

    /**
     * Static, so it is shared by every instance of this filter; it is filled in init and set to
     * null in destroy.
     */
    private static List<AuthEncryptionInterface> authEncryptionInterfaces;

    private PathMatcher pathMatcher = new AntPathMatcher();

    /**
     * 不需要进行验证的请求
     */
    private List<String> excludeUrlPatterns;

    private TokenManager tokenManager;

    /**
     * Set by configuration before requests arrive; a null or empty list means nothing is excluded.
     */
    public void setExcludeUrlPatterns(List<String> excludeUrlPatterns) {
        this.excludeUrlPatterns = excludeUrlPatterns;
    }

    public void setTokenManager(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // 初始化authEncryptionInterfaces
        ServletContext servletContext = filterConfig.getServletContext();
        WebApplicationContext webApplicationContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);

        // The map is keyed by bean name, and strategies are tried in that map's iteration order.
        // If no beans exist, the list is empty and every request that is not excluded gets 401.
        Map<String, AuthEncryptionInterface> authEncryptionInterfaceMap = webApplicationContext.getBeansOfType(AuthEncryptionInterface.class);
        authEncryptionInterfaces = new ArrayList<>(authEncryptionInterfaceMap.values());

        log.info("发现{}种认证方式", authEncryptionInterfaces.size());
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest httpServletRequest = (HttpServletRequest) request;

        String requestURI = httpServletRequest.getRequestURI();

        boolean isStaticPage = RequestUrlUtils.isStaticPage(requestURI);

        boolean openApi = isOpenApi(requestURI);

        // openApi及静态资源直接放行
        if (openApi || isStaticPage) {
            chain.doFilter(request, response);
            return;
        }

        // 优先检查auth
        UserInfo authorizedUserInfo = null;
        // Declared outside the loop so that, after a break, token and tokenKey belong to the
        // strategy that produced the user.
        String token = null;
        String tokenKey = null;

        for (AuthEncryptionInterface authEncryptionInterface : authEncryptionInterfaces) {

            tokenKey = authEncryptionInterface.tokenKey();
            token = authEncryptionInterface.token(httpServletRequest);

            // A strategy that finds no token in this request is skipped without touching the
            // cache.
            if (StringUtils.isEmpty(token)) {
                continue;
            }

            // 检查cache中，如果命中且token未过期，表示校验通过
            authorizedUserInfo = tokenManager.getUser(token);
            if (authorizedUserInfo != null) {
                break;
            }

            // 解析请求获取用户信息
            try {
                // A decode failure is only logged, and the next strategy is tried.
                authorizedUserInfo = authEncryptionInterface.decode(httpServletRequest);
            } catch (Exception e) {
                log.info("Parse Token Error:" + authEncryptionInterface.getClass());
                continue;
            }

            if (authorizedUserInfo != null) {
                break;
            }
        }

        // Reached with null when every strategy lacked a token, missed the cache and failed or
        // returned null. Otherwise the tokenKey is stored on the request and the user is cached
        // under the token before the chain continues.
        if (authorizedUserInfo == null) {
            noAuth((HttpServletResponse) response);
            return;
        }

        // 设置tokenKey，方便动态识别
        BiTokenKey.set(httpServletRequest, tokenKey);

        // 正常访问
        tokenManager.putUserOrRefreshExpire(token, authorizedUserInfo);

        chain.doFilter(request, response);
    }

    private boolean isOpenApi(String url) {

        if (CollectionUtils.isEmpty(excludeUrlPatterns)) {
            return false;
        }

        for (String pattern : excludeUrlPatterns) {
            if (pathMatcher.match(pattern, url)) {
                log.info("例外路径,放行 - {}", url);
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
       authEncryptionInterfaces = null;
    }

    private void noAuth(HttpServletResponse httpServletResponse) {
        // Only the status is set; no body is written.
        httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
