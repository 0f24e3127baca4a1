/*
 * Builds and caches one RestTemplate from four parts that subclasses supply: request factory,
 * error handler, interceptor and message converters. getRestTemplate assembles them on its first
 * call and returns the same instance after that. An error handler or interceptor set through the
 * setters takes precedence over the subclass's factory method, and the timeout fields feed the
 * subclass's request factory. All of these must be set before the first getRestTemplate call,
 * because later changes do not reach the cached template.
 */
package com.fy.javanode.declarative.config;

import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplateConfig
 * 发起http请求的RestTemplate配置类，可继承并自定义RestTemplate，然后使用@Config注解指定（见：
 * DefaultRestTemplateConfig）。
 **/
public abstract class RestTemplateConfig {
    /**
     * Null until getRestTemplate first runs, then reused for every later call.
     */
    private RestTemplate restTemplate;
    protected ResponseErrorHandler errorHandler;
    protected ClientHttpRequestInterceptor requestInterceptor;
    private int connectionTimeoutMS;
    private int socketTimeoutMS;

    public final RestTemplate getRestTemplate() {
        if(restTemplate != null){
            return restTemplate;
        }
        // RestTemplate takes the request factory in its constructor, so it is created first; the
        // interceptor is appended to the template's existing interceptor list rather than
        // replacing it.
        RestTemplate restTemplate = new RestTemplate(getRequestFactory());
        restTemplate.setErrorHandler(errorHandler());
        restTemplate.getInterceptors().add(requestInterceptor());
        // Replaces the template's default converters with the subclass's list.
        restTemplate.setMessageConverters(getHttpMessageConverters());
        this.restTemplate = restTemplate;
        return restTemplate;
    }

    private ResponseErrorHandler errorHandler() {
        if(errorHandler != null){
            return errorHandler;
        }
        return getResponseErrorHandler();
    }

    private ClientHttpRequestInterceptor requestInterceptor() {
        if(requestInterceptor != null){
            return requestInterceptor;
        }
        return getClientHttpRequestInterceptor();
    }



    protected abstract ResponseErrorHandler getResponseErrorHandler();
    protected abstract ClientHttpRequestInterceptor getClientHttpRequestInterceptor();
    protected abstract List<HttpMessageConverter<?>> getHttpMessageConverters();
    protected abstract HttpComponentsClientHttpRequestFactory getRequestFactory();


    public final void setErrorHandler(ResponseErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public final void setRequestInterceptor(ClientHttpRequestInterceptor requestInterceptor) {
        this.requestInterceptor = requestInterceptor;
    }

    public final int getConnectionTimeoutMS() {
        return connectionTimeoutMS;
    }

    public final void setConnectionTimeoutMS(int connectionTimeout) {
        this.connectionTimeoutMS = connectionTimeout;
    }

    public final int getSocketTimeoutMS() {
        return socketTimeoutMS;
    }

    public final void setSocketTimeoutMS(int socketTimeout) {
        this.socketTimeoutMS = socketTimeout;
    }
}
