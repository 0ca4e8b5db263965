/*
 * Method annotation listing menu permissions the current user must all hold, checked at runtime by
 * AuthInterceptor.
 */
package com.mimevex.bi.auth.annotion;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 鉴权管理工具
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HasMenu {
    String[] value() default {};
}
