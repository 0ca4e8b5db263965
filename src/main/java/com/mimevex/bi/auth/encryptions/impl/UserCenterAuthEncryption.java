/*
 * Turns a user-center request into a BI UserInfo. The token is read from a cookie, then a header,
 * then a request parameter, and its signature is checked with the configured secret. The
 * compressed JSON in its userinfo claim then becomes an AuthorizedUser. A tenant id taken from the
 * tenantId header or path variable, when present and numeric, must match the token's tenant.
 * Failed checks throw IllegalArgumentException from Spring's Assert.
 */
package com.mimevex.bi.auth.encryptions.impl;

import com.mimevex.bi.auth.encryptions.AuthEncryptionInterface;
import com.mimevex.bi.platform.AuthSource;
import com.mimevex.bi.user.beans.UserInfo;
import com.calnelor.tenantsecurity.domain.AuthorizedUser;
import com.calnelor.tenantsecurity.domain.UserType;
import com.calnelor.tenantsecurity.jwt.JwtUtils;
import com.calnelor.tenantsecurity.utils.CompressionUtils;
import com.calnelor.tenantsecurity.utils.JsonUtils;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.util.WebUtils;

public class UserCenterAuthEncryption implements AuthEncryptionInterface {

    private static final Logger log = LoggerFactory.getLogger(UserCenterAuthEncryption.class);

    private static final String NOT_USER_CENTER = "非用户中心的用户";

    /** token key */
    @Value("${xforce.encriptions.usercenter.accessTokenKey:xforce-saas-token}")
    private String accessTokenKey = "";

    /**
     * Secret passed to JwtUtils.verifyAndDecodeToken; unlike accessTokenKey, this property has no
     * default value here.
     */
    @Value("${xforce.encriptions.usercenter.secret}")
    private String secret;


    @Override
    public String tokenKey() {
        return accessTokenKey;
    }

    @Override
    public String token(HttpServletRequest request) {
        // Lookup order is the cookie named by UserType.USER.tokenKey(), then the header named by
        // accessTokenKey, then a request parameter with the cookie's name. A present cookie wins
        // even if its value is empty, and null comes back when no source has the token.
        Cookie tokenCookie = WebUtils.getCookie(request, UserType.USER.tokenKey());
        if (tokenCookie != null) {
            return tokenCookie.getValue();
        }
        log.warn("Cookie中无token");
        String token = request.getHeader(accessTokenKey);
        if (StringUtils.isNotEmpty(token)) {
            return token;
        }
        log.warn("Header中无token");
        return WebUtils.findParameterValue(request, UserType.USER.tokenKey());
    }


    @Override
    public UserInfo decode(HttpServletRequest request) throws Exception {
        String token = token(request);

        // An absent or blank token fails here with IllegalArgumentException before any JWT work is
        // done.
        Assert.hasText(token, "用户中心认证方式取到token为空");

        // Verifies the signature and extracts the claims; a null map is rejected on the next line
        // as not logged in.
        final Map<String, String> claims = JwtUtils.verifyAndDecodeToken(secret, token);

        Assert.notNull(claims, "claims == null, 访问失败，没有登录");

        AuthorizedUser userOfUserCenter = getUserOfUserCenter(request, claims, token);

        return transferToBIUser(userOfUserCenter);
    }

    /**
     * Copies only the fields BI needs. The tenant id is stored as text through String.valueOf, and
     * the source is fixed to USER_CENTER.
     */
    private UserInfo transferToBIUser(AuthorizedUser userOfUserCenter) {
        UserInfo userInfo = new UserInfo();
        userInfo.setAccessToken(userOfUserCenter.token());
        userInfo.setAuthSource(AuthSource.USER_CENTER);
        userInfo.setUsername(userOfUserCenter.getUsername());
        userInfo.setTenantId(String.valueOf(userOfUserCenter.getTenantId()));
        userInfo.setTenantCode(userOfUserCenter.getTenantCode());
        userInfo.setMobile(userOfUserCenter.getMobile());
        userInfo.setEmail(userOfUserCenter.getEmail());
        return userInfo;
    }

    private AuthorizedUser getUserOfUserCenter(HttpServletRequest request, Map<String, String> claims, final String token) {
        // The userinfo claim holds a compressed JSON user; an empty decode result is rejected as
        // an invalid token.
        String userinfo = CompressionUtils.decode(claims.get("userinfo"));
        Assert.hasText(userinfo, "访问失败，无效令牌");
        AuthorizedUser userInfo = JsonUtils.fromJson(userinfo, AuthorizedUser.class);

        Assert.notNull(userInfo, "userinfo is null");

        // An optional tenant id from the request narrows access: when given, it must equal the
        // token's tenant. For example, header tenantId=42 with a token for tenant 7 fails.
        Long tenantId = getTenantId(request);

        if (tenantId != null) {
            Assert.isTrue(tenantId.equals(userInfo.getTenantId()), "访问失败，租户与令牌不符");
            userInfo.setTenantId(tenantId);
        }

        // Keeps the raw token on the user so transferToBIUser can copy it into accessToken.
        userInfo.setToken(token);
        return userInfo;
    }

    private Long getTenantId(HttpServletRequest request) {
        // Reads the header first; path template variables are consulted only when the header is
        // missing entirely, not when it is blank.
        String tenantIdStr = request.getHeader("tenantId");

        if(tenantIdStr == null) {
            Map<String, String> pathVariables = (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
            if(!CollectionUtils.isEmpty(pathVariables)) {
                tenantIdStr = pathVariables.get("tenantId");
            }
        }
        Long tenantId = null;
        try {
            // Long.parseLong throws NumberFormatException for null, blank or non-numeric text. Any
            // of these is logged and yields null, which skips the tenant check.
            tenantId = Long.parseLong(tenantIdStr);
        } catch (NumberFormatException e) {
            log.warn(e.getMessage() + ", tenantId = " + tenantIdStr);
        }

        return tenantId;
    }
}
