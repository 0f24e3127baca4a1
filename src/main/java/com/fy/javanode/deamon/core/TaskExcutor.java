/*
 * Quartz job entry point: each firing reads the task that DeamonToolManager stored under "task"
 * and runs its execute. Any scheduler error raised while that execute cancels the job is logged.
 */
package com.fy.javanode.deamon.core;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务执行方式
 */
public class TaskExcutor implements Job{
	private static final Logger log = LoggerFactory.getLogger(TaskExcutor.class);
	 
    public void execute(JobExecutionContext context) throws JobExecutionException{
    	// The same task object comes back on every firing, which keeps its failure count across
    	// runs.
    	BaseDeamonTask task=(BaseDeamonTask) context.getMergedJobDataMap().get("task");
    	log.info("execute");
    	try {
			task.execute();
		} catch (SchedulerException e) {
			log.error(e.getMessage(),e);
		}
    }
}
