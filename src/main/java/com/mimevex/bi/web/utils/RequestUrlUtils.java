/*
 * Classifies request paths: static resources by file suffix, and open APIs by Ant patterns.
 */
package com.mimevex.bi.web.utils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.CollectionUtils;
import org.springframework.util.PathMatcher;

/**
 * 请求路径判断
 */
public class RequestUrlUtils {

    private static final String[] STATIC_SUFFIXES = {".html", ".js", ".css", ".ico", ".png", ".jpg", ".gif", ".svg", ".woff", ".ttf", ".map"};

    private static final PathMatcher PATH_MATCHER = new AntPathMatcher();

    public static boolean isStaticPage(String uri) {
        // Case-sensitive suffix check on the whole URI. For example, /app.js and /a/b.css match,
        // but /app.JS does not.
        return StringUtils.endsWithAny(uri, STATIC_SUFFIXES);
    }

    public static boolean isOpenApi(String uri, List<String> patterns) {
        // A null or empty pattern list means no path is open.
        if (CollectionUtils.isEmpty(patterns)) {
            return false;
        }
        for (String pattern : patterns) {
            if (PATH_MATCHER.match(pattern, uri)) {
                return true;
            }
        }
        return false;
    }
}
