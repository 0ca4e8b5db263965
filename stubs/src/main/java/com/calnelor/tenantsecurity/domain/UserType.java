// Stand-in for the user center's tenant-security library, which no registry serves:
// only what UserCenterAuthEncryption calls.
package com.calnelor.tenantsecurity.domain;

public enum UserType {

    USER("xforce-saas-token");

    private final String tokenKey;

    UserType(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public String tokenKey() {
        return tokenKey;
    }
}
