/*
 * Abstract base for server-side tools. It wires in Spring beans and database settings, lets a tool
 * forward to its JSP pages, call other tools over HTTP and use a shared cache. The constructor
 * looks up service beans by name and then reads JDBC and MongoDB settings from config.properties.
 * getConnection and getMongoClient then create their clients lazily from those settings and cache
 * them. Tool-to-tool calls read callToolConfig.xml on every call. A matching entry is sent to that
 * entry's own URL; otherwise the call goes to the main node through the per-thread RestTemplate,
 * and only the response body is returned.
 */
package com.fy.wetoband.tool;

import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.cache.ToolCacheManager;
import com.fy.javanode.db.ConnectionManager;
import com.fy.javanode.db.MongoDBClientManager;
import com.fy.javanode.runtool.IToolService;
import com.fy.javanode.runtool.ToolUtils;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.javanode.utils.ThreadVariable;
import com.fy.toolshop.constant.ToolVersionConstants;
import com.fy.tre.constants.ToolConstants;
import com.fy.tre.entity.ToolInfo;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.ParamException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.tre.exception.TreException;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.utils.UrlUtils;
import com.mongodb.MongoClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.StringUtils;

public abstract class AbstractTool {
	private static Logger logger = LoggerFactory.getLogger(AbstractTool.class);

	private String objectID;

	public String getObjectID() {
		return objectID;
	}

	public Long getToolID() {
		return toolID;
	}

	public Long getToolVersionID() {
		return toolVersionID;
	}

