/*
 * Wraps one cached object with its creation time, last-use time and an idle limit in milliseconds;
 * isTimeout compares idle time against that limit, so an entry expires only after going unused for
 * longer than clearTime.
 */
package com.fy.javanode.runtool;

/**
 * 工具缓存类
 */
public class ToolCache {

    /**
     * 要缓存的对象
     */
    private Object object;

    /**
     * 创建的时间
     */
    private long createTime;

    /**
     * 清除的时间
     */
    private long clearTime;

    /**
     * 使用的时间
     */
    private long lastUsedTime;

    /**
     * Every read counts as a use and pushes the entry's timeout back.
     */
    public Object getObject() {
        this.lastUsedTime = System.currentTimeMillis();
        return this.object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public long getClearTime() {
        return this.clearTime;
    }

    public void setClearTime(long clearTime) {
        this.clearTime = clearTime;
    }


    public long getLastUsedTime() {
        return this.lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }


    public ToolCache(Object object, long clearTime) {
        super();
        this.object = object;
        this.clearTime = clearTime;
        this.createTime = System.currentTimeMillis();
        this.lastUsedTime = System.currentTimeMillis();
    }

    public boolean isTimeout() {
        // The comparison is strict: with clearTime 1000 and the last use exactly 1000 ms ago, the
        // entry has not timed out yet.
        return (System.currentTimeMillis() - this.lastUsedTime) > this.clearTime;
    }
}
