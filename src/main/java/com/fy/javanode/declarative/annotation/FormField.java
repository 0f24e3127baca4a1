/*
 * Repeatable runtime form field on a method, held in FormFields when used more than once; type
 * flags it as TEXT (1, the default) or FILE (2).
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表单字段<br>
 * 标注在方法上<br>
 * 支持两种类型，type作为标志位
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(FormFields.class)
public @interface FormField {

    int TEXT = 1;
    int FILE = 2;

    String name();
    String value();
    int type() default TEXT;
}
