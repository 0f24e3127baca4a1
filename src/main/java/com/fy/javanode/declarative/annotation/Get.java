/*
 * Runtime marker for a method with query behaviour; url and value default to empty strings and
 * params to an empty array.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 查询方法<br>
 * 标注在方法上，代表该方法执行查询行为<br>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Get {

    String url() default "";
    String value() default "";
    String[] params() default {};
}
