package com.fy.javanode.deamon.constant;

/**
 * 功能描述：常量类
 *
 */
public class Constant {
    /**
     * 任务键值
     */
    public static final String TASK_KEY = "task";

}
