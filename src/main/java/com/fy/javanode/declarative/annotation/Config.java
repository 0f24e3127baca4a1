/*
 * Runtime request settings for a type or method: which RestTemplateConfig class to use, a request
 * interceptor, an error handler, and connection and socket timeouts that both default to 0.
 */
package com.fy.javanode.declarative.annotation;

import com.fy.javanode.declarative.config.DefaultRestTemplateConfig;
import com.fy.javanode.declarative.config.RestTemplateConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * 请求配置：RestTemplate 配置、请求拦截器、错误处理器及超时
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Config {

    Class<? extends RestTemplateConfig> config() default DefaultRestTemplateConfig.class;
    // Same class as the requestInterceptor() default, so a match means no specific interceptor
    // class was chosen.
    Class<ClientHttpRequestInterceptor> DEFAULT_REQUEST_INTERCEPTER = ClientHttpRequestInterceptor.class;
    Class<? extends ClientHttpRequestInterceptor> requestInterceptor() default ClientHttpRequestInterceptor.class;
    // Same class as the errorHandler() default, so a match means no specific error handler class
    // was chosen.
    Class<ResponseErrorHandler> DEFAULT_ERROR_HANDLER = ResponseErrorHandler.class;
    Class<? extends ResponseErrorHandler> errorHandler() default ResponseErrorHandler.class;
    int connectionTimeout() default 0;
    int socketTimeout() default 0;
}
