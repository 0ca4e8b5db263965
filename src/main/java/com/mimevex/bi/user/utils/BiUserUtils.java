/*
 * Stores a user key as a request attribute and reads it back, so code handling the same servlet
 * request can share it; getUserKey returns null until setUserKey runs.
 */
package com.mimevex.bi.user.utils;

import javax.servlet.http.HttpServletRequest;

public class BiUserUtils {

    private static final String BI_USER_KEY = "BI_USER_KEY";

    public static void setUserKey(HttpServletRequest request, String userKey) {
        request.setAttribute(BI_USER_KEY, userKey);
    }

    public static String getUserKey(HttpServletRequest request) {
        // Throws ClassCastException if something else stored a non-String under this attribute
        // name.
        return (String) request.getAttribute(BI_USER_KEY);
    }

}
