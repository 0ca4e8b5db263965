/*
 * One page of permission scope options, together with its paging data: page number, page size,
 * page count and total.
 */
package com.mimevex.bi.platform.permissions.response;

import com.mimevex.bi.platform.permissions.response.scope.PermissionScopeOption;
import com.mimevex.bi.platform.permissions.response.scope.PermissionsScopePage;

import java.util.List;

import lombok.Data;

/**
 * 权限范围列表
 */
@Data
public class PermissionScopeResponse {

    private List<PermissionScopeOption> list;

    private PermissionsScopePage page;
}
