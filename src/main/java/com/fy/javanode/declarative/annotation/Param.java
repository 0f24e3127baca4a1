/*
 * Repeatable runtime request parameter for a type, method or parameter, with value and name empty
 * by default; Params targets only types and methods, so Param can repeat only there.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数<br>
 * 标注在类、方法或参数上，代表一个参数的设置<br>
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Params.class)
public @interface Param {

    String value() default "";

    String name() default "";

    /**
     * 请求参数体设置
     * @return 被标注参数是否是请求体
     */
    boolean isEntity() default false;
}
