package com.fy.javanode.deamon.core;

import com.fy.javanode.deamon.vo.DeamonParam;
import com.fy.tre.exception.ParamException;

import org.quartz.SchedulerException;

/**
 * 守护任务管理
 */
public interface IDeamonToolManager {
	/**
	 * 取消守护任务
	 * @throws SchedulerException 
	 */
	public void cancelDeamonTool() throws SchedulerException;
	
	/**
	 * 添加守护任务
	 * @param deamonParam 守护任务运行参数
	 * @throws ParamException 
	 * @throws SchedulerException 
	 */
	public void addDeamonToolByDeamonParam(DeamonParam deamonParam) throws ParamException, SchedulerException;
}
