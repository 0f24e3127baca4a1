/*
 * Fills {name} placeholders in a URL template and builds a java.net.URI whose query keys and
 * values are form-encoded as UTF-8. replace substitutes plain text without encoding, so
 * toURIAndEncode can follow it to encode substituted query values.
 */
package com.fy.wetoband.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

/**
 * URL处理工具
 */
public class UrlUtils {

    /**
     * 用map中的值替换url中的{name}，值为null时替换为空串
     */
    public static String replace(String url, Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Every occurrence of a placeholder is replaced, while placeholders without a map key
            // stay as written: "/a/{id}?q={q}" with {id=7} gives "/a/7?q={q}".
            url = url.replace("{" + entry.getKey() + "}", value == null ? "" : value.toString());
        }
        return url;
    }

    /**
     * 对查询参数的值编码一次后生成URI
     */
    public static URI toURIAndEncode(String url) {
        int index = url.indexOf('?');
        if (index < 0) {
            // With no '?', the URL goes to URI.create unencoded, so illegal characters throw
            // IllegalArgumentException.
            return URI.create(url);
        }
        StringBuilder sb = new StringBuilder(url.substring(0, index + 1));
        for (String pair : url.substring(index + 1).split("&")) {
            // Empty pairs, as in "a=1&&b=2" or after a trailing '&', are dropped.
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (sb.charAt(sb.length() - 1) != '?') {
                sb.append('&');
            }
            // Only the first '=' splits a pair, and a key without '=' stays bare. "q=a b=c&x"
            // becomes "q=a+b%3Dc&x", and an existing "%20" becomes "%2520".
            sb.append(encode(eq < 0 ? pair : pair.substring(0, eq)));
            if (eq >= 0) {
                sb.append('=').append(encode(pair.substring(eq + 1)));
            }
        }
        return URI.create(sb.toString());
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
