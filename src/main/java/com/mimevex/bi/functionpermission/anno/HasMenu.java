/*
 * Holds menu codes a controller method requires; the interceptor reads them at runtime, and an
 * empty list adds no check.
 */
package com.mimevex.bi.functionpermission.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 需要指定menu才能访问
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface HasMenu {

    String[] value() default {};

}
