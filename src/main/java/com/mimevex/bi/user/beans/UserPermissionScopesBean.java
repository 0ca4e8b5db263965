/*
 * Carries a collection of permission scope strings and a boolean flag, with Lombok generating the
 * accessors.
 */
package com.mimevex.bi.user.beans;

import java.util.Collection;

import lombok.Data;

@Data
public class UserPermissionScopesBean {

    private Collection<String> permissionScopes;

    /**
     * Lombok names this getter isHasAllOfTenant.
     */
    private boolean hasAllOfTenant;
}
