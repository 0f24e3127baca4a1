/*
 * Process-wide cache that stores raw bytes under string keys. The string and JSON put methods
 * encode to bytes, and the matching getters decode them back, so one key can be written and read
 * in different forms.
 */
package com.fy.javanode.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

public class ToolCache {
    /**
     * This is a public static ConcurrentHashMap, so it is shared by all threads and can be reached
     * directly.
     */
    public static ConcurrentHashMap<String, byte[]> caches = new ConcurrentHashMap<>();

    public static void put(String key, byte[] data) {
        caches.put(key, data);
    }

    public static void put(String key, String data) {
        // This encodes with the platform default charset, and getString decodes with the same
        // default.
        caches.put(key, data.getBytes());
    }

    public static void put(String key, JSONObject data) {
        caches.put(key, data.toJSONString().getBytes());
    }

    public static boolean containKey(String key) {
        return caches.containsKey(key);
    }

    public static byte[] get(String key) {
        return caches.get(key);
    }

    public static String getString(String key) {
        byte[] array = get(key);
        // For a missing key the array is null, so constructing the String throws
        // NullPointerException.
        return new String(array);
    }

    public static JSONObject getJSONObject(String key) {
        String str = getString(key);
        return JSONObject.parseObject(str);
    }

    // 返回缓存数据中从offset开始、长度为length的片段
    public static byte[] getByKeyAndDataOffset(String key, Integer offset, Integer length) {
        byte[] array = get(key);
        // For example, offset 4 and length 3 copy bytes 4 to 6. A range past the array end throws
        // IndexOutOfBoundsException, and a negative length fails at allocation.
        byte[] destArray = new byte[length];
        System.arraycopy(array, offset, destArray, 0, length);
        return destArray;
    }
}
