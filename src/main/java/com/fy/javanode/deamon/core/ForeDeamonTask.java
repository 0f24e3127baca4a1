/*
 * Runs a tool by posting to the node's actRunTool endpoint on each firing. The constructor copies
 * the daemon parameters into a RunToolParam and bakes its toString form into the URL once, so
 * later changes to the DeamonParam do not alter the call. executeTask posts an empty map to that
 * URL.
 */
package com.fy.javanode.deamon.core;

import com.fy.javanode.deamon.vo.DeamonParam;
import com.fy.javanode.http.HttpClientUtils;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.ParamException;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import java.util.HashMap;

/**
 * 工具定时执行runtool的模式
 */
class ForeDeamonTask extends BaseDeamonTask{
	
	/**
	 * 执行runtool方法访问URL
	 */
	private String callToolUrl;

	public ForeDeamonTask(DeamonParam deamonParam) throws ParamException {
		super(deamonParam);
		RunToolParam runToolParam=new RunToolParam();
		runToolParam.setToolID(deamonParam.getToolID());
		// The facility band ID goes into the running band ID here, whereas BackDeamonTask passes
		// it as facilityBandID.
		runToolParam.setRunningBandID(deamonParam.getFacilityBandID());
		runToolParam.setObjectID(deamonParam.getObjectID());
		runToolParam.setToolVersionID(deamonParam.getToolVersionID());
		runToolParam.setParam(deamonParam.getRunParam());
		runToolParam.setDevelopmentLanguage(0);
		runToolParam.setUserID(deamonParam.getUserID());
		callToolUrl=SystemConstants.JAVA_NODE_URL+"/actRunTool?tp="+runToolParam.toString();
	}
	
	@Override
	protected void executeTask() throws JavaNodeException{
		try {
			// Failures are printed and not rethrown, so BaseDeamonTask.execute sees a normal
			// return.
			HttpClientUtils.doPost4Json(callToolUrl,new HashMap<String, Object>());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
