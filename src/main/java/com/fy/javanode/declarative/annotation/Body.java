/*
 * Runtime marker on a method or parameter for the HTTP body; value() is an optional string, empty
 * by default.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Http Body<br>
 * 标注在方法或参数上<br>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface Body {

    String value() default "";
}
