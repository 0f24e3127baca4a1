/*
 * Spring MVC endpoints that start tool runs. gotoRunTool builds a RunToolParam for a debug run
 * from individual request parameters, stores its string form in the session under "tp" and
 * redirects to runTool with tp, returnType and the URL-encoded param. runTool, actRunTool and
 * runTool4ward each rebuild a RunToolParam from the tp and param request parameters. Each hands
 * it, with the raw request and response, to the matching IToolService method, which writes the
 * response. getCallToolKey answers with a fixed map.
 */
package com.fy.javanode.runtool;

import com.fy.javanode.utils.SelectorUtils;
import com.fy.toolshop.constant.ToolConstants;
import com.fy.toolshop.constant.ToolVersionConstants;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.ParamException;
import com.fy.tre.exception.ToolException;
import com.fy.tre.exception.TreException;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.utils.RequestUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * tool控制类
 */
@Controller
public class ToolController {

    protected static Logger logger = LogManager.getLogger(ToolController.class);

    @Resource
    private ToolManager toolManager;

    @Resource
    private IToolService toolService;

    @RequestMapping("/gotoRunTool")
    public void gotoRunTool(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws
            IOException, ServletException, ToolException {
        logger.info("进入控制器gotoRunTool");
        // Encoding is set before any parameter is read, because the servlet request applies it
        // only if it is set before parameters are parsed.
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        Integer clientType1 = RequestUtil.getIntegerParameter(request, "clientType1", 1);
        Integer clientType2 = RequestUtil.getIntegerParameter(request, "clientType2", 1);
        // Packs the two client type parts into one number: the defaults 1 and 1 give 101, while
        // clientType1 2 and clientType2 3 give 203.
        Integer clientType = clientType1 * 100 + clientType2;
        Integer hasDB = RequestUtil.getIntegerParameter(request, "hasDB", ToolConstants.HasDB.YES.value());
        Integer hasUI = RequestUtil.getIntegerParameter(request, "hasUI", ToolVersionConstants.HasUI
                .YES.value());
        Integer returnValueType = RequestUtil.getIntegerParameter(request, "hasReturnValue",
                ToolVersionConstants.ReturnValueType.JSON.value());
        Integer operationPlatform = RequestUtil.getIntegerParameter(request, "operationPlatform");
        String param = RequestUtil.getStringParameter(request, "param", "");
        // A missing runningBandID defaults to band 1, and a missing toolID defaults to 0.
        Long bandID = RequestUtil.getLongParameter(request, "runningBandID", 1L);
        Long toolID = RequestUtil.getLongParameter(request, "toolID", 0L);
        // The version ID stays 0, both for computing objectID and in the built parameters.
        Long toolVersionID = 0L;
        String objectID = SelectorUtils.getObjectID(session, toolID, toolVersionID);
        String accessToken = getAccessToken(request);
        Long userID = RequestUtil.getLongParameter(request, "userID", 0L);
        String userAccount = RequestUtil.getStringParameter(request, "userAccount");
        String userName = RequestUtil.getStringParameter(request, "userName");
        Long facilityBandID = RequestUtil.getLongParameter(request, "facilityBandID", 0L);
        Long bandObjID = RequestUtil.getLongParameter(request, "bandObjID", 0L);
        String bandName = RequestUtil.getStringParameter(request, "bandName");
        Long organizationID = RequestUtil.getLongParameter(request, "organizationID");
        // Fixed values mark this as a server-side Java debug run with an empty DBName and a zero
        // development band; the request's facilityBandID goes into facilityBandViewID, while
        // facilityBandID itself is set to 0.
        RunToolParam runToolParam = new RunToolParam.RunToolParamBuilder().accessToken(accessToken).
                DBName("").bandID(bandID).clientType(clientType).developmentBandID(0L).developmentLanguage
                (ToolConstants.DevelopmentLanguage.JAVA.value()).facilityBandID(0L).facilityBandViewID
                (facilityBandID).hasDB(hasDB).hasUI(hasUI).objectID(objectID).operationPlatform
                (operationPlatform).organizationID(0L).returnValueType(returnValueType).runPlatform
                (ToolConstants.RunPlatform.SERVER.value())
                .runType(com.fy.tre.constants.ToolConstants.RunType.DEBUG_RUN.value()).toolID(toolID)
                .toolVersionID(toolVersionID)
                .userAccount(userAccount).userName(userName).userID(userID).bandObjID(bandObjID)
                .bandName(bandName).organizationID(organizationID).build();
        SystemConstants.ReturnType returnType = RequestUtil.getEnumParameter(request, "returnType",
                SystemConstants.ReturnType.class, SystemConstants.ReturnType.PAGE);
        // This toString output is what runTool later feeds back into the builder's tp method, so
        // the two formats must stay compatible.
        String tp = runToolParam.toString();
        session.setAttribute("tp", tp);
        // Only param is URL-encoded; tp is appended exactly as toString produced it.
        String runToolUrl = new StringBuilder("runTool?").append("tp=").append(tp).append("&returnType=")
                .append(returnType.toString()).append("&param=").append(URLEncoder.encode(param, "UTF-8"))
                .toString();
        // The relative target resolves against the current request path, so runTool is reached in
        // the same directory as gotoRunTool.
        response.sendRedirect(runToolUrl);
    }

    @RequestMapping("/runTool")
    public void runTool(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws
            Exception {
        logger.info("进入控制器runTool");
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        // tp is read through the overload that carries TOOL_RUN_PARAM_ERROR and a message, while
        // param is read without one.
        String tp = RequestUtil.getStringParameter(request, "tp", ErrorCode.TOOL_RUN_PARAM_ERROR, "工具运行参数错误");
        String param = RequestUtil.getStringParameter(request, "param");
        RunToolParam runToolParam = new RunToolParam.RunToolParamBuilder().tp(tp).param(param).build();
        toolService.runTool(runToolParam, request, response);
    }

    @RequestMapping("/actRunTool")
    public void actRunTool(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException, TreException {
        logger.info("进入工具控制器actRunTool");
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        String tp = RequestUtil.getStringParameter(request, "tp", ErrorCode.TOOL_RUN_PARAM_ERROR, "工具运行参数错误");
        String param = RequestUtil.getStringParameter(request, "param");
        RunToolParam runToolParam = new RunToolParam.RunToolParamBuilder().tp(tp).param(param).build();
        toolService.actRunTool(runToolParam, request, response);
    }

    @RequestMapping("/runTool4ward")
    public void runTool4ward(HttpServletRequest request,
                             HttpServletResponse response)
            throws ServletException, IOException, JavaNodeException, ToolException {
        logger.info("进入工具控制器runTool4ward");
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        // Unlike runTool and actRunTool, this endpoint fixes an HTML content type before the
        // service writes the response.
        response.setContentType("text/html;charset=utf-8");
        String tp = RequestUtil.getStringParameter(request, "tp", ErrorCode.TOOL_RUN_PARAM_ERROR, "工具运行参数错误");
        String param = RequestUtil.getStringParameter(request, "param");
        RunToolParam runToolParam = new RunToolParam.RunToolParamBuilder().tp(tp).param(param).build();
        toolService.runTool4ward(runToolParam, request, response);
    }


    @ResponseBody
    @RequestMapping("/getCallToolKey")
    public Map<String, Object> getCallToolKey(HttpServletRequest request, HttpServletResponse response,
                                              HttpSession session) {
        logger.info("进入控制器getCallToolKey");
        Map<String, Object> result = new HashMap<>();
        // The key is the constant 1; the request, response and session are not consulted.
        result.put("key", 1);
        return result;
    }

    /**
     * 获取access_token值
     *
     * @param request 请求
     * @return access_token
     * @throws ParamException 参数异常
     */
    private String getAccessToken(HttpServletRequest request) throws ParamException {
        String accessToken = RequestUtil.getStringParameter(request, "accessToken");
        // StringUtils.isEmpty treats both null and the empty string as absent, so either one falls
        // back to the access_token parameter, whose result is returned as is.
        if (StringUtils.isEmpty(accessToken)) {
            accessToken = RequestUtil.getStringParameter(request, "access_token");
        }
        return accessToken;
    }
}
