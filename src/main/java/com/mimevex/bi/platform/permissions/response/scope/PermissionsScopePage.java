/*
 * Paging counters for a scope list: current page, page size, page count and total.
 */
package com.mimevex.bi.platform.permissions.response.scope;

import lombok.Data;

/**
 * 权限范围分页
 */
@Data
public class PermissionsScopePage {

    private int pageNum;

    private int pageSize;

    private int pages;

    private int total;
}
