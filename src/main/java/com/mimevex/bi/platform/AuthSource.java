/*
 * Maps each authentication source to a display description, a string code and the platform class
 * that serves it; getPlatform looks that class up as a bean through ApplicationContextHolder and
 * casts it to BasePlatform. BI_LOGIN and WX_MINI_PROGRAM share both description and BiPlatform, so
 * both resolve to the same bean.
 */
package com.mimevex.bi.platform;

import com.mimevex.bi.platform.impl.BiPlatform;
import com.mimevex.bi.platform.impl.UserCenterPlatform;
import com.mimevex.bi.platform.impl.XplatPlatform;
import com.mimevex.bi.web.utils.ApplicationContextHolder;

/**
 * 认证来源，每种来源对应一个平台实现类
 */
public enum AuthSource {

    /**
     * BI账号登陆
     */
    BI_LOGIN("自主门户登陆", "1", BiPlatform.class),
    /**
     * 宙斯平台登陆
     */
    XPLAT("宙斯登陆", "2", XplatPlatform.class),
    /**
     * 小程序登陆
     */
    WX_MINI_PROGRAM("自主门户登陆", "3", BiPlatform.class),
    /**
     * 用户中心认证
     */
    USER_CENTER("用户中心认证", "4", UserCenterPlatform.class);
    /**
     * 描述
     */
    private String description;
    /**
     * 编号
     */
    private String code;
    /**
     * 平台实现类
     */
    private Class<?> platformClass;

    AuthSource(String description, String code, Class<?> platformClass) {
        this.description = description;
        this.code = code;
        this.platformClass = platformClass;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public Class<?> getPlatformClass() {
        return platformClass;
    }

    public BasePlatform getPlatform() {
        try {
            // Any failure in the bean lookup or the cast surfaces as a RuntimeException with this
            // fixed message, and the caught exception is not attached.
            return (BasePlatform) ApplicationContextHolder.getBean(getPlatformClass());
        } catch (Exception e) {
            throw new RuntimeException("获取平台实例失败");
        }
    }
}
