/*
 * Runs tools on a Java node and answers the tool-shop lookups the node needs. Every run path first
 * reads the SDK version from config.xml on the classpath; 3.0 and above drives an AbstractTool,
 * and anything lower drives the legacy Tool type. Page-style runs fill the request with URLs and
 * identifiers, then forward to a JSP under /WEB-INF/pages. Pure Java legacy tools instead write
 * their result straight to the response body. The lookup methods query the tool shop over HTTP and
 * wrap the JSON rows in ToolInfo or ToolVersionInfo objects.
 */
package com.fy.javanode.runtool;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.http.HttpClientUtils;
import com.fy.javanode.utils.ThreadVariable;
import com.fy.toolshop.constant.ToolConstants;
import com.fy.toolshop.constant.ToolVersionConstants;
import com.fy.tre.entity.ToolInfo;
import com.fy.tre.entity.ToolVersionInfo;
import com.fy.tre.exception.CoreException;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.tre.exception.TreException;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.tool.AbstractTool;
import com.fy.wetoband.tool.manager.Tool;
import com.fy.wetoband.utils.RequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;

@Service("toolService")
public class ToolService implements IToolService {
	/**
	 * Shared by all instances because it is static; protected, so subclasses log under this
	 * class's name.
	 */
	protected static Logger logger = LogManager.getLogger(ToolService.class);
	/**
	 * Supplies the tool instances, AbstractTool for SDK 3.0+ and Tool for older SDKs, built from a
	 * RunToolParam.
	 */
	@Resource
	private ToolManager toolManager;
	/**
	 * Builds the action, forward, run-tool and resource URLs that setAttributeToRequest places on
	 * the request.
	 */
	@Resource
	private ToolUtils toolUtils;

	
	/**
	 * Looks a semi-finished tool up by ID and accepts only a unique hit. fastjson's getIntValue
	 * returns 0 when "total" is absent, so a missing count fails the same way as zero or several
	 * matches.
	 */
	public ToolInfo getToolInfoByID(Long toolID) throws ShopException{
		JSONObject json = null;
		try {
			json = HttpClientUtils.doGet4Json(
					SystemConstants.TOOLSHOP_URL + "/semiTool?query={\"toolID\":{\"eq\":\"" + toolID + "\"}}&resources=[{\"contactInfo\":[]}]");
		}catch (Exception e) {
			// Any transport or parse failure is rewrapped so callers only handle ShopException,
			// and the tool ID is kept for the message.
			throw new ShopException(ErrorCode.SHOP_GET_SEMITOOL_INFO_FAIL, e, toolID);
		}
		Integer total = json.getIntValue("total");
		if (total == null || !total.equals(1))
			throw new ShopException(ErrorCode.SHOP_GET_SEMITOOL_INFO_FAIL, toolID);
		ToolInfo toolInfo = new ToolInfo(json, true);
		return toolInfo;
	}
	/**
	 * Works the same as getToolInfoByID, but matches on the alias field. Exactly one row must come
	 * back, or a ShopException is thrown.
	 */
	public ToolInfo getToolInfoByAnotherName(String anotherName) throws IOException,ShopException{
		JSONObject json = null;
		try {
			json = HttpClientUtils.doGet4Json(
					SystemConstants.TOOLSHOP_URL + "/semiTool?query={\"alias\":{\"eq\":\"" + anotherName + "\"}}&resources=[{\"contactInfo\":[]}]");
		}catch (Exception e) {
			throw new ShopException(ErrorCode.SHOP_GET_SEMITOOL_INFO_FAIL, e, anotherName);
		}
		Integer total = json.getIntValue("total");
		if (total == null || !total.equals(1))
			throw new ShopException(ErrorCode.SHOP_GET_SEMITOOL_INFO_FAIL, anotherName);
		ToolInfo toolInfo = new ToolInfo(json, true);
		return toolInfo;
	}
	/**
	 * The query sorts groups by createDate, newest first, and asks for page 1 with count 1. So
	 * only the latest version group is fetched, and its includeSemiToolVersions are returned as a
	 * list.
	 */
	public List<ToolVersionInfo> getSemiVersionGroupByToolID(Long toolID) throws IOException,ShopException{
		JSONObject json = null;
		try {
			json = HttpClientUtils.doGet4Json(
					SystemConstants.TOOLSHOP_URL + "/semiToolVersion/group?query={\"belongSemiTool\":{\"toolID\":{\"eq\":\"" + toolID + "\"}},\"createDate\":{\"sorted\":{\"priority\":1,\"isAsc\":false}}}&page=1&count=1&resources=[{\"includeSemiToolVersions\":[]}]");
		}catch (Exception e) {
			throw new ShopException(ErrorCode.SHOP_GET_SEMITOOL_INFO_FAIL, e, toolID);
		}
		Integer total = json.getIntValue("total");
		// Unlike the two lookups above, a total above 1 is accepted here, because only row 0 is
		// read.
		if (total == null || total.equals(0))
			throw new ShopException("根据工具ID获取工具半成品工具版本组信息失败", ErrorCode.SHOP_GET_SEMIVERSION_FAIL);
		List<ToolVersionInfo> versionList = new ArrayList<ToolVersionInfo>();
		// Each element of the group's includeSemiToolVersions array becomes one ToolVersionInfo,
		// in array order. An empty array gives an empty list.
		JSONArray versionGroup = json.getJSONArray("rows").getJSONObject(0).getJSONArray("includeSemiToolVersions");
		for (int i = 0; i < versionGroup.size(); i++) {
			ToolVersionInfo toolVersionInfo=new ToolVersionInfo(versionGroup.getJSONObject(i));
			versionList.add(toolVersionInfo);
		}
		return versionList;
	}

