/*
 * Runs a tool in-process on each scheduled firing. The constructor looks up the ToolManager bean
 * and resolves the tool once from the daemon parameters. Every later call to executeTask reuses
 * that same tool instance and hands it the run parameter string through deamon.
 */
package com.fy.javanode.deamon.core;

import com.fy.javanode.deamon.vo.DeamonParam;
import com.fy.javanode.runtool.ToolManager;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.tre.exception.TreException;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.tool.AbstractTool;

/**
 * 工具定时执行后台runtool的模式
 */
class BackDeamonTask extends BaseDeamonTask{
	
	private AbstractTool tool;

	public BackDeamonTask(DeamonParam deamonParam) {
		super(deamonParam);
		initTool(deamonParam);
	}
	
	/**
	 * Runs from the constructor, so the tool is resolved when DeamonToolManager builds the task,
	 * before the job is handed to the scheduler.
	 */
	private void initTool(DeamonParam deamonParam){
		ToolManager manager = (ToolManager)SpringContextUtil.getBean("toolManager");
		RunToolParam rtp = new RunToolParam.RunToolParamBuilder()
					.bandID(0l)
					.facilityBandID(deamonParam.getFacilityBandID())
					.toolID(deamonParam.getToolID())
					.objectID(deamonParam.getObjectID())
					.toolVersionID(deamonParam.getToolVersionID())
					.param(deamonParam.getRunParam())
					.userID(deamonParam.getUserID())
					.developmentLanguage(0)
					.build();
		try {
			tool=manager.getTool(rtp);
		} catch (TreException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void executeTask() throws Exception {
		tool.deamon(deamonParam.getRunParam());
	}

}
