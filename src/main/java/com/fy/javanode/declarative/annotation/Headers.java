/*
 * Container that Java fills with the Header entries when Header appears more than once on one
 * method or type.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  Headers字段组<br>
 *  标注在方法或类上<br>
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Headers {

    Header[] value();
}
