/*
 * Paging, keyword search and tenant for a permission scope query, bound from request parameters.
 */
package com.mimevex.bi.platform.permissions.request;

import lombok.Data;

/**
 * 权限范围查询
 */
@Data
public class PermissionScopeRequest {

    private int pageNum;

    private int pageSize;

    private String keywords;

    private String tenantId;
}
