/*
 * Keeps byte-array entries in a concurrent map keyed by string. The put overloads store raw bytes,
 * a String's default-charset bytes or a JSON object's serialized text, and the get methods read
 * them back in those forms. An instance initializer starts a daemon Timer that calls refresh at
 * once and then every 60 seconds, dropping entries whose age exceeds their positive cacheTime.
 * Each new instance starts its own timer thread.
 */
package com.fy.javanode.cache;

import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class ToolCacheManager {

    public ConcurrentHashMap<String, ToolCache> caches = new ConcurrentHashMap<String, ToolCache>();

    // 每分钟清理一次过期缓存
    {
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refresh();
            }
        }, 0, 60000);
    }

    /**
     * Iterating keySet of a ConcurrentHashMap does not throw ConcurrentModificationException, so
     * puts and removes from other threads may run during a pass.
     */
    public void refresh(){
        for(String key:caches.keySet()){
            if(isExpire(key)){
                remove(key);
            }
        }
    }

    public boolean remove(String key){
        if(key.isEmpty()){
            return false;
        }
        if(!caches.containsKey(key)){
            return true;
        }
        caches.remove(key);
        return true;
    }

    /**
     * Entries with cacheTime zero or negative never expire; e.g. createTime 1000, cacheTime 500
     * and now 1600 give age 600 > 500, so the entry is expired.
     */
    private boolean isExpire(String key){
        if(key.isEmpty()){
            return false;
        }
        if(caches.containsKey(key)){
            ToolCache cacheEntity = caches.get(key);
            long createTime = cacheEntity.getCreateTime();
            long currentTime = System.currentTimeMillis();
            long cacheTime = cacheEntity.getCacheTime();
            if(cacheTime > 0){
                if((currentTime - createTime) > cacheTime){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void put(String key,byte[] data){
        ToolCache toolCache = new ToolCache();
        toolCache.setData(data);
        caches.put(key, toolCache);
    }

    public void put(String key,String data){
        ToolCache toolCache = new ToolCache();
        toolCache.setData(data.getBytes());
        caches.put(key, toolCache);
    }

    public void put(String key, JSONObject data){
        ToolCache toolCache = new ToolCache();
        toolCache.setData(data.toJSONString().getBytes());
        caches.put(key, toolCache);
    }

    public boolean containKey(String key){
        return caches.containsKey(key);
    }

    /**
     * A missing key makes caches.get return null and the getData call throw NullPointerException,
     * so check containKey first.
     */
    public byte[] get(String key){
        return caches.get(key).getData();
    }

    public String getString(String key){
        byte[] array = get(key);
        return new String(array);
    }

    public JSONObject getJSONObject(String key){
        String str = getString(key);
        return JSONObject.parseObject(str);
    }

    /**
     * Copies length bytes starting at offset; offset 2 and length 3 return bytes 2..4, and a range
     * past the end throws IndexOutOfBoundsException.
     */
    public byte[] getByKeyAndDataOffset(String key, Integer offset, Integer length){
        byte[] array = get(key);
        byte[] destArray = new byte[length];
        System.arraycopy(array, offset, destArray, 0, length);
        return destArray;
    }




}
