/*
 * Holds one pooled Apache HttpClient that the static initializer builds, and offers static helpers
 * that send GET or POST requests and return the body as a string, a fastjson JSONObject, a byte
 * array or a live InputStream. The plain helpers pass the URL through encodeUrl, may append map
 * parameters as a query string via transferParams, and tag each request with an isTRETrust header;
 * they do not check the status code. The core helpers instead build the URL on
 * SystemConstants.WTBCORE_URL through resolveCoreRequestUrl and resolveRequestUrl, fill {?}
 * placeholders from the rest arguments, and turn error statuses into CoreException via
 * catchCoreResponseError. Every request method uses the shared closeableHttpClient, so
 * initHttpClient must have completed before any call.
 */
package com.fy.javanode.http;

import com.alibaba.fastjson.JSONObject;
import com.fy.tre.exception.CoreException;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.system.SystemConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * description 此工具类对外提供httpClient连接功能
 */

public class HttpClientUtils {
    protected static Logger logger = LogManager.getLogger(HttpClientUtils.class);
    /**
     * Set by the static block. If initHttpClient throws there, the exception is only printed and
     * not rethrown, so this field keeps its null value.
     */
    public static CloseableHttpClient closeableHttpClient = null;

    /**
     * Timeouts are in milliseconds and are read only inside initHttpClient. Changing the public
     * ones after the class has loaded has no effect until initHttpClient runs again.
     */
    private static int HTTP_CONN_REQUEST_TIMEOUT_MS = 3000;
    public static int HTTP_CONN_TIMEOUT_MS = 3000;
    public static int HTTP_SOCKET_TIMEOUT_MS = 3000;
    /**
     * The pool holds at most 5000 connections in total and 800 per route (scheme, host and port).
     * Only 6 routes can each reach their 800 cap at the same time, since 5000 / 800 = 6.25.
     */
    public static int MAX_OF_TOTAL_ROUTE_CONNECTION = 5000;
    public static int MAX_OF_PER_ROUTE_CONNECTION = 800;

    static {
        try {
            // Runs once, when the class is first initialized, so the client exists before any
            // static helper can use it.
            initHttpClient();
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the default plain and SSL socket factories under the "http" and "https" schemes,
     * then wraps them in a connection pool and a client with default timeouts. Each call builds a
     * new pool and client and overwrites the shared field.
     */
    public static void initHttpClient() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        PlainConnectionSocketFactory socketFactory = PlainConnectionSocketFactory.getSocketFactory();
        SSLConnectionSocketFactory sslsf = SSLConnectionSocketFactory.getSocketFactory();
        // 配置访问协议
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("http", socketFactory).register("https", sslsf).build();
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
        // 最大连接数
        connectionManager.setMaxTotal(MAX_OF_TOTAL_ROUTE_CONNECTION);
        // 每个路由的最大连接数
        connectionManager.setDefaultMaxPerRoute(MAX_OF_PER_ROUTE_CONNECTION);
        // The three limits are: the wait for a free pooled connection, the TCP connect, and the
        // time with no data between packets. Each is 3000 ms by default.
        RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(HTTP_CONN_REQUEST_TIMEOUT_MS)
                .setConnectTimeout(HTTP_CONN_TIMEOUT_MS).setSocketTimeout(HTTP_SOCKET_TIMEOUT_MS).build();
        closeableHttpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig)
                .setConnectionManager(connectionManager).build();
    }

    /**
     * 此http请求只为普通请求提供服务
     */
    public static String doGet4String(String url) throws Exception {
        url = encodeUrl(url);
        CloseableHttpResponse response = null;
        HttpGet httpGet = new HttpGet(url);
        // 标记为可信请求
        httpGet.addHeader("isTRETrust", "true");
        try {
            response = closeableHttpClient.execute(httpGet);
            if (response == null) {
                return null;
            }
            // The "UTF-8" argument is only used when the response Content-Type has no charset.
            // Reading the whole body before close lets the connection go back to the pool.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            // Rethrows unchanged, so the caller sees the original exception type. The finally
            // block still closes the response.
            throw e;
        } finally {
            // Close failures are only logged, so they cannot replace the returned body or the
            // exception already in flight.
            if (null != response) {
                try {
                    response.close();
                } catch (IOException e) {
                    logger.error("关闭closeableHttpResponse时发生异常", e);
                }
            }
        }
    }

