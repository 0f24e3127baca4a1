/*
 * Supplies the default parts for RestTemplateConfig: a CustomErrorHandler, a CustomInterceptor,
 * and the message converters and HTTP-components request factory from RestTemplateUtil. The
 * factory is built from the timeouts stored in the base class, so those values must be set before
 * getRestTemplate first builds the template.
 */
package com.fy.javanode.declarative.config;

import com.fy.tre.http.RestTemplateUtil;
import com.fy.tre.http.interceptor.CustomInterceptor;
import com.fy.tre.http.restTemplateExceptionHandler.CustomErrorHandler;

import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * DefaultRestTemplateConfig
 * 默认使用的RestTemplate配置
 **/
public class DefaultRestTemplateConfig extends RestTemplateConfig{

    @Override
    protected ResponseErrorHandler getResponseErrorHandler() {
        // Used only when no error handler was injected through setErrorHandler, because
        // RestTemplateConfig checks that field first.
        return new CustomErrorHandler();
    }

    @Override
    protected ClientHttpRequestInterceptor getClientHttpRequestInterceptor() {
        return new CustomInterceptor();
    }

    @Override
    protected List<HttpMessageConverter<?>> getHttpMessageConverters() {
        return RestTemplateUtil.getHttpMessageConverters();
    }

    @Override
    protected HttpComponentsClientHttpRequestFactory getRequestFactory() {
        // Both values are milliseconds; without @Config they are never set and stay 0.
        return RestTemplateUtil.getRequestFactory(getConnectionTimeoutMS(),getSocketTimeoutMS());
    }
}
