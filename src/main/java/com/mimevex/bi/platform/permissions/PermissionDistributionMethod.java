/*
 * Defines the two ways a platform distributes permissions, each with a description, a label, a
 * list title and a function extracting a user's scope values. BasePlatform stores one constant per
 * platform and forwards its function. toResponse exposes only the three text fields.
 */
package com.mimevex.bi.platform.permissions;

import com.google.common.base.Function;
import com.mimevex.bi.platform.permissions.response.PermissionDistributionMethodResponse;
import com.mimevex.bi.user.beans.UserInfo;

import java.util.Collection;

/**
 * 平台权限分配策略枚举类
 */
public enum PermissionDistributionMethod {

    /**
     * Its user-scope function is null, so code calling getUserPermissionScopeFunction for this
     * strategy must handle null.
     */
    BY_TENANT("按集团分配", "集团", "集团列表", null),
    /**
     * UserInfo::getRoles is adapted to Guava's Function, so a user's scope values are their roles.
     */
    BY_ROLE("按角色分配", "角色", "角色列表", UserInfo::getRoles);

    private String description;
    private String label;
    /**
     * 顶级权限列表标题，如：集团列表、角色列表
     */
    private String listTitle;
    /**
     * 根据类型返回用户权限范围
     */
    private Function<UserInfo, Collection<String>> userPermissionScopeFunction;

    PermissionDistributionMethod(String description, String label, String listTitle, Function<UserInfo, Collection<String>> userPermissionScopeFunction) {
        this.description = description;
        this.label = label;
        this.listTitle = listTitle;
        this.userPermissionScopeFunction = userPermissionScopeFunction;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public String getListTitle() {
        return listTitle;
    }

    public Function<UserInfo, Collection<String>> getUserPermissionScopeFunction() {
        return userPermissionScopeFunction;
    }

    /**
     * The user-scope function is left out; a new response object is built on each call.
     */
    public PermissionDistributionMethodResponse toResponse() {
        PermissionDistributionMethodResponse response = new PermissionDistributionMethodResponse();
        response.setDescription(description);
        response.setLabel(label);
        response.setListTitle(listTitle);
        return response;
    }
}
