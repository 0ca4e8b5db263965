/*
 * Checks AuthFilter end to end over HTTP. A user-center token is decoded and cached in Redis with
 * a TTL. A missing or wrongly signed token gets 401, and a token already in the cache passes
 * without decoding. Excluded paths and static files need no token.
 */
package com.mimevex.bi.auth;

import com.mimevex.bi.SecurityTestBase;
import com.mimevex.bi.auth.util.TokenManager;
import com.mimevex.bi.platform.AuthSource;
import com.mimevex.bi.user.beans.UserInfo;

import org.junit.jupiter.api.Test;
import org.redisson.api.RBucket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AuthFilterTest extends SecurityTestBase {

    @Test
    void userCenterTokenPassesAndIsCachedWithTheConfiguredTtl() throws Exception {
        String token = userCenterToken("ann", 1001);

        // /free is @WithoutAuth: FunctionPermissionInterceptor neither reads nor refreshes the cache
        assertEquals("free", get("/free", String.class, TOKEN_HEADER, token).getBody());

        RBucket<UserInfo> cached = redissonClient.getBucket(TokenManager.TOKEN_KEY + token);
        assertEquals("ann", cached.get().getUsername());
        long ttl = cached.remainTimeToLive();
        // The TTL in milliseconds must lie in (50 s, 60 s]. This shows the cache lifetime is 60 s,
        // not the token's 600-second expiry, with slack for the request's duration.
        assertTrue(ttl > 50_000 && ttl <= 60_000, "ttl " + ttl);
        // The second request finds the same token in the cache and returns tenant 1001.
        assertEquals("ann@1001", get("/me", String.class, TOKEN_HEADER, token).getBody());
    }

    @Test
    void noTokenAndABadSignatureGive401() throws Exception {
        // /free is @WithoutAuth, so only the filter can refuse it
        assertEquals(401, get("/free", String.class).getStatusCodeValue());
        String forged = userCenterToken("another-secret", "ann", 1001, 600);
        assertEquals(401, get("/free", String.class, TOKEN_HEADER, forged).getStatusCodeValue());
    }

    @Test
    void cachedTokenPassesWithoutDecoding() {
        String token = cacheUser(user("bob", AuthSource.BI_LOGIN));

        // The bi- token is not a JWT, so a 200 response shows the user came from the cache.
        // tenantId is null because the cached user never had one.
        assertEquals("bob@null", get("/me", String.class, TOKEN_HEADER, token).getBody());
    }

    @Test
    void excludedPathsAndStaticFilesPassWithoutAToken() {
        assertEquals("pong", get("/open/ping", String.class).getBody());
        // The .js suffix lets /app.js through the filter without a token.
        assertEquals(200, get("/app.js", String.class).getStatusCodeValue());
    }
}
