package com.fy.javanode.deamon.service;

import com.fy.javanode.deamon.vo.DeamonParam;
import com.fy.javanode.deamon.vo.ResponseMsg;
import com.fy.tre.exception.ParamException;

import org.quartz.SchedulerException;

/**
 * Delete takes no identifier because only one daemon job exists, under a fixed key. An add while
 * one is already scheduled has no effect.
 */
public interface IDeamonToolService {
	
	/**
	 * 添加一个工具守护任务
	 * @param deamonParam 工具守护任务运行参数
	 * @return 操作结果
	 * @throws SchedulerException 
	 * @throws ParamException 
	 */
	public ResponseMsg addDeamonToolByDeamonParam(DeamonParam deamonParam) throws ParamException, SchedulerException;
	
	/**
	 * 删除一个工具守护任务
	 * @return 操作结果
	 * @throws SchedulerException 
	 */
	public ResponseMsg deleteDeamonTool() throws SchedulerException;
	
	/**
	 * 修改一个工具守护任务
	 * @param deamonParam 工具守护任务运行参数
	 * @return 操作结果
	 * @throws SchedulerException 
	 * @throws ParamException 
	 */
	public ResponseMsg updateDeamonToolByDeamonParam(DeamonParam deamonParam) throws ParamException, SchedulerException;
}
