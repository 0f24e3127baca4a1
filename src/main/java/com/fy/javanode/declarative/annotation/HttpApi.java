/*
 * Runtime annotation on an interface that Declarative reads to pick an invocation handler. A
 * toolID other than DEFAULT_TOOL_ID, or a toolAlias that is not blank, marks a tool API. version,
 * 1 by default, then selects which handler generation serves the calls.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**为声明式调用准备的注解，标注在接口上<br>
 * 备注<br>
 * 当标记了toolID或toolAlias时，说明要考虑工具注入<br>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpApi {

    // 默认不是工具所用的接口ID
    long DEFAULT_TOOL_ID = -1;
    // 默认不是工具所用的接口的版本ID
    long DEFAULT_TOOL_VERSION_ID = 0;
    // 默认不是工具所用的接口的名字
    String DEFAULT_TOOL_ALIAS = "";
    String DEFAULT_URL_ALIAS = "";
    String DEFAULT_VALUE = "";
    String SEPARATOR = " ";
    
    // http-api 的默认 version
    int VERSION_1 = 1;
    /**
     * Declarative has handlers only for VERSION_1 and VERSION_2, each in a tool and a general
     * form.
     */
    int VERSION_2 = 2;


    /**
     * 工具唯一ID<br>
     */
    long toolID() default DEFAULT_TOOL_ID;
    
    /**
     * 工具别名<br>
     */
    String toolAlias() default DEFAULT_TOOL_ALIAS;
    
    /**
     * 工具版本ID<br>
     */
    long toolVersionID() default DEFAULT_TOOL_VERSION_ID;

    /**
     * url 别名<br>
     */
    String urlAlias() default DEFAULT_URL_ALIAS;
    
    /** 工具地址(与别名URL对应)<br>
     */
    String urlFieldPath() default "";

    String value() default DEFAULT_VALUE;
    
    /**
     * http api 版本，决定所用的调用处理器<br>
     */
    int version() default VERSION_1;
}
