/*
 * Carries everything needed to schedule and run one tool daemon: tool identity, cron expression,
 * run parameters and time bounds. Instances are meant to come from DeamonParamBuilder, whose build
 * enforces the required fields and fills in the stop time default; the plain setters apply no
 * checks. DeamonToolManager reads the mode and expression, the task classes read the tool fields
 * and run parameter, and BaseDeamonTask reads the stop time on each firing.
 */
package com.fy.javanode.deamon.vo;

import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;

/**
 * 工具守护任务运行参数
 */
public class DeamonParam {
	
	public static final long DEFAULT_TIME_INTERVAL=5000;
	
	/**
	 * Sentinel stop time meaning the daemon never expires; BaseDeamonTask tests for this exact
	 * value because -1 would otherwise always look like a time already past.
	 */
	public static final long NEVER_STOP=-1;
	
	/** 工具id **/
	private Long toolID;
	/** 对象id **/
	private String objectID;
	/** 工场id **/
	private Long facilityBandID;
	/** 工具版本id **/
	private Long toolVersionID;
	/** 守护模式 **/
	private Integer deamonMode;
	/** 定时表达式 **/
	private String expression;
	/** 运行时需要的参数 **/
	private String runParam;
	/** 开始时间 **/
	private Long startTime;
	/** 停止时间 非必填项  默认不停止 **/
	private Long stopTime;
	/** 运行用户id **/
	private Long userID;
	/** 访问令牌 **/
	private String accessToken;

	/**
	 * Collects values through chained setters that each return the builder; nothing is checked
	 * until build.
	 */
	public static class DeamonParamBuilder {
		
		/**
		 * Copied into the DeamonParam's toolID field by build.
		 */
		private Long toolShopToolID;
		private String objectID;
		private Long toolVersionID;
		private Integer deamonMode;
		private String expression;
		private String runParam;
		private Long startTime;
		private Long stopTime;
		private Long userID;
		private Long facilityBandID;
		private String accessToken;
		
		public DeamonParamBuilder toolShopToolID(Long toolShopToolID){
			this.toolShopToolID=toolShopToolID;
			return this;
		}
		
		public DeamonParamBuilder objectID(String objectID){
			this.objectID=objectID;
			return this;
		}

		public DeamonParamBuilder toolVersionID(Long toolVersionID){
			this.toolVersionID=toolVersionID;
			return this;
		}
		
		public DeamonParamBuilder deamonMode(Integer deamonMode){
			this.deamonMode=deamonMode;
			return this;
		}
		
		public DeamonParamBuilder expression(String expression){
			this.expression=expression;
			return this;
		}
		
		public DeamonParamBuilder runParam(String runParam){
			this.runParam=runParam;
			return this;
		}
		
		public DeamonParamBuilder startTime(Long startTime){
			this.startTime=startTime;
			return this;
		}
		
		public DeamonParamBuilder stopTime(Long stopTime){
			this.stopTime=stopTime;
			return this;
		}
		
		public DeamonParamBuilder userID(Long userID){
			this.userID=userID;
			return this;
		}
		
		public DeamonParamBuilder facilityBandID(Long facilityBandID){
			this.facilityBandID=facilityBandID;
			return this;
		}
		
		public DeamonParamBuilder accessToken(String accessToken){
			this.accessToken=accessToken;
			return this;
		}
		
		/**
		 * Checks required fields in the order tool ID, mode, expression, start time, and throws
		 * JavaNodeException with TOOL_RUN_PARAM_ERROR naming the first one missing; object ID,
		 * version ID, run parameter, user, facility band and access token may stay null.
		 */
		public DeamonParam build() throws JavaNodeException{
			if(toolShopToolID==null){
				throw new JavaNodeException("工具ID不能为空",ErrorCode.TOOL_RUN_PARAM_ERROR);
			}
			if(deamonMode==null){
				throw new JavaNodeException("守护运行模式不能为空",ErrorCode.TOOL_RUN_PARAM_ERROR);
			}
			if(expression==null){
				throw new JavaNodeException("时间表达式不能为空",ErrorCode.TOOL_RUN_PARAM_ERROR);
			}
			if(startTime==null){
				throw new JavaNodeException("开始时间参数不能为空",ErrorCode.TOOL_RUN_PARAM_ERROR);
			}
			DeamonParam deamonParam=new DeamonParam();
			deamonParam.toolID=toolShopToolID;
			deamonParam.objectID=objectID;
			deamonParam.toolVersionID=toolVersionID;
			deamonParam.deamonMode=deamonMode;
			deamonParam.expression=expression;
			deamonParam.runParam=runParam;
			deamonParam.startTime=startTime;
			deamonParam.userID=userID;
			deamonParam.facilityBandID=facilityBandID;
			deamonParam.accessToken=accessToken;
			// A missing stop time becomes NEVER_STOP, so a param built without one yields -1 from
			// getStopTime rather than null.
			if(stopTime==null){
				deamonParam.stopTime=NEVER_STOP;
			}else{
				deamonParam.stopTime=stopTime;
			}
			return deamonParam;
		}
	}
	
	public Long getToolID() {
		return toolID;
	}


	public void setToolID(Long toolID) {
		this.toolID = toolID;
	}


	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}


	public Long getFacilityBandID() {
		return facilityBandID;
	}


	public void setFacilityBandID(Long facilityBandID) {
		this.facilityBandID = facilityBandID;
	}


	public Long getToolVersionID() {
		return toolVersionID;
	}

	public void setToolVersionID(Long toolVersionID) {
		this.toolVersionID = toolVersionID;
	}

	public Integer getDeamonMode() {
		return deamonMode;
	}

	/**
	 * DeamonToolManager compares this with the BACKGROUND mode value to pick an in-process or HTTP
	 * task.
	 */
	public void setDeamonMode(Integer deamonMode) {
		this.deamonMode = deamonMode;
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * Parsed as a Quartz cron expression only when the job is scheduled; the builder checks just
	 * that it is non-null.
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getRunParam() {
		return runParam;
	}

	public void setRunParam(String runParam) {
		this.runParam = runParam;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getStopTime() {
		return stopTime;
	}

	/**
	 * Unlike build, this accepts null; BaseDeamonTask treats a null stop time the same as
	 * NEVER_STOP.
	 */
	public void setStopTime(Long stopTime) {
		this.stopTime = stopTime;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	@Override
	public String toString() {
		return "DeamonParam [toolID=" + toolID + ", objectID=" + objectID + ", facilityBandID=" + facilityBandID
				+ ", toolVersionID=" + toolVersionID + ", deamonMode=" + deamonMode + ", expression="
				+ expression + ", runParam=" + runParam + ", startTime=" + startTime + ", stopTime=" + stopTime
				+ ", userID=" + userID + ", accessToken=" + accessToken + "]";
	}	
}
