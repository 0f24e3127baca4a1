/*
 * Schedules and cancels a single Quartz cron job that runs a daemon task. Both the job and its
 * trigger use the fixed identity "key", so at most one daemon task exists at a time. Adding does
 * nothing while a trigger with that key exists, and cancelling removes both the trigger and the
 * job. The add path builds a background or foreground task, stores it in the job data under "task"
 * for TaskExcutor to read on each firing, and schedules it with the parameter's cron expression.
 */
package com.fy.javanode.deamon.core;

import com.fy.javanode.deamon.vo.DeamonParam;
import com.fy.javanode.deamon.DeamonConstants;
import com.fy.tre.exception.ParamException;

import javax.annotation.Resource;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Component;

/**
 * 守护任务管理
 */
@Component
public class DeamonToolManager implements IDeamonToolManager{

	@Resource(name="scheduler")
	private Scheduler scheduler;
	
	private String key="key";
	
	@Override
	public void cancelDeamonTool() throws SchedulerException {
		TriggerKey triggerKey=TriggerKey.triggerKey(key);
		scheduler.pauseTrigger(triggerKey);
		scheduler.unscheduleJob(triggerKey);
		scheduler.deleteJob(JobKey.jobKey(key));
	}

	@Override
	public void addDeamonToolByDeamonParam(DeamonParam deamonParam) throws ParamException, SchedulerException {
		CronTrigger trigger=getTrigger(key);
		// A second add with different parameters is ignored without error; DeamonToolService's
		// update cancels first for this reason.
		if(trigger!=null){
			return;
		}
		
		BaseDeamonTask task=buil(deamonParam);
		JobDetail jobDetail=JobBuilder
				.newJob(TaskExcutor.class)
				.withIdentity(key)
				.build();
		jobDetail.getJobDataMap().put("task",task);
		// An invalid cron expression fails here, before anything is handed to the scheduler.
		CronScheduleBuilder scheduleBuilder=CronScheduleBuilder.cronSchedule(deamonParam.getExpression());
		trigger=TriggerBuilder
				.newTrigger()
				.withIdentity(key)
				.withSchedule(scheduleBuilder)
				.build();
		scheduler.scheduleJob(jobDetail, trigger);
	}
	
	private BaseDeamonTask buil(DeamonParam deamonParam){
		// Any mode value other than BACKGROUND's yields a ForeDeamonTask, which calls the tool
		// over HTTP.
		BaseDeamonTask deamonTask=deamonParam.getDeamonMode().equals(DeamonConstants.DeamonMode.BACKGROUND.value())?
				new BackDeamonTask(deamonParam):
				new ForeDeamonTask(deamonParam);
		return deamonTask;
	}

	private CronTrigger getTrigger(String key) throws SchedulerException{
		TriggerKey triggerKey=TriggerKey.triggerKey(key);
		// Quartz returns null when no trigger has this key, which is how the add path detects an
		// existing job.
		return (CronTrigger)scheduler.getTrigger(triggerKey);
	}
}
