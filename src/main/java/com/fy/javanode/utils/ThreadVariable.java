/*
 * Keeps a separate key-value map for each thread. The nested Tool and RestTemplate classes are
 * typed wrappers over the fixed keys "tool" and "restTemplate". Code running on a thread can put
 * an object in and later read it back on that same thread without passing it through method
 * parameters.
 */
package com.fy.javanode.utils;

import com.fy.tre.http.RestTemplateUtil;
import com.fy.wetoband.tool.AbstractTool;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * ThreadVariable是线程的变量，使用ThreadLocal维护变量，为每个使用该变量的线程提供独立的变量副本，
 * 所以每一个线程都可以独立地改变自己的副本，而不会影响其它线程所对应的副本。
 */
public class ThreadVariable {

    /**
     * The map is created on the first put for each thread. Until then, get and remove see null and
     * do nothing.
     */
    private static ThreadLocal<Map<String, Object>> local = new ThreadLocal<>();

    /**
     *
     添加值到当前线程，如果map不存在就创建，
     然后把value对应的key值放入map中。
     @param key key
     @param value value

     **/
    protected static void put(String key, Object value) {
        Map<String, Object> map = local.get();
        if (map == null) {
            map = new HashMap<>();
            // The new map is stored in the ThreadLocal before the put, so later get and remove
            // calls on this thread find it.
            local.set(map);
        }
        map.put(key, value);
    }

    /**
     * 删除key
     * @param key key
     */
    protected static void remove(String key) {
        Map<String, Object> map = local.get();
        if (null != map) {
            // This removes only the entry. The map itself stays attached to the thread.
            map.remove(key);
        }
    }

    /**
     * 获取key对应的value
     * @param key key
     * @return value
     */
    protected static Object get(String key) {
        Map<String, Object> map = local.get();
        if (null != map) {
            return map.get(key);
        }
        return null;
    }

    public static class Tool {
        /**
         * 添加工具类到ThreadVariable,即添加到当前线程
         * @param tool 工具类
         */
        public static void put(AbstractTool tool) {
            ThreadVariable.put("tool", tool);
        }

        /**
         * 当前线程删除Tool
         */
        public static void remove() {
            ThreadVariable.remove("tool");
        }

        /**
         * 从当前线程获取Tool
         * @return Tool
         */
        public static AbstractTool get() {
            // This returns null if no tool was put on this thread, or if it was removed.
            return (AbstractTool) ThreadVariable.get("tool");
        }
    }

    public static class RestTemplate {
        public static void put(org.springframework.web.client.RestTemplate restTemplate) {
            ThreadVariable.put("restTemplate", restTemplate);
        }

        public static void remove() {
            ThreadVariable.remove("restTemplate");
        }

        public static org.springframework.web.client.RestTemplate get() {
            Object o = ThreadVariable.get("restTemplate");
            // If nothing was put on this thread, this falls back to the RestTemplate returned by
            // RestTemplateUtil, so callers never get null from here.
            return o == null ? RestTemplateUtil.getRestTemplate() : (org.springframework.web.client.RestTemplate) o;
        }
    }
}
