/*
 * Loads config.properties from the classpath once at class initialization and exposes its settings
 * as static fields, along with mutable state shared at runtime such as the web root, the current
 * swap value and the return-value queues.
 */
package com.fy.tre.system;

import com.fy.tre.bean.SwapValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 节点的系统配置（读取类路径下的config.properties）及运行时共享的状态
 */
public class SystemConstants {

    /**
     * config.properties中的全部配置
     */
    public static final Properties CONFIG = loadConfig();

    /**
     * Static fields initialize in source order, so every setting below relies on CONFIG being
     * declared above; missing keys without a default give null.
     */
    public static String TOOLSHOP_URL = CONFIG.getProperty("TOOLSHOP_URL");

    public static String MAIN_NODE_URL = CONFIG.getProperty("MAIN_NODE_URL");

    public static String WTBCORE_URL = CONFIG.getProperty("WTBCORE_URL");

    public static String WTB_EXCEPTION_URL = CONFIG.getProperty("WTB_EXCEPTION_URL");

    public static String GATEWAY_URL = CONFIG.getProperty("GATEWAY_URL");

    /**
     * 本节点对外的基础地址，如http://127.0.0.1:8080
     */
    public static String JAVA_NODE_URL = CONFIG.getProperty("JAVA_NODE_URL");

    public static String SYSTEMTOOLBANDID = CONFIG.getProperty("SYSTEMTOOLBANDID");

    public static String GET_SWAP_VALUE_IP = CONFIG.getProperty("GET_SWAP_VALUE_IP", "127.0.0.1");

    /**
     * A non-numeric value makes class initialization fail with NumberFormatException, which the
     * JVM wraps in ExceptionInInitializerError.
     */
    public static int GET_SWAP_VALUE_PORT = Integer.parseInt(CONFIG.getProperty("GET_SWAP_VALUE_PORT", "9527"));

    /**
     * 交换值的最大字节数，0或以下表示不限制
     */
    public static long SWAP_VALUE_MAX_SIZE = Long.parseLong(CONFIG.getProperty("SWAP_VALUE_MAX_SIZE", "0"));

    /**
     * web应用所在目录，节点启动时设置
     */
    public static String TOMCAT_PATH;

    public static byte[] SWAP_VALUE;

    public static String SWAP_VALUE_PARAM;

    /**
     * Starts as EMPTY, while SWAP_VALUE and SWAP_VALUE_PARAM start null.
     */
    public static SwapValue.SwapValueState SWAP_VALUE_STATU = SwapValue.SwapValueState.EMPTY;

    public static final Map<String, LinkedBlockingQueue<byte[]>> RETURN_VALUE_MAP = new HashMap<>();

    /**
     * 工具运行的返回类型
     */
    public enum ReturnType {
        PAGE, VALUE
    }

    private static Properties loadConfig() {
        try {
            // Any read failure stops class initialization, so no field here can be used
            // afterwards.
            return PropertiesLoaderUtils.loadAllProperties("config.properties");
        } catch (IOException e) {
            throw new IllegalStateException("读取系统配置config.properties失败", e);
        }
    }
}
