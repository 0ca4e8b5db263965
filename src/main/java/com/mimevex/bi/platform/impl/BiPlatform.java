/*
 * Spring component that lists BI roles as permission-scope options for role-based distribution. It
 * sends paging and keyword parameters to the configured permissionScopeUrl through OkHttpInstance,
 * authenticated with the current request user's access token from RequestUserContext. It then
 * turns the JSON result into a list of role options and a page summary.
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
import com.mimevex.bi.user.beans.UserInfo;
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
public class BiPlatform extends BasePlatform {

    private static final Logger log = LoggerFactory.getLogger(BiPlatform.class);

    /**
     * 排列查询bi角色信息
     */
    @Value("${xforce.platforms.bi.permissionScopeUrl:}")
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
     * Expects a body shaped as result.datas with roleId and roleName entries, plus result.pages
     * and result.allCount. A non-success status, a missing key or a parse error is rethrown
     * wrapped in a RuntimeException.
     */
    @Override
    public PermissionScopeResponse doGetPermissionScopeOptions(PermissionScopeRequest request) {
        List<PermissionScopeOption> retList = Lists.newArrayList();
        PermissionsScopePage retPage = new PermissionsScopePage();
//        当前请求用户信息
        UserInfo userInfo = RequestUserContext.get();
        Map<String, String> data = Maps.newHashMap();
        // Paging was already normalised by the base class, so a requested pageNum of 0 is sent as
        // curPage "1".
        data.put("curPage", String.valueOf(request.getPageNum()));
        data.put("pageSize", String.valueOf(request.getPageSize()));
        // The search keywords are sent as the roleName filter.
        data.put("roleName", request.getKeywords());
        Map<String, String> header = Maps.newHashMap();
        // This token read happens before the try block, so a failure here is not wrapped or caught
        // below.
        header.put("X-Access-Token", userInfo.getAccessToken());
        // Declared outside the try so the finally block can close it.
        Response response = null;
        try {
            response = okHttpInstance.getToResponse(permissionScopeUrl, data, header);
            log.info(response.toString());
            // Assert.isTrue throws IllegalArgumentException with this message, which the catch
            // below wraps.
            Assert.isTrue(response.isSuccessful(), "获取BI角色失败");
            Map<String, Object> body = JSONObject.parseObject(response.body().string(), Map.class);
            Map<String, Object> result = (Map<String, Object>) body.get("result");
            List<Map<String, Object>> datas = (List<Map<String, Object>>) result.get("datas");
//            element to PermissionScopeOption
            datas.forEach((each) -> {
                PermissionScopeOption permissionScopeOption = new PermissionScopeOption();
                // toString turns numeric or string ids alike into the option code; a missing key
                // throws NullPointerException, which is wrapped.
                permissionScopeOption.setPermissionScopeCode(each.get("roleId").toString());
                permissionScopeOption.setPermissionScopeName(each.get("roleName").toString());
                retList.add(permissionScopeOption);
            });
//            result to PermissionScopePage
            retPage.setPageNum(request.getPageNum());
            retPage.setPageSize(request.getPageSize());
            // Parsing via toString accepts both a JSON number 3 and a string "3", each giving 3.
            retPage.setPages(Integer.parseInt(result.get("pages").toString()));
            retPage.setTotal(Integer.parseInt(result.get("allCount").toString()));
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
        // Reached only on success; the list and page are assembled after the connection is closed.
        PermissionScopeResponse result = new PermissionScopeResponse();
        result.setList(retList);
        result.setPage(retPage);
        return result;
    }
}
