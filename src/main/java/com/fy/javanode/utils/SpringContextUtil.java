/*
 * Keeps the application context in a static field when Spring creates this bean, so objects
 * created outside Spring can look up beans by name.
 */
package com.fy.javanode.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 供非Spring管理的对象（工具实例等）获取Bean
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static Object getBean(String name) {
        // Works only after Spring has set the context; before that the field is null.
        return applicationContext.getBean(name);
    }
}
