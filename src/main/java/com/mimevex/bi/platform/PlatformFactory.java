/*
 * Picks the platform for the current request by reading its auth source and fetching that source's
 * platform class as a bean from the application context.
 */
package com.mimevex.bi.platform;

import com.mimevex.bi.user.utils.RequestUserContext;
import com.mimevex.bi.web.utils.ApplicationContextHolder;

public enum PlatformFactory {
    /**
     * 单例
     */
    INSTANCE;

    public static BasePlatform getInstance () {
        try {
            AuthSource authSource = RequestUserContext.get().getAuthSource();
            return (BasePlatform) ApplicationContextHolder.getBean(authSource.getPlatformClass());
        } catch (Exception e) {
            throw new RuntimeException("实例化平台失败");
        }
    }
}
