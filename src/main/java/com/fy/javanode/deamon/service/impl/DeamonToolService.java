/*
 * Service layer over IDeamonToolManager that forwards add, delete and update calls and wraps each
 * in a success ResponseMsg. A message is returned only when the manager call returns; any
 * exception propagates to the caller instead.
 */
package com.fy.javanode.deamon.service.impl;

import com.fy.javanode.deamon.core.IDeamonToolManager;
import com.fy.javanode.deamon.service.IDeamonToolService;
import com.fy.javanode.deamon.vo.DeamonParam;
import com.fy.javanode.deamon.vo.ResponseMsg;
import com.fy.tre.exception.ParamException;

import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeamonToolService implements IDeamonToolService{

	@Autowired
	private IDeamonToolManager manager;

	@Override
	public ResponseMsg addDeamonToolByDeamonParam(DeamonParam deamonParam)
			throws ParamException, SchedulerException {
		manager.addDeamonToolByDeamonParam(deamonParam);
		return new ResponseMsg(true, "添加成功");
	}

	@Override
	public ResponseMsg deleteDeamonTool() throws SchedulerException {
		manager.cancelDeamonTool();
		return new ResponseMsg(true, "删除成功");
	}

	@Override
	public ResponseMsg updateDeamonToolByDeamonParam(DeamonParam deamonParam)
			throws ParamException, SchedulerException {
		// Cancel must come first: the manager's add returns without change while a trigger with
		// its key exists, so without it the update would keep the old schedule.
		manager.cancelDeamonTool();
		manager.addDeamonToolByDeamonParam(deamonParam);
		return new ResponseMsg(true, "修改成功");
	}

}
