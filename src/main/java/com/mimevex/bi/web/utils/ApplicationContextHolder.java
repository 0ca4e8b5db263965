/*
 * Keeps the Spring ApplicationContext in a static field so code outside beans can look up beans by
 * type. getBean works only after Spring has called setApplicationContext on this component.
 */
package com.mimevex.bi.web.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 上下文
 */
@Component
public class ApplicationContextHolder implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        // An instance callback writes the static field, so the last context to create this bean is
        // the one held.
        applicationContext = context;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static <T> T getBean(Class<T> requiredType) {
        return applicationContext.getBean(requiredType);
    }
}