	/**
	 * Decides which run path every entry point takes. Any failure while reading or parsing
	 * config.xml, such as a missing SDKVersion element or a non-numeric value, falls back to 3.0.
	 */
	public Float getToolSDKVersion() {
		ClassLoader classLoader = getClass().getClassLoader();
		Float sdkVersion;
		try (InputStream inputStream = classLoader.getResourceAsStream("config.xml")) {
			// A missing resource is only logged here. The parse below then fails, and the catch
			// supplies the 3.0 default.
			if (inputStream == null) {
				logger.error("获取config.xml为null");
			}
			// Trim, so that padded text such as " 2.5 " parses to 2.5f. That value is below 3.0,
			// so the legacy branches run.
			String SDKVersion = new SAXReader().read(inputStream).getRootElement().elementText("SDKVersion").trim();
			sdkVersion = Float.valueOf(SDKVersion);

		} catch (Exception e) {
			logger.warn("工具的sdk版本配置有误，使用默认版本3.0");
			sdkVersion = 3.0f;
		}
		return sdkVersion;
	}

	@Override
	public void actRunTool(RunToolParam runToolParam, HttpServletRequest request, HttpServletResponse response) throws TreException {
		Long toolID = runToolParam.getToolID();
		Long toolVersionID = runToolParam.getToolVersionID();
		Long bandID = runToolParam.getRunningBandID();
		Float SDKVersion = getToolSDKVersion();
		setAttributeToRequest(request, runToolParam, SDKVersion);
		if (SDKVersion >= 3.0f) {
			logger.info("运行3.0以上的工具");
			AbstractTool tool = toolManager.getTool(runToolParam);
			try {
				tool.innerAct(request, response);
			} catch (Throwable e) {
				ToolException toolException=new ToolException("工具act方法内部发生异常", e, ErrorCode.TOOL_INNER_ERROR, toolID, toolVersionID, bandID);
				throw toolException;
			} finally {
				ThreadVariable.Tool.remove();
				ThreadVariable.RestTemplate.remove();
				tool.closeConnection();
			}
		} else {// 兼容老版本代码
			logger.info("运行3.0以下的工具");
			Tool tool = toolManager.getOldTool(runToolParam);
			try {
				tool.act(request, response);
			} catch (Throwable e) {
				ToolException toolException=new ToolException("工具act方法内部发生异常", e, ErrorCode.TOOL_INNER_ERROR, toolID, toolVersionID, bandID);
				throw toolException;
			} 
		}

	}
	/**
	 * Main entry for running a tool. It rejects non-Java tools, then picks among three outcomes:
	 * the main.jsp page, a direct innerAct call, or a legacy toolMain call whose result becomes
	 * the response body.
	 */
	public void runTool(RunToolParam runToolParam, HttpServletRequest request, HttpServletResponse response) throws TreException {
		// Enum valueOf throws IllegalArgumentException for a name that isn't a constant, and
		// NullPointerException for null. That happens before the language check runs.
		ToolConstants.DevelopmentLanguage developmentLanguage = ToolConstants.DevelopmentLanguage.valueOf(runToolParam.getDevelopmentLanguage());
		if (!developmentLanguage.equals(ToolConstants.DevelopmentLanguage.JAVA)) {
			throw new JavaNodeException("Java节点只支持Java工具", ErrorCode.SLAVE_NOT_SUPPORT_LANGUAGE);
		}
		Long toolID = runToolParam.getToolID();
		Long toolVersionID = runToolParam.getToolVersionID();
		Long bandID = runToolParam.getRunningBandID();
		String param = runToolParam.getParam();
		Float sdkVersion = getToolSDKVersion();
		if (sdkVersion >= 3.0f) {
			logger.info("运行3.0以上的工具");
			// returnType comes from the request, with PAGE passed as the fallback. Only a
			// different value makes the tool act directly instead of opening its page.
			SystemConstants.ReturnType type = RequestUtil.getEnumParameter(request, "returnType", SystemConstants.ReturnType.class, SystemConstants.ReturnType.PAGE);
			if (type.equals(SystemConstants.ReturnType.PAGE)) {
				setAttributeToRequest(request, runToolParam, sdkVersion);
				handlePageTool(request, response);
			} else {
				AbstractTool tool = toolManager.getTool(runToolParam);
				try {
					tool.innerAct(request, response);
				} catch (Throwable e) {
					ToolException toolException=new ToolException("工具act方法内部发生异常", e, ErrorCode.TOOL_INNER_ERROR, toolID, toolVersionID, bandID);
					throw toolException;
				}finally {
					ThreadVariable.Tool.remove();
					ThreadVariable.RestTemplate.remove();
					tool.closeConnection();
				}
			}
		} else {// 兼容老版本代码
			logger.info("运行3.0以下的工具");
			// Old-SDK tools state whether they have a UI in RunToolParam, because the request's
			// returnType is not consulted on this branch.
			ToolVersionConstants.HasUI hasUI = ToolVersionConstants.HasUI.valueOf(runToolParam.getHasUI());
			if (hasUI.equals(ToolVersionConstants.HasUI.YES)) {
				setAttributeToRequest(request, runToolParam, sdkVersion);
				handlePageTool(request, response);
			} else {
				logger.info("运行纯Java工具");
				Tool tool = toolManager.getOldTool(runToolParam);
				// Attributes are not set on this path. The tool gets its input through toolMain's
				// arguments and the "param" attribute that handleNoPageTool adds.
				handleNoPageTool(tool, request, response, param, runToolParam);
			}
		}

	}

