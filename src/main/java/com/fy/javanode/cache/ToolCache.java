/*
 * Holds one cached tool payload as raw bytes together with the time it was created.
 */
package com.fy.javanode.cache;

/**
 * 工具缓存项，cacheTime为0表示直到删除前一直有效
 */
public class ToolCache {

    private byte[] data;

    /**
     * Milliseconds since the epoch, fixed when the entry is constructed.
     */
    private long createTime = System.currentTimeMillis();

    private long cacheTime;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCacheTime() {
        return cacheTime;
    }
}
