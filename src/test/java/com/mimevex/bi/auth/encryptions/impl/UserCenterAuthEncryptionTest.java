/*
 * Checks UserCenterAuthEncryption, taken from the shared context. It covers where the token is
 * read from, the tenantId header cross-check, the need for a secret at startup, and expiry.
 */
package com.mimevex.bi.auth.encryptions.impl;

import com.mimevex.bi.SecurityTestBase;
import com.mimevex.bi.platform.AuthSource;
import com.mimevex.bi.user.beans.UserInfo;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.mock.web.MockHttpServletRequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class UserCenterAuthEncryptionTest extends SecurityTestBase {

    @Autowired
    private UserCenterAuthEncryption encryption;

    @Test
    void readsTheTokenFromTheHeaderTheCookieOrTheParameter() {
        MockHttpServletRequest header = new MockHttpServletRequest();
        header.addHeader(TOKEN_HEADER, "from-header");
        MockHttpServletRequest cookie = new MockHttpServletRequest();
        cookie.setCookies(new Cookie(TOKEN_HEADER, "from-cookie"));
        MockHttpServletRequest parameter = new MockHttpServletRequest();
        parameter.setParameter(TOKEN_HEADER, "from-parameter");

        // Each request carries the token in only one place. So these checks show that each source
        // is read, but not which one wins when several are present.
        assertEquals("from-header", encryption.token(header));
        assertEquals("from-cookie", encryption.token(cookie));
        assertEquals("from-parameter", encryption.token(parameter));
    }

    @Test
    void aTenantIdHeaderMustNameTheTokensTenant() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(TOKEN_HEADER, userCenterToken("ann", 1001));
        // A tenantId header of 1001 matches the token's tenant 1001, so decode succeeds. The
        // header 2002 below makes decode throw IllegalArgumentException.
        request.addHeader("tenantId", "1001");
        UserInfo user = encryption.decode(request);
        assertEquals("1001", user.getTenantId());
        // Users decoded here are tagged USER_CENTER. Users cached through cacheUser carry BI_LOGIN
        // instead.
        assertEquals(AuthSource.USER_CENTER, user.getAuthSource());

        MockHttpServletRequest otherTenant = new MockHttpServletRequest();
        otherTenant.addHeader(TOKEN_HEADER, userCenterToken("ann", 1001));
        otherTenant.addHeader("tenantId", "2002");
        assertThrows(IllegalArgumentException.class, () -> encryption.decode(otherTenant));
    }

    @Test
    void anAppThatSetsNoSecretDoesNotStart() {
        // A bare context with only placeholder resolution and this bean, and none of the test
        // properties. No secret is set, and the test expects startup to fail.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(PropertyPlaceholderAutoConfiguration.class))
                .withBean(UserCenterAuthEncryption.class)
                .run(context -> assertNotNull(context.getStartupFailure()));
    }

    @Test
    void anExpiredTokenIsRefused() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The exp is 10 s in the past and the secret is correct, so only expiry can cause the
        // refusal.
        request.addHeader(TOKEN_HEADER, userCenterToken("test-secret", "ann", 1001, -10));

        assertThrows(IllegalArgumentException.class, () -> encryption.decode(request));
    }
}
