/*
 * Exempts a controller method, or every method of a controller class, from token and menu checks.
 */
package com.mimevex.bi.functionpermission.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 不需要权限认证
 **/
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface WithoutAuth {

    boolean required() default true;

}
