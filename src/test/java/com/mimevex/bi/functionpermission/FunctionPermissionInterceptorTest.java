/*
 * Exercises the function-permission interceptor in two ways: through HTTP calls on the test app,
 * and through direct preHandle calls on the Spring bean. Each user is cached first by cacheUser,
 * and the token it returns is the value a header must carry. After a successful preHandle, the
 * user who was found is read back from RequestUserContext. The tests cover the menu check, routes
 * that need no auth, which header supplies the token, and the TTL refresh on lookup.
 */
package com.mimevex.bi.functionpermission;

import com.mimevex.bi.SecurityTestBase;
import com.mimevex.bi.TestApp;
import com.mimevex.bi.auth.util.TokenManager;
import com.mimevex.bi.user.utils.BiTokenKey;
import com.mimevex.bi.user.utils.RequestUserContext;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.redisson.api.RBucket;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.method.HandlerMethod;

import static com.mimevex.bi.platform.AuthSource.BI_LOGIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FunctionPermissionInterceptorTest extends SecurityTestBase {

    @Autowired
    private FunctionPermissionInterceptor interceptor;

    @Test
    void hasMenuNeedsEveryListedMenu() {
        // Only the user with both menus a and b gets through; holding b alone, or no menu at all,
        // gives 401.
        assertEquals("menus", get("/menus", String.class, TOKEN_HEADER, cacheUser(user("ab", BI_LOGIN, "a", "b"))).getBody());
        assertEquals(401, get("/menus", String.class, TOKEN_HEADER, cacheUser(user("b", BI_LOGIN, "b"))).getStatusCodeValue());
        assertEquals(401, get("/menus", String.class, TOKEN_HEADER, cacheUser(user("none", BI_LOGIN))).getStatusCodeValue());
    }

    @Test
    void withoutAuthPassesWhereTheTokenHeaderIsMissing() throws Exception {
        // a token in the parameter gets past AuthFilter; the interceptor reads headers only
        String query = "?" + TOKEN_HEADER + "=" + userCenterToken("ann", 1001);

        // /me finds no header token, so it is refused; /free is let through without one.
        assertEquals(401, get("/me" + query, String.class).getStatusCodeValue());
        assertEquals("free", get("/free" + query, String.class).getBody());
    }

    @Test
    void theTokenHeaderIsCustomerTokenKeyThenBiTokenKeyThenXAccessToken() throws Exception {
        // Headers pile up on this single request, so each step shows that a higher-priority key
        // wins over those already present.
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("X-Access-Token", cacheUser(user("x", BI_LOGIN)));
        assertEquals("x", userFound(request));

        // bi-key is named as the header to read, and its token now takes precedence over
        // X-Access-Token.
        BiTokenKey.set(request, "bi-key");
        request.addHeader("bi-key", cacheUser(user("bi", BI_LOGIN)));
        assertEquals("bi", userFound(request));
        // A key name sent in the BiTokenKey.BI_TOKEN_KEY header overrides the one set with
        // BiTokenKey.set.
        request.addHeader(BiTokenKey.BI_TOKEN_KEY, "bi-header-key");
        request.addHeader("bi-header-key", cacheUser(user("bi-header", BI_LOGIN)));
        assertEquals("bi-header", userFound(request));

        // The field is changed on the shared Spring bean, so the finally block puts the empty key
        // back for the tests that follow.
        ReflectionTestUtils.setField(interceptor, "customerTokenKey", "customer-key");
        try {
            request.addHeader("customer-key", cacheUser(user("customer", BI_LOGIN)));
            assertEquals("customer", userFound(request));
        } finally {
            ReflectionTestUtils.setField(interceptor, "customerTokenKey", "");
        }
    }

    @Test
    void aLookupRefreshesTheTtl() throws Exception {
        String token = cacheUser(user("ttl", BI_LOGIN));
        RBucket<Object> bucket = redissonClient.getBucket(TokenManager.TOKEN_KEY + token);
        // The TTL is cut to 5 seconds, so any value above 50 000 ms afterwards can only come from
        // the lookup resetting it.
        bucket.expire(Duration.ofSeconds(5));
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("X-Access-Token", token);

        userFound(request);

        assertTrue(bucket.remainTimeToLive() > 50_000);
    }

    /**
     * Runs preHandle against the test controller's me method and requires it to return true, then
     * returns the username that preHandle stored.
     */
    private String userFound(MockHttpServletRequest request) throws Exception {
        HandlerMethod me = new HandlerMethod(new TestApp.TestController(), "me");
        assertTrue(interceptor.preHandle(request, new MockHttpServletResponse(), me));
        return RequestUserContext.get().getUsername();
    }
}
