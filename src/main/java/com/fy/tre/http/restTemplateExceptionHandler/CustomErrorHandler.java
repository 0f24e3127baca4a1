/*
 * Response error handler that treats any status of 400 or above as an error and throws a
 * ToolException carrying the status and the body text.
 */
package com.fy.tre.http.restTemplateExceptionHandler;

import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.ToolException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * 4xx、5xx的应答转为工具异常
 */
public class CustomErrorHandler implements ResponseErrorHandler {

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        // The raw status is used, so nonstandard codes such as 499 count too.
        return response.getRawStatusCode() >= 400;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // The whole body is read into memory as UTF-8.
        String body = StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8);
        throw new ToolException("调用出错，状态码：" + response.getRawStatusCode() + "，应答：" + body,
                ErrorCode.TOOL_CALL_TOOL_ERROR);
    }
}
