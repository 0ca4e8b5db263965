/*
 * Base for the integration tests. It starts TestApp on a random port and points both platforms'
 * permission-scope URLs at one MockWebServer. Helpers send GET requests with headers, build users,
 * cache a user in Redis under a fresh token the way the BI login does, and build signed
 * user-center JWTs. After each test the per-thread RequestUserContext is cleared, so a user set
 * directly by one test does not leak into the next on the same thread.
 */
package com.mimevex.bi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mimevex.bi.auth.util.TokenManager;
import com.mimevex.bi.platform.AuthSource;
import com.mimevex.bi.user.beans.UserInfo;
import com.mimevex.bi.user.utils.RequestUserContext;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * One context for all tests: the real Redis on 127.0.0.1, MockWebServer for the role services.
 */
@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class SecurityTestBase {

    /**
     * Name the token is sent under. Tests pass it to get, and UserCenterAuthEncryptionTest also
     * uses it as a cookie name and a parameter name.
     */
    protected static final String TOKEN_HEADER = "xforce-saas-token";

    protected static final MockWebServer roleService = new MockWebServer();

    @DynamicPropertySource
    static void roleServiceUrls(DynamicPropertyRegistry registry) {
        // Both platforms point at the same server, told apart by the paths /bi/roles and
        // /usercenter/roles.
        registry.add("xforce.platforms.bi.permissionScopeUrl", () -> roleService.url("/bi/roles").toString());
        registry.add("xforce.platforms.usercenter.permissionScopeUrl", () -> roleService.url("/usercenter/roles").toString());
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected RedissonClient redissonClient;

    @AfterEach
    void removeUser() {
        // Tests that call services directly set this thread's user, so it is removed after every
        // test.
        RequestUserContext.remove();
    }

    /** GET with header name/value pairs. */
    protected <T> ResponseEntity<T> get(String path, Class<T> type, String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // headers is read in name/value pairs. For example, get("/me", String.class, TOKEN_HEADER,
        // token) adds one header, and an odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < headers.length; i += 2) {
            httpHeaders.add(headers[i], headers[i + 1]);
        }
        // TestRestTemplate returns error statuses as a ResponseEntity instead of throwing, which
        // lets tests assert 401.
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(httpHeaders), type);
    }

    protected static UserInfo user(String username, AuthSource authSource, String... menus) {
        UserInfo user = new UserInfo();
        user.setUsername(username);
        user.setAuthSource(authSource);
        // No menus gives an empty fixed-size list, not null.
        user.setMenus(Arrays.asList(menus));
        return user;
    }

    /** Caches the user under a new token the way the BI login does; returns the token. */
    protected String cacheUser(UserInfo user) {
        // A random token per call keeps tests from sharing cache entries.
        String token = "bi-" + UUID.randomUUID();
        user.setAccessToken(token);
        // Stored with a 60-second TTL under the key prefix that TokenManager uses. The value goes
        // through the JSON codec set up in AuthConfig.
        redissonClient.getBucket(TokenManager.TOKEN_KEY + token).set(user, 60, TimeUnit.SECONDS);
        return token;
    }

    /** A user-center token: HS256 JWT whose claim userinfo is Base64(GZIP(the user's JSON)). */
    protected static String userCenterToken(String secret, String username, long tenantId, long expiresInSeconds) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> user = new HashMap<>();
        user.put("username", username);
        // tenantId goes into the JSON as a number. Decoded users report it as text, as in ann@1001
        // from /me.
        user.put("tenantId", tenantId);
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        // try-with-resources closes the GZIP stream, which writes its trailer before toByteArray
        // reads the bytes.
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write(mapper.writeValueAsBytes(user));
        }
        Map<String, Object> claims = new HashMap<>();
        claims.put("userinfo", Base64.getEncoder().encodeToString(gzipped.toByteArray()));
        // exp is in epoch seconds. A negative expiresInSeconds gives a token that is already
        // expired, as anExpiredTokenIsRefused uses.
        claims.put("exp", System.currentTimeMillis() / 1000 + expiresInSeconds);
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String body = url.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + url.encodeToString(mapper.writeValueAsBytes(claims));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // Signing with a different secret gives a signature the app refuses.
        // noTokenAndABadSignatureGive401 uses another-secret for this.
        return body + "." + url.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Signs with test-secret and a 600-second lifetime. Tokens made this way decode successfully
     * in the tests, so this matches the secret the test context configures.
     */
    protected static String userCenterToken(String username, long tenantId) throws Exception {
        return userCenterToken("test-secret", username, tenantId, 600);
    }
}