	@Override
	public void runTool4ward(RunToolParam runToolParam, HttpServletRequest request, HttpServletResponse response) throws JavaNodeException, ToolException {
		String forwardPage = request.getParameter("forwardPage");
		if (null == forwardPage || "".equals(forwardPage) || !isWithinPagesFolder(forwardPage)) {
			throw new JavaNodeException("工具跳转页面参数有误", ErrorCode.TOOL_FORWARD_PAGE_PARAM_ERROR);
		}
		Float SDKVersion = getToolSDKVersion();
		setAttributeToRequest(request, runToolParam, SDKVersion);
		// SDK 3.0+ pages rely only on the attributes set by setAttributeToRequest.
		if (SDKVersion >= 3.0f) {
			try {
				request.getRequestDispatcher("/WEB-INF/pages/" + forwardPage).forward(request, response);
			} catch (ServletException | IOException e) {
				JavaNodeException je = new JavaNodeException("工具内部页面跳转出错", e, ErrorCode.TOOL_FORWARD_TOOLPAGE_ERROR);
				throw je;
			}
		} else {
			// Legacy pages read request parameters as attributes. Only parameters with exactly one
			// non-empty value are copied, and multi-valued or empty ones are skipped.
			@SuppressWarnings("unchecked")
			Enumeration<String> params = request.getParameterNames();
			while (params.hasMoreElements()) {
				String requestParam = params.nextElement();
				String values[] = request.getParameterValues(requestParam);
				if (values.length == 1) {
					String value = values[0];
					if (value.length() != 0) {
						// This runs after setAttributeToRequest, so a parameter such as toolID=5
						// overwrites the attribute of the same name that was set from
						// RunToolParam.
						request.setAttribute(requestParam, value);
					}
				}
			}
			try {
				request.getRequestDispatcher("/WEB-INF/pages/" + forwardPage).forward(request, response);
			} catch (ServletException | IOException e) {
				throw new JavaNodeException("工具内部页面跳转出错", ErrorCode.TOOL_FORWARD_TOOLPAGE_ERROR);
			}
		}
	}

