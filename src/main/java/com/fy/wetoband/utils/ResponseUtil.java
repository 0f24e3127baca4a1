/*
 * Writes a servlet response body as JSON text, as plain UTF-8 text, or as raw bytes. The text
 * writers set the content type before calling getWriter so the UTF-8 charset applies to the
 * writer, and each writer flushes so the output is sent.
 */
package com.fy.wetoband.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 响应输出工具
 */
public class ResponseUtil {

    public static void writeJson(HttpServletResponse response, JSONObject json) throws IOException {
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(json.toJSONString());
        response.getWriter().flush();
    }

    public static void write(HttpServletResponse response, String text) throws IOException {
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().write(text);
        response.getWriter().flush();
    }

    public static void write(HttpServletRequest request, HttpServletResponse response, byte[] bytes)
            throws IOException {
        // Only the length is set here, so any content type has to be set on the response before
        // this call.
        response.setContentLength(bytes.length);
        OutputStream outputStream = response.getOutputStream();
        outputStream.write(bytes);
        outputStream.flush();
    }
}
