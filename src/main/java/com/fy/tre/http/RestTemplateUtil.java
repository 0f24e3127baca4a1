/*
 * Central HTTP helper: it lazily creates one shared RestTemplate from DefaultRestTemplateConfig
 * and supplies a converter list and a timeout-aware request factory. The request overloads all
 * forward to exchange on that shared template, so every caller shares its converters, interceptors
 * and error handling.
 */
package com.fy.tre.http;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.fy.javanode.declarative.config.DefaultRestTemplateConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate工具
 */
public class RestTemplateUtil {

    /**
     * Created on first use and then reused by every request method.
     */
    private static RestTemplate restTemplate;

    /**
     * @return 共享的RestTemplate（工具未在线程变量中指定时使用）
     */
    public static synchronized RestTemplate getRestTemplate() {
        // The method is synchronized on the class, so concurrent first calls create only one
        // instance; each later call still takes the lock.
        if (restTemplate == null) {
            restTemplate = new DefaultRestTemplateConfig().getRestTemplate();
        }
        return restTemplate;
    }

    /**
     * 文本（UTF-8）、JSON（JSONObject或对象）、表单、字节数组
     */
    public static List<HttpMessageConverter<?>> getHttpMessageConverters() {
        // Order matters: RestTemplate uses the first converter that accepts the type, so byte
        // arrays and Strings are handled before the fastjson converter, which otherwise takes any
        // object as JSON.
        List<HttpMessageConverter<?>> converters = new ArrayList<>();
        converters.add(new ByteArrayHttpMessageConverter());
        converters.add(new StringHttpMessageConverter(StandardCharsets.UTF_8));
        converters.add(new FormHttpMessageConverter());
        converters.add(new FastJsonHttpMessageConverter());
        return converters;
    }

    /**
     * @param connectionTimeoutMS 连接超时，0为默认
     * @param socketTimeoutMS     读取超时，0为默认
     */
    public static HttpComponentsClientHttpRequestFactory getRequestFactory(int connectionTimeoutMS,
                                                                           int socketTimeoutMS) {
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
        // Zero or negative leaves the factory's own default; for example (5000, 0) sets only the
        // connect timeout.
        if (connectionTimeoutMS > 0) {
            factory.setConnectTimeout(connectionTimeoutMS);
        }
        if (socketTimeoutMS > 0) {
            factory.setReadTimeout(socketTimeoutMS);
        }
        return factory;
    }

    public static <T> ResponseEntity<T> request(String url, HttpMethod method, HttpEntity<?> requestEntity,
                                                Class<T> responseType) {
        // Errors surface however the shared template's error handler decides.
        return getRestTemplate().exchange(url, method, requestEntity, responseType);
    }

    public static <T> ResponseEntity<T> request(String url, HttpMethod method, HttpEntity<?> requestEntity,
                                                Class<T> responseType, Map<String, ?> uriVariables) {
        // Map variables fill URL placeholders by name, while the Object... overload fills them in
        // order.
        return getRestTemplate().exchange(url, method, requestEntity, responseType, uriVariables);
    }

    public static <T> ResponseEntity<T> request(String url, HttpMethod method, HttpEntity<?> requestEntity,
                                                Class<T> responseType, Object... uriVariables) {
        return getRestTemplate().exchange(url, method, requestEntity, responseType, uriVariables);
    }
}
