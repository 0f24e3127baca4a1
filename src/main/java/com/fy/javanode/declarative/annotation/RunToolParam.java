/*
 * Runtime marker on a parameter or method for a tool-run parameter; value() is optional and empty
 * by default.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 运行工具参数<br>
 * 标注在参数或方法上<br>
 */
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RunToolParam {

    String value() default "";
}
