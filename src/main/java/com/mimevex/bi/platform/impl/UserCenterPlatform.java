/*
 * Spring component that lists user-centre roles as permission-scope options for role-based
 * distribution. It sends tenant, paging and keyword parameters to the configured
 * permissionScopeUrl through OkHttpInstance, using the current request user's access token as an
 * app-token header. It maps the JSON page result into role options and a page summary.
 */
package com.mimevex.bi.platform.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mimevex.bi.http.OkHttpInstance;
import com.mimevex.bi.platform.BasePlatform;
import com.mimevex.bi.platform.permissions.PermissionDistributionMethod;
import com.mimevex.bi.platform.permissions.request.PermissionScopeRequest;
import com.mimevex.bi.platform.permissions.response.PermissionScopeResponse;
import com.mimevex.bi.platform.permissions.response.scope.PermissionScopeOption;
import com.mimevex.bi.platform.permissions.response.scope.PermissionsScopePage;
import com.mimevex.bi.user.utils.RequestUserContext;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class UserCenterPlatform extends BasePlatform {

    private static final Logger log = LoggerFactory.getLogger(UserCenterPlatform.class);

    /**
     * Header name under which the user's access token is sent.
     */
    private static final String USER_CENTER_TOKEN = "x-app-token";

    /**
     * 排列查询用户中心角色信息
     */
    @Value("${xforce.platforms.usercenter.permissionScopeUrl:}")
    private String permissionScopeUrl;

    @Autowired
    private OkHttpInstance okHttpInstance;

    public String getPermissionScopeUrl() {
        return permissionScopeUrl;
    }

    public void setPermissionScopeUrl(String permissionScopeUrl) {
        this.permissionScopeUrl = permissionScopeUrl;
    }

    public OkHttpInstance getOkHttpInstance() {
        return okHttpInstance;
    }

    public void setOkHttpInstance(OkHttpInstance okHttpInstance) {
        this.okHttpInstance = okHttpInstance;
    }

    @Override
    protected PermissionDistributionMethod determinePermissionDistributionMethod() {
        // BY_ROLE means a user's scope values come from UserInfo::getRoles.
        return PermissionDistributionMethod.BY_ROLE;
    }

    @Override
    public void init() {

    }

    /**
     * Expects a body shaped as result.content with id and name entries, plus result.totalPages and
     * result.totalElements. A non-success status, a missing key or a parse error is rethrown
     * wrapped in a RuntimeException.
     */
    @Override
    public PermissionScopeResponse doGetPermissionScopeOptions(PermissionScopeRequest request) {
        List<PermissionScopeOption> retList = Lists.newArrayList();
        PermissionsScopePage retPage = new PermissionsScopePage();
        Map<String, String> data = Maps.newHashMap();
        // Roles are queried per tenant, taken from the request rather than from the user.
        data.put("tenantId", request.getTenantId());
        // This service names the paging parameters page and row; the values are already
        // normalised, so pageSize 0 is sent as row "20".
        data.put("page", String.valueOf(request.getPageNum()));
        data.put("row", String.valueOf(request.getPageSize()));
        data.put("roleName", request.getKeywords());
        Map<String, String> header = Maps.newHashMap();
        // Read before the try block, so a failure getting the user or token is not wrapped.
        header.put(USER_CENTER_TOKEN, RequestUserContext.get().getAccessToken());
        Response response = null;
        try {
            response = okHttpInstance.getToResponse(permissionScopeUrl, data, header);
            log.info(response.toString());
            // Assert.isTrue throws IllegalArgumentException with this message, which the catch
            // wraps.
            Assert.isTrue(response.isSuccessful(), "获取用户中心角色失败");
            Map<String, Object> body = JSONObject.parseObject(response.body().string(), Map.class);
            Map<String, Object> result = (Map<String, Object>) body.get("result");
            List<Map<String, Object>> content = (List<Map<String, Object>>) result.get("content");

            content.forEach((each) -> {
                PermissionScopeOption permissionScopeOption = new PermissionScopeOption();
                // toString yields the option code whether id is numeric or text; a missing key
                // throws NullPointerException, which is wrapped.
                permissionScopeOption.setPermissionScopeCode(each.get("id").toString());
                permissionScopeOption.setPermissionScopeName(each.get("name").toString());
                retList.add(permissionScopeOption);
            });
            retPage.setPageNum(request.getPageNum());
            retPage.setPageSize(request.getPageSize());
            // totalPages and totalElements are parsed from their string form, so a number 4 and a
            // string "4" both give 4.
            retPage.setPages(Integer.parseInt(result.get("totalPages").toString()));
            retPage.setTotal(Integer.parseInt(result.get("totalElements").toString()));
        } catch (Throwable error) {
            // Catching Throwable also wraps Errors, so every failure reaches callers as a
            // RuntimeException.
            throw new RuntimeException(error);
        } finally {
            // response stays null when the call threw before returning.
            if (response != null) {
                response.close();
            }
        }
        PermissionScopeResponse retResult = new PermissionScopeResponse();
        retResult.setList(retList);
        retResult.setPage(retPage);
        return retResult;
    }
}
