package com.mimevex.bi.user.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class BiTokenKey {

    public static final String BI_TOKEN_KEY = "BI_TOKEN_KEY";

    public static void set(HttpServletRequest request, String tokenKey) {
        request.setAttribute(BI_TOKEN_KEY, tokenKey);
    }

    public static String get(HttpServletRequest request) {
        // A token key sent in the request header takes precedence over the request attribute
        String tokenKey = request.getHeader(BI_TOKEN_KEY);
        // An empty header string counts as absent, so the request attribute is used instead.
        if (StringUtils.isNotEmpty(tokenKey)) {
            return tokenKey;
        }
        // Returns null when neither the header nor the attribute is set.
        return (String) request.getAttribute(BI_TOKEN_KEY);
    }
}
