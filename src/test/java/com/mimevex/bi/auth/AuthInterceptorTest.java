package com.mimevex.bi.auth;

import com.mimevex.bi.SecurityTestBase;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * AuthInterceptor as TestApp registers it on /legacy/**, with the auth.annotion annotations.
 */
class AuthInterceptorTest extends SecurityTestBase {

    @Test
    void withoutAuthPassesAndNoDecodableTokenGives401() {
        assertEquals("free", get("/legacy/free", String.class).getBody());
        assertEquals(401, get("/legacy/me", String.class).getStatusCodeValue());
    }

    @Test
    void decodesTheTokenButHasMenuRefusesAUserWithoutTheMenus() throws Exception {
        String token = userCenterToken("legacy-ann", 1001);

        assertEquals("legacy-ann@1001", get("/legacy/me", String.class, TOKEN_HEADER, token).getBody());
        // The decoded user has no menu a, because the token carries only username and tenant.
        assertEquals(401, get("/legacy/menus", String.class, TOKEN_HEADER, token).getStatusCodeValue());
    }
}
