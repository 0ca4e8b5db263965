/*
 * Keeps each thread's current UserInfo in a ThreadLocal so code on that thread can read it without
 * passing it along; call set before any getter and remove when done.
 */
package com.mimevex.bi.user.utils;

import com.mimevex.bi.user.beans.UserInfo;

public class RequestUserContext {

    private static final ThreadLocal<UserInfo> userThreadLocal = new ThreadLocal<>();

    public static void set(UserInfo userVo) {
        userThreadLocal.set(userVo);
    }

    public static UserInfo get() {
        return userThreadLocal.get();
    }

    public static String getCompanyId() {
        // Throws NullPointerException when nothing was set on this thread.
        return userThreadLocal.get().getCompanyId();
    }
    public static String getDepartId() {
        return userThreadLocal.get().getDepartId();
    }

    public static void remove() {
        userThreadLocal.remove();
    }
}
