/*
 * Client interceptor that adds the header isTRETrust: true to each outgoing request before passing
 * it on.
 */
package com.fy.tre.http.interceptor;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * 将请求标记为可信请求
 */
public class CustomInterceptor implements ClientHttpRequestInterceptor {

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        // add appends, so a request already carrying this header ends up with two values.
        request.getHeaders().add("isTRETrust", "true");
        return execution.execute(request, body);
    }
}
