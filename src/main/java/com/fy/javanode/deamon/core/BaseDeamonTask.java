/*
 * Shared run policy for scheduled daemon tasks: execute first checks the stop time, then delegates
 * to the subclass's executeTask. It cancels the whole scheduled job once the stop time has passed
 * or on the third failure. The same instance serves every firing, so failures accumulate across
 * runs and a success never resets them.
 */
package com.fy.javanode.deamon.core;

import com.fy.javanode.deamon.vo.DeamonParam;
import com.fy.javanode.utils.SpringContextUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.SchedulerException;

/**
 * 守护任务
 */
abstract class BaseDeamonTask {
	/**
	 * 守护任务运行参数
	 */
	protected DeamonParam deamonParam;
	
	protected Logger logger=LogManager.getLogger(BaseDeamonTask.class);	
	/**
	 * 任务执行失败次数
	 */
	private int failureCount=0;
	
	public BaseDeamonTask(DeamonParam deamonParam){
		this.deamonParam=deamonParam;
	}
	
	public final void execute() throws SchedulerException{
		if(isOutOfTime()){
			cancelDeamonTask();
			return;
		}
		try {
			executeTask();
		} catch (Exception e) {
			failureCount++;
			// Earlier failures are swallowed without logging; e.g. failures on firings 2, 5 and 9
			// cancel the job at firing 9.
			if(failureCount>=3){
				logger.info("守护工具出错", e);
				cancelDeamonTask();
			}
		}
	}
	
	private boolean isOutOfTime(){
		Long stopTime=deamonParam.getStopTime();
		// NEVER_STOP is -1, which is always below the current time, so the equals check keeps it
		// from counting as expired; a null stop time is likewise never expired.
		if(stopTime!=null&&stopTime<System.currentTimeMillis()){
			if(!stopTime.equals(DeamonParam.NEVER_STOP)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 取消任务
	 * @throws SchedulerException 
	 */
	protected void cancelDeamonTask() throws SchedulerException{
		// Looked up by bean name because tasks are created with new in DeamonToolManager rather
		// than injected.
		DeamonToolManager manager=(DeamonToolManager)SpringContextUtil.getBean("deamonToolManager");
		manager.cancelDeamonTool();
	}
	
	/**
	 * 执行任务
	 * @throws Exception
	 */
	protected abstract void  executeTask() throws Exception;
}
