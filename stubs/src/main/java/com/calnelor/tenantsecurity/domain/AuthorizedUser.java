// Stand-in for the user center's tenant-security library, which no registry serves:
// only what UserCenterAuthEncryption calls.
package com.calnelor.tenantsecurity.domain;

import lombok.Data;

@Data
public class AuthorizedUser {

    private String username;

    private Long tenantId;

    private String tenantCode;

    private String mobile;

    private String email;

    private String token;

    public String token() {
        return token;
    }
}
