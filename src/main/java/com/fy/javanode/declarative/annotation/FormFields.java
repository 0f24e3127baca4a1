/*
 * Container that Java fills with the FormField entries when FormField appears more than once on
 * the same method.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  表单字段组<br>
 *  标注在方法上<br>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FormFields {

    FormField[] value();
}
