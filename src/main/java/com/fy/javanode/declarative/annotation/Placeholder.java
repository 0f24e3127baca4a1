/*
 * Runtime interface annotation giving the URL placeholder prefix and suffix as regular
 * expressions; both default to an escaped vertical bar, because a bare | means alternation in a
 * regex.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * url占位符<br>
 * 占位符的前后缀以正则表示，默认都为竖线"|"<br>
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Placeholder {

    String DEFAULT_BEFORE = "\\|";
    String DEFAULT_AFTER = "\\|";

    String before() default DEFAULT_BEFORE;
    String after() default DEFAULT_AFTER;
}