    /**
     * 此httpGet请求只为普通请求提供服务,return json对象
     */
    public static JSONObject doGet4Json(String url) throws Exception {
        url = encodeUrl(url);
        CloseableHttpResponse response = null;
        HttpGet httpGet = new HttpGet(url);
        // 标记为可信请求
        httpGet.addHeader("isTRETrust", "true");
        try {
            response = closeableHttpClient.execute(httpGet);
            if (response == null) {
                return null;
            }
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");

            // Throws when the body is not a JSON object. Error statuses are parsed the same way as
            // successes.
            return JSONObject.parseObject(result);
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != response) {
                try {
                    response.close();
                } catch (IOException e) {
                    logger.error("关闭closeableHttpResponse时发生异常", e);
                }
            }
        }
    }

    /**
     * 此httpGet请求只为普通请求提供服务,return json对象
     */
    public static JSONObject doGet4Json(String url, HashMap<String, Object> params) throws Exception {
        url = encodeUrl(url);
        url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(transferParams(params), "UTF-8");
        CloseableHttpResponse response = null;
        HttpGet httpGet = new HttpGet(url);
        // 标记为可信请求
        httpGet.addHeader("isTRETrust", "true");
        try {
            response = closeableHttpClient.execute(httpGet);
            if (response == null) {
                return null;
            }
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            return JSONObject.parseObject(result);
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != response) {
                try {
                    response.close();
                } catch (IOException e) {
                    logger.error("关闭closeableHttpResponse时发生异常", e);
                }
            }
        }
    }

    /**
     * 此httpPost请求只为普通请求提供服务,return json对象
     */
    public static JSONObject doPost4Json(String url, HashMap<String, Object> params) throws Exception {
        url = encodeUrl(url);
        // The parameters go into the query string, as in the GET helpers. No request body is set
        // on the POST.
        url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(transferParams(params), "UTF-8");
        CloseableHttpResponse response = null;
        HttpPost httpPost = new HttpPost(url);
        // 标记为可信请求
        httpPost.addHeader("isTRETrust", "true");
        try {
            response = closeableHttpClient.execute(httpPost);
            if (response == null) {
                return null;
            }
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            return JSONObject.parseObject(result);
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != response) {
                try {
                    response.close();
                } catch (IOException e) {
                    logger.error("关闭closeableHttpResponse时发生异常", e);
                }
            }
        }
    }

    /**
     * 此httpGet请求只为普通请求提供服务,return字节流
     */
    public static InputStream doGet4InputSteam(String url) throws ClientProtocolException, IOException {
        url = encodeUrl(url);
        CloseableHttpResponse closeableHttpResponse = null;
        HttpGet httpGet = new HttpGet(url);
        // 标记为可信请求
        httpGet.addHeader("isTRETrust", "true");
        try {
            closeableHttpResponse = closeableHttpClient.execute(httpGet);
            // 调用方关闭返回的流时释放连接
            return closeableHttpResponse.getEntity().getContent();
        } catch (IOException | RuntimeException ex) {
            if (null != closeableHttpResponse) {
                try {
                    closeableHttpResponse.close();
                } catch (IOException e) {
                    logger.error("关闭closeableHttpResponse时发生异常", e);
                }
            }
            throw ex;
        }
    }

    /**
     * 此httpGet请求只为普通请求提供服务,return字节流
     */
    public static InputStream doGet4InputSteam(String url, HashMap<String, Object> params)
            throws ClientProtocolException, IOException {
        url = encodeUrl(url);
        // The query is built the same way as in doGet4Json(url, params): form-encoded pairs after
        // "?" or "&".
        url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(transferParams(params), "UTF-8");
        CloseableHttpResponse closeableHttpResponse = null;
        HttpGet httpGet = new HttpGet(url);
        // 标记为可信请求
        httpGet.addHeader("isTRETrust", "true");
        try {
            closeableHttpResponse = closeableHttpClient.execute(httpGet);
            // 调用方关闭返回的流时释放连接
            return closeableHttpResponse.getEntity().getContent();
        } catch (IOException | RuntimeException ex) {
            if (null != closeableHttpResponse) {
                try {
                    closeableHttpResponse.close();
                } catch (IOException e) {
                    logger.error("关闭closeableHttpResponse时发生异常", e);
                }
            }
            throw ex;
        }
    }

    /**
     * 此httpGet请求只为普通请求提供服务,return字节数组
     */
    public static byte[] doGet4Bytes(String url) throws IOException {
        url = encodeUrl(url);
        CloseableHttpResponse closeableHttpResponse = null;
        HttpGet httpGet = new HttpGet(url);
        // 标记为可信请求
        httpGet.addHeader("isTRETrust", "true");
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            closeableHttpResponse = closeableHttpClient.execute(httpGet);
            inputStream = closeableHttpResponse.getEntity().getContent();
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Copies the body in chunks of up to 1024 bytes. For example, a 2500-byte body may
            // arrive as 1024, 1024 and 452 bytes before read returns -1.
            byte[] bs = new byte[1024];
            int length = -1;
            while ((length = inputStream.read(bs)) != -1) {
                byteArrayOutputStream.write(bs, 0, length);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw e;
        } finally {
            if (null != byteArrayOutputStream) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    logger.error("关闭byteArrayOutputStream时发生异常", e);
                }
            }
            // Closing the entity content stream ends the body read. This stream, not the response
            // object, is what this method closes.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logger.error("关闭inputStream时发生异常", e);
                }
            }
        }
    }

    /**
     * 此doCoreGet4Json请求只为核心请求提供服务,return json对象
     */
    public static JSONObject doCoreGet4Json(String url, Map<String, Object> params, String... rest)
            throws CoreException, ParseException, IOException {
        url = resolveCoreRequestUrl(url, rest);
        // A bare "&" is always correct here, because resolveCoreRequestUrl always adds format=json
        // with either "?" or "&". An empty map leaves a trailing "&". Unlike the plain helpers, no
        // isTRETrust header is added and encodeUrl is not applied.
        url += "&" + URLEncodedUtils.format(transferParams(params), "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        CloseableHttpResponse response = null;
        JSONObject json = null;
        try {
            response = closeableHttpClient.execute(httpGet);
            if (response != null) {
                // Checks the status before reading the body. On 404, on 500 or on any other status
                // of 400 or above a CoreException is thrown, and finally still closes the
                // response.
                catchCoreResponseError(response);
            }
            json = JSONObject.parseObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } finally {
            if (response != null) {
                // Unlike the plain helpers, an IOException from close propagates to the caller
                // here.
                response.close();
            }
        }
        return json;
    }

    /**
     * 此doCoreGet4Json请求只为核心请求提供服务,return json对象
     */
    public static JSONObject doCoreGet4Json(String url, String... rest) throws CoreException, ParseException,
            IOException {
        url = resolveCoreRequestUrl(url, rest);
        HttpGet httpGet = new HttpGet(url);
        CloseableHttpResponse response = null;
        JSONObject json = null;
        try {
            response = closeableHttpClient.execute(httpGet);
            if (response != null) {
                // Same status check as the overload with parameters. Statuses below 400 fall
                // through to JSON parsing.
                catchCoreResponseError(response);
            }
            json = JSONObject.parseObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return json;
    }

    /**
     * 解析核心请求地址
     *
     * @return 核心请求地址
     */
    private static String resolveCoreRequestUrl(String targetService, String... rests) throws CoreException {
        // A null or empty service path is rejected before any URL is built.
        if (targetService == null || targetService.isEmpty()) {
            throw new CoreException("请求的URI不能为根路径", ErrorCode.CORE_URL_ERROR);
        }
        StringBuffer coreServiceUrl = new StringBuffer(targetService);
        // "{?}" placeholders are removed before searching, so their "?" is not taken as the start
        // of a query. For example "/u/{?}" has no "?" and gets "?format=json", while "/u/{?}?x=1"
        // gets "&format=json".
        int index2 = targetService.replace("{?}", "").indexOf("?");
        if (index2 == -1) {
            coreServiceUrl.append("?format=json");
        } else {
            coreServiceUrl.append("&format=json");
        }
        // The gid parameter is appended to every core request after format=json.
        coreServiceUrl.append("&gid=").append(SystemConstants.SYSTEMTOOLBANDID);
        // The service path, now carrying the query, is joined onto the core base URL, and then its
        // placeholders are filled from rests.
        return resolveRequestUrl(SystemConstants.WTBCORE_URL, coreServiceUrl.toString(), rests);
    }

    /**
     * 解析请求地址
     */
    private static String resolveRequestUrl(String targetUrl, String targetService, String... rests)
            throws CoreException {
        // A null or empty base URL is rejected. An empty service path is allowed and just leaves
        // the base URL as it is.
        if (targetUrl == null || targetUrl.isEmpty()) {
            throw new CoreException("请求的URL路径不能为空", ErrorCode.CORE_URL_ERROR);
        }
        StringBuffer url = new StringBuffer(targetUrl);
        if (targetService != null && !targetService.isEmpty()) {
            if (!targetService.startsWith("/")) {
                url.append("/");
            }
            url.append(targetService);
        }
        // restful 风格设置
        if (rests != null && rests.length > 0) { // 判断是否存在restFul标识
            Pattern pattern = Pattern.compile("\\{\\?\\}");// 实例化Pattern
            // Each rest value replaces the first remaining "{?}", from left to right, and is
            // inserted without encoding. For example "/u/{?}/o/{?}" with ("7", "9") gives
            // "/u/7/o/9". More values than placeholders throws. Fewer values leaves the extra
            // placeholders in the URL.
            for (int i = 0; i < rests.length; i++) {
                // A new matcher is made on each pass because the previous replace changed the
                // buffer's content and length.
                Matcher matcher = pattern.matcher(url);
                if (!matcher.find()) {
                    throw new CoreException("restful url 格式和传入参数的个数不匹配", ErrorCode.CORE_URL_ERROR);
                }
                url.replace(matcher.start(), matcher.end(), rests[i]);
            }
        }
        return url.toString();
    }

    /**
     * map转为请求参数列表
     */
    public static List<NameValuePair> transferParams(Map<String, Object> params) {
        // Entries with a null key or a null value are dropped, and values are turned into strings
        // with toString. Pair order follows the map's iteration order, which HashMap does not fix.
        // A null map throws NullPointerException.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // 判断键值是否为空
            if (entry.getKey() != null && entry.getValue() != null) {
                parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
            }
        }
        return parameters;
    }

    /**
     * 捕获核心返回信息异常
     */
    public static void catchCoreResponseError(CloseableHttpResponse response) throws CoreException, ParseException,
            IOException {
        // Statuses below 400 return without touching the body. 404 maps to the URL error code. 500
        // and every other status of 400 or above map to the request error code.
        int resultCode = response.getStatusLine().getStatusCode();
        if (resultCode == 404) {
            throw new CoreException("404 错误-无法请求该资源路径", ErrorCode.CORE_URL_ERROR);
        } else if (resultCode == 500) {
            throw new CoreException("500错误-核心未知异常", ErrorCode.CORE_REQUEST_ERROR);
        } else if (resultCode >= 400) {
            String resultJson = "";
            String message = "";
            String name = "";
            try {
                // Expects a body such as {"error":{"name":"Forbidden","message":"no"}}. With
                // status 403 that body gives the message "403错误-Forbidden-no".
                resultJson = EntityUtils.toString(response.getEntity(), "UTF-8");
                JSONObject json = JSONObject.parseObject(resultJson).getJSONObject("error");
                message = json.getString("message");
                name = json.getString("name");
            } catch (RuntimeException i) {
                throw new CoreException(resultCode + "错误-解析核心错误异常", ErrorCode.CORE_REQUEST_ERROR);
            }
            throw new CoreException(resultCode + "错误-" + name + "-" + message, ErrorCode.CORE_REQUEST_ERROR);
        }
    }

    /**
     * 对url中的特殊字符进行编码
     */
    private static String encodeUrl(String url) {
        return url.trim().replace("{", "%7B").replace("}", "%7D").replace("[", "%5B").replace("]", "%5D")
                .replace("\"", "%22").replace(" ", "%20");
    }
}
