/*
 * Exposes REST endpoints under /deamon to add, update and delete daemon-run tool schedules. The
 * POST and PUT handlers read request parameters, passing an error code and message for the fields
 * they treat as required. They pack the values into a DeamonParam through its builder and hand it
 * to the injected service, and the service's ResponseMsg becomes the response body. DELETE reads
 * nothing from the request and delegates straight to the service.
 */
package com.fy.javanode.deamon;

import com.fy.javanode.deamon.service.IDeamonToolService;
import com.fy.javanode.deamon.vo.DeamonParam;
import com.fy.javanode.deamon.vo.ResponseMsg;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.ParamException;
import com.fy.wetoband.utils.RequestUtil;

import javax.servlet.http.HttpServletRequest;

import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能描述：工具守护控制层
 */
@RestController
@RequestMapping("/deamon")
public class DeamonToolController {

    /**
     * Injected by Spring; all three handlers delegate to this service.
     */
    @Autowired
    IDeamonToolService deamonToolService ;

    /**
     * toolID, toolVersionID, facilityBandID, stopTime and userID are read with the plain overload
     * here, unlike PUT, which passes an error code and message for toolID, toolVersionID and
     * userID.
     */
    @RequestMapping(method = RequestMethod.POST, value = "")
    public ResponseMsg addDeamonToolByDeamonParam(HttpServletRequest request)
            throws ParamException, JavaNodeException, SchedulerException {
        Long toolID = RequestUtil.getLongParameter(request, "toolID");
        Long toolVersionID = RequestUtil.getLongParameter(request, "toolVersionID");
        Long facilityBandID = RequestUtil.getLongParameter(request, "facilityBandID");
        // The mode arrives as a DeamonMode and is stored in DeamonParam as its integer code, so
        // NOT_BACKGROUND becomes 1.
        DeamonConstants.DeamonMode deamonMode = RequestUtil
                .getEnumParameter(request, "deamonMode", DeamonConstants.DeamonMode.class, ErrorCode.TOOL_RUN_PARAM_ERROR, "守护运行模式不能为空");
        String param = RequestUtil.getStringParameter(request, "param", ErrorCode.TOOL_RUN_PARAM_ERROR, "运行参数不能为空");
        Long startTime = RequestUtil.getLongParameter(request, "startTime", ErrorCode.TOOL_RUN_PARAM_ERROR, "守护运行开始时间不能为空");
        String timeExpression = RequestUtil.getStringParameter(request, "timeExpression", ErrorCode.TOOL_RUN_PARAM_ERROR, "时间表达式不能为空");
        Long stopTime = RequestUtil.getLongParameter(request, "stopTime");
        Long userID = RequestUtil.getLongParameter(request, "userID");
        // objectID is fixed to "0" on create; the update builder below does not set it.
        DeamonParam deamonParam = new DeamonParam.DeamonParamBuilder()
                .toolShopToolID(toolID)
                .toolVersionID(toolVersionID)
                .facilityBandID(facilityBandID)
                .deamonMode(deamonMode.value())
                .runParam(param)
                .startTime(startTime)
                .stopTime(stopTime)
                .userID(userID)
                .expression(timeExpression)
                .objectID("0")
                .build();
        return deamonToolService.addDeamonToolByDeamonParam(deamonParam);
    }

    /**
     * Takes no identifiers from the request, so which schedules are removed is decided entirely
     * inside the service.
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "")
    public ResponseMsg deleteDeamonToolByToolIDAndBandID() throws SchedulerException {
        return deamonToolService.deleteDeamonTool();
    }

    /**
     * Reads the same fields as POST but with stricter checks: toolID, toolVersionID and userID get
     * an error code and message, while facilityBandID and stopTime still use the plain overload.
     */
    @RequestMapping(method = RequestMethod.PUT, value = "")
    public ResponseMsg updateDeamonToolByDeamonParam(HttpServletRequest request) throws ParamException, JavaNodeException, SchedulerException {
        Long toolID = RequestUtil.getLongParameter(request, "toolID", ErrorCode.TOOL_RUN_PARAM_ERROR, "工具ID不能为空");
        Long toolVersionID = RequestUtil.getLongParameter(request, "toolVersionID", ErrorCode.TOOL_RUN_PARAM_ERROR, "工具版本ID不能为空");
        Long facilityBandID = RequestUtil.getLongParameter(request, "facilityBandID");
        DeamonConstants.DeamonMode deamonMode = RequestUtil
                .getEnumParameter(request, "deamonMode", DeamonConstants.DeamonMode.class, ErrorCode.TOOL_RUN_PARAM_ERROR, "守护运行模式不能为空");
        String param = RequestUtil.getStringParameter(request, "param", ErrorCode.TOOL_RUN_PARAM_ERROR, "运行参数不能为空");
        Long startTime = RequestUtil.getLongParameter(request, "startTime", ErrorCode.TOOL_RUN_PARAM_ERROR, "守护运行开始时间不能为空");
        String timeExpression = RequestUtil.getStringParameter(request, "timeExpression", ErrorCode.TOOL_RUN_PARAM_ERROR, "时间表达式不能为空");
        Long stopTime = RequestUtil.getLongParameter(request, "stopTime");
        Long userID = RequestUtil.getLongParameter(request, "userID", ErrorCode.TOOL_RUN_PARAM_ERROR, "用户ID不能为空");
        DeamonParam deamonParam = new DeamonParam.DeamonParamBuilder()
                .toolShopToolID(toolID)
                .toolVersionID(toolVersionID)
                .facilityBandID(facilityBandID)
                .deamonMode(deamonMode.value())
                .runParam(param)
                .startTime(startTime)
                .stopTime(stopTime)
                .expression(timeExpression)
                .userID(userID)
                .build();
        // Unlike create, no objectID is set on this DeamonParam before it reaches the service.
        return deamonToolService.updateDeamonToolByDeamonParam(deamonParam);
    }
}
