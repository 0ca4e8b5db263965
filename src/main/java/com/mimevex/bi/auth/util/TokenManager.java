/*
 * Caches authenticated UserInfo in Redis through Redisson, keyed by TOKEN_KEY plus the token, with
 * a time to live of tokenTimeOut seconds. getUser reads the cached entry. putUserOrRefreshExpire
 * either stores a new entry or, when one exists, only extends its expiry. A per-token Redisson
 * lock keeps concurrent first requests for the same token from writing the entry at once.
 */
package com.mimevex.bi.auth.util;

import com.mimevex.bi.platform.AuthSource;
import com.mimevex.bi.user.beans.UserInfo;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RBucket;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class TokenManager {

    private static final Logger log = LoggerFactory.getLogger(TokenManager.class);

    public static final String LOCK_KEY = "xforce_bi:access_token_lock:";

    /**
     * token 缓存地址
     */
    public static final String TOKEN_KEY = "xforce_bi:access_token:";

    @Value("${xforce.auth.tokenTimeOut}")
    private long tokenTimeOut;

    @Autowired
    private RedissonClient redissonClient;

    public UserInfo getUser(String token) {
        RBucket<Object> bucket = redissonClient.getBucket(genAccessTokenPath(token));
        // A missing key yields null, so callers see the token as not yet cached.
        if (!bucket.isExists()) return null;
        return (UserInfo) bucket.get();
    }

    public void putUserOrRefreshExpire(String token, UserInfo authorizedUserInfo) {
        RLock lock = redissonClient.getLock(LOCK_KEY + token);
        try {
            // Waits up to three seconds for the per-token lock; a timeout leaves locked false
            // rather than throwing.
            boolean locked = lock.tryLock(3, TimeUnit.SECONDS);
            RBucket<Object> bucket = redissonClient.getBucket(genAccessTokenPath(token));
            // An existing entry is never overwritten, only its expiry reset. Without the lock, the
            // method also just resets the expiry and returns.
            if(bucket.isExists() || !locked) {
                bucket.expire(tokenTimeOut, TimeUnit.SECONDS);
                return;
            }
            bucket.set(authorizedUserInfo, tokenTimeOut, TimeUnit.SECONDS);
            AuthSource authSource = authorizedUserInfo.getAuthSource();
            log.info(
                "认证成功 => {}方式",
                authSource == null ? "未知" : authSource.getDescription()
            );
        }
        catch (Exception e) {
            // Failures, including an interruption while waiting for the lock, are logged here
            // rather than thrown to the caller.
            log.error("缓存token失败", e);
        }
        finally {
            // Unlocks only when this thread holds the lock, since the timeout path reaches here
            // without owning it.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }


    private String genAccessTokenPath(String accessToken) {
        return TOKEN_KEY.concat(accessToken);
    }
}
