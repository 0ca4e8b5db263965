package com.mimevex.bi.platform.permissions;

import com.google.common.base.Function;
import com.mimevex.bi.platform.permissions.request.PermissionScopeRequest;
import com.mimevex.bi.platform.permissions.response.PermissionScopeResponse;
import com.mimevex.bi.user.beans.UserInfo;

import java.util.Collection;

/**
 * 权限下发规则接口
 */
public interface PermissionDistributable {

    /**
     * 获取权限下发方式
     */
    PermissionDistributionMethod getPermissionDistributionMethod();

    /**
     * 获取用户权限范围的统一获取方法
     */
    Function<UserInfo, Collection<String>> getUserPermissionScopeFunction();

    /***
     * 获取权限范围列表，如
     * 按集团：（多）集团选项1、集团选项2、集团选项3
     * 按角色：（多）角色选项1、角色选项2、角色选项3
     */
    PermissionScopeResponse getPermissionScopeOptions(PermissionScopeRequest permissionScopeRequest);
}
