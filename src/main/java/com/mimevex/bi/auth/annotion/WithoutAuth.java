/*
 * Marks a method or a whole controller class as exempt from AuthInterceptor's login check.
 */
package com.mimevex.bi.auth.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 鉴权白名单
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface WithoutAuth {
    boolean required() default true;
}
