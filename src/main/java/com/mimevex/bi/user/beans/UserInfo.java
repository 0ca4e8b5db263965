/*
 * The user of the current request: identity, tenant, organisation, menus, roles and data
 * permissions. It is Serializable, and the tests cache it in Redis under its token through
 * Redisson's JSON codec.
 */
package com.mimevex.bi.user.beans;

import com.mimevex.bi.platform.AuthSource;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 当前请求用户
 */
@Data
public class UserInfo implements Serializable {

    private String accessToken;

    private String username;

    private String tenantId;

    private String tenantCode;

    private String mobile;

    private String email;

    private String companyId;

    private String departId;

    /**
     * Records which login produced the user. The tests use BI_LOGIN and USER_CENTER.
     */
    private AuthSource authSource;

    private List<String> menus;

    private List<String> roles;

    /**
     * 数据权限，键为 dbId.表名
     */
    private Map<String, List<UserModelPermission.DataPermission>> permissionParamS;
}
