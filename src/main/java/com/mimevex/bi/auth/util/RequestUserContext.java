/*
 * Keeps the current user's UserInfo per thread, so code running on the same thread can read it
 * without receiving it as a parameter.
 */
package com.mimevex.bi.auth.util;

import com.mimevex.bi.user.beans.UserInfo;

public class RequestUserContext {
    private static final ThreadLocal<UserInfo> userThreadLocal = new ThreadLocal<UserInfo>();

    public static void set(UserInfo userVo) {
        userThreadLocal.set(userVo);
    }

    public static UserInfo get() {
        return userThreadLocal.get();
    }

    /**
     * Both this getter and getDepartId dereference the stored value, so they throw
     * NullPointerException if set was not called on this thread.
     */
    public static String getCompanyId() {
        return userThreadLocal.get().getCompanyId();
    }

    public static String getDepartId() {
        return userThreadLocal.get().getDepartId();
    }

    /**
     * Without this call, a pooled thread keeps the previous user's info.
     */
    public static void remove() {
        userThreadLocal.remove();
    }
}
