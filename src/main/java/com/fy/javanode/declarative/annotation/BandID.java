/*
 * Runtime annotation for a method or type whose name() holds a key, defaulting to the NAME
 * constant "bandID".
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 频道 ID<br>
 * 标注在方法或类上<br>
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface BandID {

    String NAME = "bandID";

    String name() default NAME;
}
