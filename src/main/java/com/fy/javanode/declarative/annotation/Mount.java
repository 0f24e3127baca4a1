/*
 * Runtime marker on a parameter; value() names the property it is mounted onto and has no default,
 * so it must always be given.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Param 通过 entity 逐层加载<br>
 * 标注在参数上，value 为挂载的属性<br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Mount {

    String value();
}
