/*
 * Repeatable runtime name/value header pair on a method or type; several Header uses on one
 * element are stored inside a Headers container.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Headers 字段<br>
 * 标注在方法或类上<br>
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Headers.class)
public @interface Header {

    String name();
    String value();
}
