/*
 * Container that Java fills with the Param entries when Param appears more than once on one method
 * or type.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  请求参数组<br>
 *  标注在方法和类上<br>
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Params {

    Param[] value();
}
