/*
 * Base for platforms: each subclass names its PermissionDistributionMethod, which is stored once
 * per instance and exposed together with that method's user-scope function. Option queries enter
 * through getPermissionScopeOptions, which fixes paging values and then delegates to the
 * subclass's doGetPermissionScopeOptions.
 */
package com.mimevex.bi.platform;

import com.google.common.base.Function;
import com.mimevex.bi.platform.permissions.PermissionDistributable;
import com.mimevex.bi.platform.permissions.PermissionDistributionMethod;
import com.mimevex.bi.platform.permissions.request.PermissionScopeRequest;
import com.mimevex.bi.platform.permissions.response.PermissionScopeResponse;
import com.mimevex.bi.user.beans.UserInfo;

import java.util.Collection;

import javax.annotation.PostConstruct;

public abstract class BasePlatform implements PermissionDistributable {

    /**
     * This initializer runs during superclass construction, before subclass fields are set, so
     * determinePermissionDistributionMethod must return a constant without reading instance
     * fields, as the shown subclasses do by returning enum constants.
     */
    protected PermissionDistributionMethod permissionDistributionMethod = determinePermissionDistributionMethod();

    /**
     * 定义权限下发方式
     */
    protected abstract PermissionDistributionMethod determinePermissionDistributionMethod();

    /**
     * 执行平台类所需的配置等前置条件，注解@PostConstruct
     */
    @PostConstruct
    public abstract void init();

    @Override
    public PermissionDistributionMethod getPermissionDistributionMethod() {
        return permissionDistributionMethod;
    }

    @Override
    public Function<UserInfo, Collection<String>> getUserPermissionScopeFunction() {
        // Forwards the strategy's function unchanged, so for BY_TENANT callers receive null.
        return permissionDistributionMethod.getUserPermissionScopeFunction();
    }

    @Override
    public PermissionScopeResponse getPermissionScopeOptions(PermissionScopeRequest request) {
        // The request is mutated in place: pageNum 0 and pageSize -5 become 1 and 20, and callers
        // see the new values.
        if (request.getPageNum() < 1) {
            request.setPageNum(1);
        }
        if (request.getPageSize() < 1) {
            request.setPageSize(20);
        }
        return doGetPermissionScopeOptions(request);
    }

    protected abstract PermissionScopeResponse doGetPermissionScopeOptions(PermissionScopeRequest request);
}
