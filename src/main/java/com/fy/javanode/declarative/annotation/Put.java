/*
 * Runtime marker for a method with modify behaviour; url and value default to empty strings and
 * params to an empty array.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 修改方法<br>
 * 标注在方法上，代表该方法执行修改行为<br>
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Put {

    String url() default "";
    String value() default "";
    String[] params() default {};
}
