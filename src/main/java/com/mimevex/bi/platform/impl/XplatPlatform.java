/*
 * Spring component for the tenant-based platform: it selects BY_TENANT distribution, needs no
 * setup and returns null for option queries. So getPermissionScopeOptions yields null after
 * normalising paging.
 */
package com.mimevex.bi.platform.impl;

import com.mimevex.bi.platform.BasePlatform;
import com.mimevex.bi.platform.permissions.PermissionDistributionMethod;
import com.mimevex.bi.platform.permissions.request.PermissionScopeRequest;
import com.mimevex.bi.platform.permissions.response.PermissionScopeResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class XplatPlatform extends BasePlatform {

    /**
     * 排列查询宙斯租户信息
     */
    @Value("${xforce.platforms.xplat.permissionScopeUrl:}")
    private String permissionScopeUrl;

    @Override
    protected PermissionDistributionMethod determinePermissionDistributionMethod() {
        // BY_TENANT carries no user-scope function, so getUserPermissionScopeFunction returns null
        // for this platform.
        return PermissionDistributionMethod.BY_TENANT;
    }

    @Override
    public void init() {

    }

    @Override
    protected PermissionScopeResponse doGetPermissionScopeOptions(PermissionScopeRequest request) {
        return null;
    }


}