	public Long getBandID() {
		return bandID;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getUserName() {
		return userName;
	}

	public Long getGid() {
		return gid;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public Long getFacilityBandID() {
		return facilityBandID;
	}

	public String getForwardUrl() {
		return forwardUrl;
	}

	public String getRunToolUrl() {
		return runToolUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public String getDbName() {
		return dbName;
	}

	public String getOpenInterfaceUrl() {
		return openInterfaceUrl;
	}

	private Long toolID;
	private Long toolVersionID;
	private Long bandID;
	private Long bandObjID;
	/**
	 * 带宽名称
	 */
	private String bandName;
	private String userAccount;
	private String userName;
	private Long gid;
	private Long userID;
	// 资源的目录
	private String resourcePath;
	private String dbName;
	private String openInterfaceUrl;
	//资源前缀
	private String resourceUrl;
	private String forwardUrl;
	private String actionUrl;
	private String runToolUrl;
	private Long facilityBandID;
	// 运行工具的输入参数
	private String runToolParam;
	private String accessToken;
	private Integer clientType;
	private Integer runType;
	private Long organizationID;

	public String getRunToolParam() {
		return runToolParam;
	}

	public Integer getClientType() {
		return clientType;
	}

	public Integer getRunType() {
		return runType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Long getBandObjID() {
		return bandObjID;
	}

	public String getBandName() {
		return bandName;
	}

	public Long getOrganizationID() {
		return organizationID;
	}

	/**
	 * Cached JDBC connection. getConnection creates it on first use and closeConnection resets it
	 * to null, so the next getConnection opens a fresh one.
	 */
	private Connection connection;
	/**
	 * The four JDBC settings are filled by initConfig from config.properties. They stay null if
	 * that file or the keys are missing.
	 */
	protected String jdbcDriver;
	protected String jdbcUrl;
	protected String jdbcUserName;
	protected String jdbcPassword;

	/**
	 * MongoDB settings, also filled by initConfig. They are passed to MongoDBClientManager only
	 * when getMongoClient first builds a client.
	 */
	private String mongodbIp;
	private Integer mongodbPort;
	private String mongodbDbName;
	private String mongodbUserName;
	private String mongodbPassword;

	/**
	 * Cached MongoDB client, created once by getMongoClient. closeConnection does not touch it.
	 */
	private MongoClient mongoClient;

	public Connection getConnection() throws TreException {
		// A cached instance is returned as is, without checking whether it is still open. Only
		// closeConnection clears it.
		if (connection != null) {
			logger.info("获取数据库连接成功");
			return connection;
		}

		// Any failure while connecting is logged and swallowed, so the caller gets null instead of
		// an exception.
		try {
			connection = connectionManager.getConnection(jdbcDriver, jdbcUrl,
					jdbcUserName, jdbcPassword);
		} catch (Exception e) {
			logger.error("创建数据库连接时发生异常", e);
		}

		return connection;
	}

	public MongoClient getMongoClient() throws TreException {
		try {
			// Created only when absent. As with JDBC, a failure is logged and null is returned.
			// Note the argument order here: user name comes before database name.
			if (mongoClient == null) {
				mongoClient = mongoDBClientManager.getMongoClient(mongodbIp,
						mongodbPort, mongodbUserName, mongodbDbName,
						mongodbPassword);
			}
		} catch (Exception e) {
			logger.error("创建数据库连接时发生异常", e);
		}
		return mongoClient;
	}

	public Long getUserID() {
		return userID;
	}

	/**
	 * These manager beans, like the services below, are assigned once in the constructor.
	 */
	private ConnectionManager connectionManager;
	private MongoDBClientManager mongoDBClientManager;

	private IToolService toolService;
	
	private ToolUtils toolUtils;

	private ToolCacheManager toolCacheManager;
	
	/**
	 * Beans are looked up by name from the Spring context, so a subclass can only be instantiated
	 * once that context is available. initConfig runs last, after the managers are in place.
	 */
	public AbstractTool() {
		toolService = (IToolService) SpringContextUtil.getBean("toolService");
		
		toolUtils = (ToolUtils) SpringContextUtil.getBean("toolUtils");

		toolCacheManager = (ToolCacheManager) SpringContextUtil
				.getBean("toolCacheManager");
		connectionManager = (ConnectionManager) SpringContextUtil
				.getBean("connectionManager");
		mongoDBClientManager = (MongoDBClientManager) SpringContextUtil
				.getBean("mongoDBClientManager");
		initConfig();
	}

	/**
	 * Reads every config.properties on the classpath. If MONGODB_PORT is absent,
	 * Integer.valueOf(null) throws NumberFormatException. That error is logged, the fields set
	 * before it keep their values, and the later Mongo fields stay null.
	 */
	public void initConfig() {
		// 获取系统配置属性
		try {
			Properties properties = PropertiesLoaderUtils
					.loadAllProperties("config.properties");
			jdbcDriver = properties.getProperty("JDBC_DRIVER");
			jdbcUrl = properties.getProperty("JDBC_URL");
			jdbcUserName = properties.getProperty("JDBC_USERNAME");
			jdbcPassword = properties.getProperty("JDBC_PASSWORD");
			mongodbIp = properties.getProperty("MONGODB_IP");
			mongodbPort = Integer.valueOf(properties
					.getProperty("MONGODB_PORT"));
			mongodbDbName = properties.getProperty("MONGODB_DBNAME");
			mongodbUserName = properties.getProperty("MONGODB_USERNAME");
			mongodbPassword = properties.getProperty("MONGODB_PASSWORD");
		} catch (Exception e) {
			logger.error("获取数据库配置时出错", e);
		}

	}

	/**
	 * 工具内部动态调用{@link AbstractTool#act} 方法
	 */
	public abstract void innerAct(HttpServletRequest req,
			HttpServletResponse resp) throws Exception;

	/**
	 * 被工具请求的接口
	 */
	public abstract void act(HttpServletRequest req, HttpServletResponse resp)
			throws Exception;

	/**
	 * 
	 * @param req
	 * @param resp
	 * @param page
	 *            WEB-INF/pages目录下的页面路径，如ToolSMS/sendRecord.jsp
	 * @throws ToolException
	 */
	public void forward(HttpServletRequest req, HttpServletResponse resp,
			String page) throws ToolException {
		// Before forwarding, identity and endpoint attributes are placed on the request so the JSP
		// can build calls back into the platform.
		logger.info("进入工具内部页面跳转");
		req.setAttribute("resourceUrl", resourceUrl);
		req.setAttribute("forwardUrl", forwardUrl);
		// The invoke URL is GATEWAY_URL followed by "/tre". If the constant is null,
		// String.valueOf turns it into the text "null".
		req.setAttribute("invokeToolUrl",
				new StringBuilder(String.valueOf(SystemConstants.GATEWAY_URL)).append("/tre")
						.toString());
		req.setAttribute("openInterfaceUrl", SystemConstants.WTBCORE_URL);
		req.setAttribute("wtbExceptionUrl", SystemConstants.WTB_EXCEPTION_URL);
		// Both the gid and bandId attributes carry bandID; the gid field is not used here.
		req.setAttribute("gid", bandID);
		req.setAttribute("bandId", bandID);
		req.setAttribute("toolId", toolID);
		req.setAttribute("toolVersionId", toolVersionID);
		req.setAttribute("clientType", clientType);
		req.setAttribute("objectId", objectID);
		try {
			// The page is resolved below /WEB-INF/pages/. For example, ToolSMS/sendRecord.jsp
			// becomes /WEB-INF/pages/ToolSMS/sendRecord.jsp. Servlet or IO failures are rethrown
			// as ToolException tagged with the tool, version and band IDs.
			req.getRequestDispatcher(new StringBuilder("/WEB-INF/pages/")
					.append(page).toString()).forward(req, resp);
		} catch (ServletException | IOException e) {
			throw new ToolException("工具页面跳转时发生异常", e,
					ErrorCode.TOOL_FORWARD_TOOLPAGE_ERROR, toolID, toolVersionID,
					bandID);
		}
	}

	/**
	 * 获取工具配置信息
	 * 
	 * @return 工具配置信息
	 */
	public String getToolConfig() throws DocumentException {
		// Reads config.xml from the classpath on every call and returns the trimmed text of the
		// root's toolConfig child. A missing resource is only logged before parsing is attempted.
		InputStream inputStream = null;
		try {
			inputStream = getClass().getClassLoader().getResourceAsStream(
					"config.xml");
			if (inputStream == null) {
				logger.error("获取config.xml为null");
			}
			SAXReader reader = new SAXReader();
			org.dom4j.Document doc = reader.read(inputStream);
			Element rootElement = doc.getRootElement();
			return rootElement.elementText("toolConfig").trim();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭inputStream时发生异常", e);
				}
			}
		}
	}

	/**
	 * 调用工具
	 * 
	 * @param toolID
	 *            工具ID
	 * @param toolVersionID
	 *            工具版本ID
	 * @param param
	 *            参数{@link ToolVersionConstants.RequestData#JSON}的JSON字符串
	 * @param method
	 *            {@link HttpMethod}
	 * @param requestEntity
	 *            {@link HttpEntity}
	 * @param responseType
	 *            返回的类型，String，{@link JSONObject}, 或者其他对象
	 * @param queryParam
	 *            请求查询参数，如“type=1”
	 * @return 返回T responseType类型数据
	 * @throws ToolException
	 *             异常
	 * @throws IOException
	 * @throws ShopException 
	 */
	@SuppressWarnings("unchecked")
	public <T> T runTool(Long toolID, Long toolVersionID, String param,
			HttpMethod method, HttpEntity<?> requestEntity,
			Class<T> responseType, Map<String, Object> queryParam)
			throws ToolException, IOException, ShopException {
		// Null arguments fall back to defaults: GET as the method, String as the response type and
		// an empty query map.
		method = method == null ? HttpMethod.GET : method;
		responseType = responseType == null ? (Class<T>) String.class
				: responseType;
		queryParam = queryParam == null ? new HashMap<String, Object>()
				: queryParam;

		// getDocumnet returns null when callToolConfig.xml cannot be read, and in that case the
		// getRootElement call below throws NullPointerException.
		org.dom4j.Document doc = getDocumnet();
		Element rootEl = doc.getRootElement();
		// 确定要调用的工具是在本地还是在上架平台
		boolean flag = false;
		// Scans the callTool entries for one whose toolID text equals the argument exactly.
		// elementText does not trim, so toolID 12 matches <toolID>12</toolID> but not <toolID> 12
		// </toolID>.
		Iterator<Element> it = rootEl.elementIterator("callTool");
		Element innerEl = null;
		while (it.hasNext()) {
			innerEl = it.next();
			// innerEl keeps the last element visited even when nothing matches. It is only used
			// when flag is true.
			if (String.valueOf(toolID).equals(innerEl.elementText("toolID"))) {
				flag = true;
				break;
			}
		}

		if (flag) {
			return runLocalTool(innerEl, param, toolVersionID, toolID, method,
					requestEntity, responseType, queryParam);
		} else if (toolID > 0) {
			return runTool(toolID, toolVersionID, param, null, null, method,
					requestEntity, responseType, queryParam);
		} else {
			logger.error("被调用的工具ID错误："+toolID);
			throw new ToolException("被调用的工具ID错误："+toolID,ErrorCode.TOOL_RUN_PARAM_ERROR);
		}
	}
	
	/**
	 * 调用工具
	 * 
	 * @param toolID
	 *            工具ID
	 * @param toolVersionID
	 *            工具版本ID
	 * @param param
	 *            参数{@link ToolVersionConstants.RequestData#JSON}的JSON字符串
	 * @param toolNodeID
	 *            若不为空，则将此作为RestTemplate的HttpHeaders参数传给工具运行平台
	 * @param facilityBandID
	 *            若不为空，则将此作为RestTemplate的HttpHeaders参数传给工具运行平台
	 * @param method
	 *            {@link HttpMethod}
	 * @param requestEntity
	 *            {@link HttpEntity}
	 * @param responseType
	 *            返回的类型，String，{@link JSONObject}, 或者其他对象
	 * @param queryParam
	 *            请求查询参数，如“type=1”
	 * @return 返回T responseType类型数据
	 * @throws JavaNodeException
	 * @throws ParamException
	 * @throws ShopException
	 */
	public <T> T runTool(Long toolID, Long toolVersionID, String param, Long toolNodeID,
			Long facilityBandID, HttpMethod method, HttpEntity<?> requestEntity,
			Class<T> responseType, Map<String, Object> queryParam)
			throws JavaNodeException, ParamException, ShopException {
		// The tool is looked up first, and only tools of type SYSTEM may be called this way; any
		// other type raises JavaNodeException before a request is sent.
		ToolInfo toolInfo = toolService.getToolInfoByID(toolID);
		Integer toolType = toolInfo.getToolType();
		// 判断工具类型是否是系统工具
		if(!ToolConstants.ToolType.SYSTEM.value().equals(toolType)){
			throw new JavaNodeException("该方法进支持调用系统工具",ErrorCode.TOOL_CALL_TOOL_ERROR);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		String urlParam = builUrlParam(queryParam);
		// The URL is a template whose {name} placeholders are filled in by UrlUtils.replace from
		// params. The trailing "&" leaves room for the clauses appended below.
		String url = new StringBuilder(String.valueOf(SystemConstants.MAIN_NODE_URL)).append(
				"/runToolWithToolShopToolID?gid={gid}&toolID={toolID}"
						+ "&accessToken={accessToken}&bandID={bandID}"
						+ "&param={param}&").toString();
		params.put("gid", gid);
		// The tool ID sent is the one from the looked-up ToolInfo, not the raw argument.
		params.put("toolID", toolInfo.getToolID());
		params.put("accessToken", accessToken);
		params.put("bandID", bandID);
		params.put("param", param);
		// A version ID of 0 means no specific version. In that case the caller's clientType is
		// sent instead, e.g. toolVersionID 0 gives &clientType={clientType}, while 7 gives
		// &toolVersionID={toolVersionID}.
		if (toolVersionID == 0) {
			params.put("clientType", clientType);
			url += "&clientType={clientType}";
		} else {
			params.put("toolVersionID", toolVersionID);
			url += "&toolVersionID={toolVersionID}";
		}
		url = UrlUtils.replace(url, params);
		// The extra query string is appended after placeholder substitution, so braces in its
		// values are not replaced.
		url += "&" + urlParam;
		// 日志中隐藏访问令牌
		logger.info("未编码的URL:{}", StringUtils.isEmpty(accessToken) ? url : url.replace(accessToken, "******"));
		// Encoding happens only here, after all parts are joined, so the parts above are added
		// unencoded.
		URI uri = UrlUtils.toURIAndEncode(url);
		
		// Headers are copied into a new HttpHeaders and the entity is rebuilt, which leaves the
		// caller's entity unchanged. When requestEntity is null, toolNodeID and facilityBandID are
		// not sent at all.
		if(requestEntity != null){
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.putAll(requestEntity.getHeaders());
			if(toolNodeID != null){
				httpHeaders.add("toolNodeID", toolNodeID.toString());
			}
			if(facilityBandID != null){
				httpHeaders.add("facilityBandID", facilityBandID.toString());
			}
			requestEntity = new HttpEntity<>(requestEntity.getBody(), httpHeaders);
		}
		
		// The request goes through the RestTemplate held in ThreadVariable, and only the response
		// body is returned.
		T rs = ThreadVariable.RestTemplate.get().exchange(uri, method,
				requestEntity, responseType).getBody();
		return rs;
	}
	/**
	 * 调用工具
	 * 
	 * @param anotherName
	 *            工具别名
	 * @param toolVersionID
	 *            工具版本ID
	 * @param param
	 *            参数{@link ToolVersionConstants.RequestData#JSON}的JSON字符串
	 * @param method
	 *            {@link HttpMethod}
	 * @param requestEntity
	 *            {@link HttpEntity}
	 * @param responseType
	 *            返回的类型，String，{@link JSONObject}, 或者其他对象
	 * @param queryParam
	 *            请求查询参数，如“type=1”
	 * @return 返回T responseType类型数据
	 * @throws ToolException
	 *             异常
	 * @throws IOException
	 * @throws ShopException 
	 */
	@SuppressWarnings("unchecked")
	public <T> T runTool(String anotherName, Long toolVersionID, String param,
			HttpMethod method, HttpEntity<?> requestEntity,
			Class<T> responseType, Map<String, Object> queryParam)
			throws ToolException, IOException, ShopException {
		// The same defaults apply as in the ID-based overload.
		method = method == null ? HttpMethod.GET : method;
		responseType = responseType == null ? (Class<T>) String.class
				: responseType;
		queryParam = queryParam == null ? new HashMap<String, Object>()
				: queryParam;

		org.dom4j.Document doc = getDocumnet();
		Element rootEl = doc.getRootElement();
		// 确定要调用的工具是在本地还是在上架平台
		boolean flag = false;
		Iterator<Element> it = rootEl.elementIterator("callTool");
		Element innerEl = null;
		while (it.hasNext()) {
			innerEl = it.next();
			// Entries here are matched by their alias element instead of toolID.
			if (anotherName.equals(innerEl.elementText("alias"))) {
				flag = true;
				break;
			}
		}

		if (flag) {
			// A local alias match runs with toolID 0, because the alias entry supplies no ID to
			// this method.
			return runLocalTool(innerEl, param, toolVersionID, 0L, method,
					requestEntity, responseType, queryParam);
		} else {
			// An alias not found in the file is resolved through toolService. The resulting ID
			// then goes through the system-tool check of the remote overload.
			ToolInfo toolInfo = toolService.getToolInfoByAnotherName(anotherName);
			if(toolInfo == null){
				throw new ToolException("根据工具别名获取工具信息失败",ErrorCode.TOOL_RUN_PARAM_ERROR);
			}
			return runTool(toolInfo.getToolID(), toolVersionID, param, null, null, method,
					requestEntity, responseType, queryParam);
		}

	}

	/**
	 * Parses callToolConfig.xml from the classpath anew on each call, with no caching. Any
	 * exception, including a missing resource, is logged and turned into a null return.
	 */
	private org.dom4j.Document getDocumnet() {
		InputStream inputStream = null;
		try {
			inputStream = getClass().getClassLoader().getResourceAsStream(
					"callToolConfig.xml");

			SAXReader reader = new SAXReader();
			org.dom4j.Document doc = reader.read(inputStream);
			return doc;
		} catch (Exception e) {
			logger.error("读取工具配置信息时发生异常", e);
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭inputStream时发生异常", e);
				}
			}
		}

	}

	/**
	 * Builds a request to the main node's testRunTool endpoint in the same way as the remote
	 * runTool, but without the system-type check or the extra headers. param is added only when it
	 * is non-empty.
	 */
	private <T> T runOnlineTool(ToolInfo info, String param, Long toolVersionID,
			HttpMethod method, HttpEntity<?> requestEntity,
			Class<T> responseType, Map<String, Object> queryParam) {
		Map<String, Object> params = new HashMap<String, Object>();
		String urlParam = builUrlParam(queryParam);
		String url = new StringBuilder(String.valueOf(SystemConstants.MAIN_NODE_URL))
				.append("/testRunTool?gid={gid}&toolID={toolID}&accessToken={accessToken}&bandID={bandID}&param={param}&")
				.toString();
		params.put("gid", gid);
		params.put("toolID", info.getToolID());
		params.put("accessToken", accessToken);
		params.put("bandID", bandID);
		if (toolVersionID == 0) {
			params.put("clientType", clientType);
			url += "&clientType={clientType}";
		} else {
			params.put("toolVersionID", toolVersionID);
			url += "&toolVersionID={toolVersionID}";
		}
		if (!StringUtils.isEmpty(param)) {
			params.put("param", param);
			url += "&param={param}";
		}
		url = UrlUtils.replace(url, params);
		url += "&" + urlParam;
		// 日志中隐藏访问令牌
		logger.info("未编码的URL:{}", StringUtils.isEmpty(accessToken) ? url : url.replace(accessToken, "******"));
		URI uri = UrlUtils.toURIAndEncode(url);
		T rs = ThreadVariable.RestTemplate.get().exchange(uri, method,
				requestEntity, responseType).getBody();
		return rs;
	}

	/**
	 * Joins the map into key=value pairs, each followed by "&" and with no encoding. Entries with
	 * a null key or value are skipped, and an empty map gives "". For example, {type=1} becomes
	 * "type=1&"; with more entries the order follows HashMap iteration.
	 */
	private String builUrlParam(Map<String, Object> mapParam) {
		String urlParam = "";
		for (Map.Entry<String, Object> entry : mapParam.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			urlParam += entry.getKey() + "=" + entry.getValue().toString()
					+ "&";
		}
		return urlParam;
	}

	/**
	 * Runs a tool listed in callToolConfig.xml by calling its configured base URL directly. The
	 * run parameters are packed into a single tp query value.
	 */
	private <T> T runLocalTool(Element innerEl, String param,
			Long toolVersionId, Long toolID, HttpMethod method,
			HttpEntity<?> requestEntity, Class<T> responseType,
			Map<String, Object> mapParam) throws IOException, ToolException {
		String url;
		int hasDB;
		try {
			url = innerEl.elementText("url");
			// Both url and a numeric hasDB are required. Non-numeric or absent hasDB text is
			// reported as a ToolException about callToolConfig.xml.
			hasDB = Integer.valueOf(innerEl.elementText("hasDB"));
		} catch (Exception e) {
			throw new ToolException("callToolConfig.xml配置有误",ErrorCode.TOOL_RUN_PARAM_ERROR);
		}

		// The caller's token, client type, band, user and object are combined with fixed settings:
		// Java language, no UI, JSON return, server platform, RUN type, an empty DB name and zero
		// development band, facility and organization IDs.
		RunToolParam rtp = new RunToolParam.RunToolParamBuilder()
				.accessToken(accessToken)
				.clientType(clientType)
				.DBName("")
				.developmentBandID(Long.valueOf(0))
				.developmentLanguage(
						com.fy.toolshop.constant.ToolConstants.DevelopmentLanguage.JAVA.value())
				.hasDB(hasDB)
				.hasUI(ToolVersionConstants.HasUI.NO.value())
				.operationPlatform(
						ToolVersionConstants.OperationPlatform.MEANLESS
								.value()).param(param)
				.returnValueType(ToolVersionConstants.ReturnValueType.JSON.value()).bandID(bandID)
				.runPlatform(com.fy.toolshop.constant.ToolConstants.RunPlatform.SERVER.value()).toolID(toolID)
				.toolVersionID(toolVersionId).userAccount(userAccount)
				.userID(userID).objectID(objectID).facilityBandID(0L)
				.facilityBandViewID(0L).organizationID(0L)
				.runType(ToolConstants.RunType.RUN.value()).build();

		// The serialized RunToolParam travels as tp. param is appended as its own query value only
		// when it is non-empty.
		url += "/runTool?tp={tp}&";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tp", rtp.toString());
		if (!StringUtils.isEmpty(param)) {
			params.put("param", param);
			url += "&param={param}";
		}
		url = UrlUtils.replace(url, params);

		String urlParam = builUrlParam(mapParam);
		url += "&" + urlParam;
		// 日志中隐藏访问令牌
		logger.info("未编码的URL：{}", StringUtils.isEmpty(accessToken) ? url : url.replace(accessToken, "******"));
		URI uri = UrlUtils.toURIAndEncode(url);
		T rs = ThreadVariable.RestTemplate.get().exchange(uri, method,
				requestEntity, responseType).getBody();
		return rs;

	}

	/**
	 * Delegates to ToolUtils; any JavaNodeException it raises is passed on unchanged.
	 */
	public String getGlobalServerConfig (String serverConfigKey) throws JavaNodeException{
		return toolUtils.getGlobalServerConfig(serverConfigKey);
	}
	/**
	 * Closes the connection only if it is still open, then always drops the reference. If isClosed
	 * or close throws SQLException, the error is logged and the field keeps the old connection.
	 */
	public void closeConnection() {
		try {
			if (connection != null) {
				if (!connection.isClosed()) {
					connection.close();
				}
				connection = null;
			}
		} catch (SQLException e) {
			logger.error("关闭MySQL连接失败", e);
		}
	}

	public abstract void deamon(String param) throws Exception;
	
	/**
	 * 将数据存到缓存里
	 * 
	 * @param key
	 *            存储用的key
	 * @param data
	 *            存储的数据
	 */
	public void put(String key, String data) {
		// Each cache method passes its arguments straight to the ToolCacheManager bean fetched in
		// the constructor, with no key prefixing by this tool.
		toolCacheManager.put(key, data);
	}

	/**
	 * 将数据存到缓存里
	 * 
	 * @param key
	 *            存储用的key
	 * @param data
	 *            存储的数据
	 */
	public void put(String key, byte[] data) {
		toolCacheManager.put(key, data);
	}

	/**
	 * 将数据存到缓存里
	 * 
	 * @param key
	 *            存储用的key
	 * @param data
	 *            存储的数据
	 */
	public void put(String key, JSONObject data) {
		toolCacheManager.put(key, data);
	}

	/**
	 * 判断给定的key时候存在
	 * 
	 * @param key
	 * @return 给定的key存在，返回true；否则返回false
	 */
	public boolean containKey(String key) {
		return toolCacheManager.containKey(key);
	}

	/**
	 * 根据给定的key获得存储的值
	 * 
	 * @param key
	 * @return 给定的key存在，返回值；否则返回null
	 */
	public byte[] get(String key) {
		return toolCacheManager.get(key);
	}

	/**
	 * 根据给定的key获得存储的字符串数据
	 * 
	 * @param key
	 * @return 给定的key存在，返回值；否则返回null
	 */
	public String getString(String key) {
		return toolCacheManager.getString(key);
	}

	/**
	 * 根据给定的key获得存储的JSONObject对象
	 * 
	 * @param key
	 * @return 给定的key存在，返回JSONObject对象；否则返回null
	 */
	public JSONObject getJSONObject(String key) {
		return toolCacheManager.getJSONObject(key);
	}

	/**
	 * 根据给定的key以及偏移和长度获得存储的具体信息
	 * 
	 * @param key
	 * @param offset
	 * @param length
	 * @return 存储的数据
	 */
	public byte[] getByKeyAndDataOffset(String key, Integer offset,
			Integer length) {
		// offset and length are forwarded unchanged, so any range checking is left to the cache
		// manager.
		return toolCacheManager.getByKeyAndDataOffset(key, offset, length);
	}
}