	/**
	 * Rejects any ".." path segment. The query string is dropped first, then the path is split on
	 * both / and \, and ";" parameters are cut from each segment. For example, "a/../b.jsp?x=1"
	 * and "..;v=1/c.jsp" give false, while "sub/page.jsp" gives true.
	 */
	private static boolean isWithinPagesFolder(String page) {
		int queryIndex = page.indexOf('?');
		String path = queryIndex >= 0 ? page.substring(0, queryIndex) : page;
		for (String segment : path.split("[/\\\\]")) {
			int paramIndex = segment.indexOf(';');
			String name = paramIndex >= 0 ? segment.substring(0, paramIndex) : segment;
			if ("..".equals(name)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs a legacy tool with no page and writes its result to the response, either as raw bytes
	 * or as a JSON envelope.
	 */
	private void handleNoPageTool(Tool tool, HttpServletRequest request, HttpServletResponse response, String toolParam, RunToolParam runToolParam) throws ToolException, JavaNodeException {
		Long toolID = tool.getToolId();
		Long toolVersionID = tool.getToolVersionId();
		Long bandID = tool.getbViewId();
		Object resultObject = null;
		try {
			//先以RunToolParam作为参数调用
			resultObject = tool.toolMain(runToolParam);
			if (resultObject == null) {
				//返回为空时再用传统的request、response调用
				request.setAttribute("param", toolParam);
				resultObject = tool.toolMain(request, response);
			}
		} catch (Throwable e) {
			ToolException toolException=new ToolException("工具新toolMain内部抛出异常", e, ErrorCode.TOOL_INNER_ERROR, toolID, toolVersionID, bandID);
			throw toolException;
		}
		logger.info("工具运行完成，结果" + (resultObject == null ? "为空" : "不为空"));
		logger.debug("工具结果内容：" + resultObject);

		int returnValueType = runToolParam.getReturnValueType();
		if (returnValueType == ToolVersionConstants.ReturnValueType.BYTES.value()) {
			logger.info("返回值类型为二进制数据");
			// A null result is sent as zero bytes with Content-Length 0. Any non-null result must
			// be a byte[], or the cast throws ClassCastException outside the try block.
			byte[] b = resultObject == null ? new byte[0] : (byte[]) resultObject;
			response.setContentLength(b.length);
			OutputStream outputStream = null;
			try {
				outputStream = response.getOutputStream();
				outputStream.write(b);
				outputStream.flush();
			} catch (IOException e) {
				JavaNodeException je = new JavaNodeException("将工具执行结果（二进制）响应到主节点出错", e, ErrorCode.SLAVE_PARSE_NOPAGETOOL_RESULT_ERROR, toolID, toolVersionID, bandID);
				throw je;
			} finally {
				if (null != outputStream) {
					try {
						outputStream.close();
					} catch (IOException e) {
						logger.error("关闭二进制返回值输出流时出错", e);
					}
				}
			}
		} else {
			// Other return types are wrapped as {"result":true,"value":...}. A null result gives a
			// value of null, and the text is written as UTF-8.
			JSONObject json = new JSONObject();
			json.put("result", true);
			json.put("value", resultObject);

			OutputStream outputStream = null;
			OutputStreamWriter outputStreamWriter = null;
			try {
				outputStream = response.getOutputStream();
				outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
				outputStreamWriter.write(json.toString());
				outputStreamWriter.flush();
			} catch (IOException e) {
				throw new JavaNodeException("响应工具运行结果时发生异常", ErrorCode.SLAVE_PARSE_NOPAGETOOL_RESULT_ERROR);
			} finally {
				// The writer is closed before the raw stream, so its buffered bytes are flushed
				// first. A failed close is only logged, so it cannot hide the response outcome.
				if (outputStreamWriter != null) {
					try {
						outputStreamWriter.close();
					} catch (IOException e) {
						logger.error("关闭outputStreamWriter时出错", e);
					}
				}
				if (null != outputStream) {
					try {
						outputStream.close();
					} catch (IOException e) {
						logger.error("关闭outputStream时出错", e);
					}

				}
			}
		}
	}

	/**
	 * Every page tool enters through main.jsp. The request attributes must be set before this
	 * forward.
	 */
	private void handlePageTool(HttpServletRequest request, HttpServletResponse response) throws JavaNodeException {
		try {
			request.getRequestDispatcher("/WEB-INF/pages/main.jsp").forward(request, response);
		} catch (ServletException | IOException e) {
			JavaNodeException je = new JavaNodeException("进入有页面工具主页失败", e, ErrorCode.SLAVE_OPEN_PAGETOOL_ERROR);
			throw je;
		}

	}

	/**
	 * Copies the run context onto the request for JSPs and tools. SDK 3.0+ and legacy code expect
	 * different attribute names, so two sets are written. Both sets are built from the same four
	 * URLs.
	 */
	private void setAttributeToRequest(HttpServletRequest request, RunToolParam runToolParam,float sdkVersion) throws CoreException, ToolException, JavaNodeException {
		// 获取请求参数
		Long toolID = runToolParam.getToolID();
		Long bandID = runToolParam.getRunningBandID();
		Integer clientType = runToolParam.getClientType();
		Long toolVersionID = runToolParam.getToolVersionID();
		String objectID = runToolParam.getObjectID();
		String accessToken = runToolParam.getAccessToken();
		String userAccount = runToolParam.getUserAccount();
		String userName = runToolParam.getUserName();
		Long developmentBandId = runToolParam.getDevelopmentBandID();
		String toolParam = runToolParam.getParam();
		Long userID = runToolParam.getUserID();
		// The toString() form of RunToolParam is the context string embedded in the generated
		// URLs.
		String tp = runToolParam.toString();// 工具上下文
		Long bandObjID = runToolParam.getBandObjID();
		String  bandName = runToolParam.getBandName();
		Long organizationID = runToolParam.getOrganizationID();
		// url
		String actionUrl = toolUtils.getActionUrl(bandID, tp, toolParam);
		String forwardUrl = toolUtils.getForwardUrl(bandID, tp, toolParam);
		String runToolUrl = toolUtils.getRunToolUrl(bandID, tp, accessToken, clientType);
		String resourceUrl = toolUtils.getResourceUrl();

		if (sdkVersion >= 3.0) {
			// url
			request.setAttribute("actionUrl", actionUrl);
			request.setAttribute("forwardUrl", forwardUrl);
			request.setAttribute("resourceUrl", resourceUrl);
			request.setAttribute("runToolUrl", runToolUrl);
			request.setAttribute("openInterfaceUrl", SystemConstants.WTBCORE_URL);
			request.setAttribute("wtbExceptionUrl", SystemConstants.WTB_EXCEPTION_URL);
			// id类
			request.setAttribute("gid", bandID);
			request.setAttribute("toolParam", toolParam);
			request.setAttribute("bandID", bandID);
			request.setAttribute("toolID", toolID);
			request.setAttribute("toolVersionID", toolVersionID);
			request.setAttribute("clientType", clientType);
			request.setAttribute("objectID", objectID);
			request.setAttribute("accessToken", accessToken);
			request.setAttribute("userID", userID);
			request.setAttribute("userAccount", userAccount);
			request.setAttribute("userName", userName);
			request.setAttribute("bandObjID", bandObjID);
			request.setAttribute("bandName", bandName);
			request.setAttribute("organizationID", organizationID);
		} else {
			// url
			request.setAttribute("fyToolUrl", actionUrl);
			request.setAttribute("fyForwardUrl",forwardUrl);
			request.setAttribute("fyCallToolUrl", runToolUrl);
			request.setAttribute("resourceUrl", resourceUrl);
			String fyCallToolKey = SystemConstants.JAVA_NODE_URL + "/getCallToolKey?gid=" + bandID;
			String callToolActUrl = SystemConstants.JAVA_NODE_URL + "/callToolAct?gid=" + bandID + "&tp=" + tp;
			request.setAttribute("callToolActUrl", callToolActUrl);
			request.setAttribute("wtbOIUrl", SystemConstants.WTBCORE_URL);
			request.setAttribute("wtbExceptionUrl", SystemConstants.WTB_EXCEPTION_URL);
			// id类
			request.setAttribute("param", toolParam);
			request.setAttribute("rtParam", toolParam);
			// Legacy pages are served both spellings, bViewID and bViewId, plus gid, all holding
			// the band ID. Likewise param and rtParam both hold the tool parameter string.
			request.setAttribute("bViewID", bandID);
			request.setAttribute("bViewId", bandID);
			request.setAttribute("toolID", toolID);
			request.setAttribute("toolVersionID", toolVersionID);
			request.setAttribute("userAccount", userAccount);
			request.setAttribute("userName", userName);
			request.setAttribute("developmentBandView", developmentBandId);
			request.setAttribute("accessToken", accessToken);
			request.setAttribute("clientType", clientType);
			request.setAttribute("gid", bandID);
			request.setAttribute("userID", userID);
			request.setAttribute("objectID", objectID);
			request.setAttribute("fyCallToolKey", fyCallToolKey);
		}
	}
	@Override
	public ToolVersionConstants.OperationPlatform getOperationPlatformFromClientType(Integer clientType){
		Integer result=clientType/100;
		if(result==2||result==3) {
			return ToolVersionConstants.OperationPlatform.MOBILE;
		}else {
			//哪怕是其它类型的clientType也返回PC
			return ToolVersionConstants.OperationPlatform.PC;
		}
	}
	@Override
	public ToolVersionInfo getVersionByOperationPlatform(ToolVersionConstants.OperationPlatform operationPlatform,List<ToolVersionInfo> toolVersionInfos){
		ToolVersionInfo returnVersion=null;
		ToolVersionInfo commonVersion=null;
		ToolVersionInfo meanlessVersion=null;
		for(ToolVersionInfo toolVersion:toolVersionInfos) {
			Integer op =toolVersion.getOperationPlatform();
			if(operationPlatform.value().equals(op)) {
				returnVersion=toolVersion;
			}
			if(ToolVersionConstants.OperationPlatform.COMMON.value().equals(op)) {
				commonVersion=toolVersion;
			}
			if(ToolVersionConstants.OperationPlatform.MEANLESS.value().equals(op)) {
				meanlessVersion=toolVersion;
			}
		}
		if(returnVersion==null) {
			returnVersion=commonVersion;
		}
		if(returnVersion==null) {
			returnVersion=meanlessVersion;
		}
		// returnVersion can only be null here when no exact, COMMON or MEANLESS version exists,
		// which includes an empty list. That case raises a JavaNodeException instead of returning
		// null.
		if(returnVersion==null&&commonVersion==null) {
			throw new JavaNodeException("根据操作平台为工具选择运行版本出错",ErrorCode.TNM_SELECT_VERSION_ERROR);
		}
		return returnVersion;
	}
}
