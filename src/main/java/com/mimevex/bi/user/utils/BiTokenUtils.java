package com.mimevex.bi.user.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class BiTokenUtils {

    public static final String BI_TOKEN_KEY = "BI_TOKEN";

    public static void setToken(HttpServletRequest request, String token) {
        request.setAttribute(BI_TOKEN_KEY, token);
    }

    public static String getToken(HttpServletRequest request) {
        // A token sent in the header takes precedence over one stored on the request
        String token = request.getHeader(BI_TOKEN_KEY);
        // An empty header counts as absent, so the request attribute is used instead.
        if (StringUtils.isNotEmpty(token)){
            return token;
        }

        // Returns null when neither the header nor the attribute holds a token.
        return (String) request.getAttribute(BI_TOKEN_KEY);
    }
}
