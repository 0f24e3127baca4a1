/*
 * Base class for server-side tools. Subclasses implement act and toolMain, and this class holds
 * the per-run context (user, band and tool IDs, access token, objectID) that callers fill in
 * through the setters and public fields. The constructor reads database and MongoDB settings from
 * config.properties; getConnection and getMongoClient then open those connections on first use and
 * cache them in fields. The runToolMain methods first look the target tool up in
 * callToolConfig.xml. On a match they send a RunToolParam straight to the configured url;
 * otherwise they build a SelectNodeParam and call the main node's /runTool. The swap-value and
 * return-value methods share static state in SystemConstants or exchange length-prefixed binary
 * messages with a socket service.
 */
package com.fy.wetoband.tool.manager;

import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.connector.ConnectorUtils;
import com.fy.javanode.db.ConnectionManager;
import com.fy.javanode.db.MongoDBClientManager;
import com.fy.javanode.entity.SelectNodeParam;
import com.fy.javanode.http.HttpClientUtils;
import com.fy.javanode.runtool.IToolService;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.toolshop.constant.ToolConstants;
import com.fy.toolshop.constant.ToolVersionConstants;
import com.fy.tre.bean.SwapValue;
import com.fy.tre.entity.ToolInfo;
import com.fy.tre.entity.ToolVersionInfo;
import com.fy.tre.exception.ShopException;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.mongodb.MongoClient;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 工具抽象类
 */
public abstract class Tool {

	/**
	 * Static, so every subclass logs under the Tool category.
	 */
	protected static Logger logger = LogManager.getLogger(Tool.class);

	/**
	 * Public fields written directly by whoever prepares the tool; forward copies the URLs and
	 * token into request attributes, and accessToken also goes into every runToolMain request.
	 */
	public String fyToolUrl, resourceUrl, fyForwardUrl, fyCallToolUrl, callToolActUrl,accessToken;
	private String resourcePath, toolName;
	private long bViewId;
	private String userAccount;
	private String userName;
	private long toolId;
	private long toolVersionId;
	private String runToolParam;
	private String dbName;
	private String wtbOpenInterfaceUrl;
	/**
	 * Cached JDBC connection. getConnection fills it once; closeConnection sets it back to null so
	 * the next getConnection opens a new one.
	 */
	private Connection connection;
	private int clientType;
	private long developmentBandViewID;
	private Long facilityBandID;
	private long gid;
	/**
	 * Cached client created on the first getMongoClient call; nothing in this class clears it.
	 */
	private MongoClient mongoClient;
	private long userID;
	/**
	 * Also the key under which setReturnValue queues results in SystemConstants.RETURN_VALUE_MAP,
	 * and it is forwarded to locally called tools.
	 */
	private String objectID;// 跟踪此次运行的objectID
	
	/**
	 * Filled by initConfig from config.properties; any value not reached before a loading error
	 * stays null and is passed to the managers as null.
	 */
	private String jdbcDriver;
	private String jdbcUrl;
	private String jdbcUserName;
	private String jdbcPassword;
	private String mongodbIp;
	private Integer mongodbPort;
	private String mongodbDbName;
	private String mongodbUserName;
	private String mongodbPassword;
	
	@Resource
	private IToolService toolService = (IToolService) SpringContextUtil.getBean("toolService");
	@Resource
	private ConnectionManager connectionManager = (ConnectionManager) SpringContextUtil.getBean("connectionManager");
	@Resource
	private MongoDBClientManager mongoDBClientManager = (MongoDBClientManager) SpringContextUtil.getBean("mongoDBClientManager");
	
	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public String getToolName() {
		return toolName;
	}

	public void setToolName(String toolName) {
		this.toolName = toolName;
	}

	public long getbViewId() {
		return bViewId;
	}

	public void setbViewId(long bViewId) {
		this.bViewId = bViewId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getToolId() {
		return toolId;
	}

	public void setToolId(long toolId) {
		this.toolId = toolId;
	}

	public long getToolVersionId() {
		return toolVersionId;
	}

	public void setToolVersionId(long toolVersionId) {
		this.toolVersionId = toolVersionId;
	}

	public String getRunToolParam() {
		return runToolParam;
	}

	public void setRunToolParam(String runToolParam) {
		this.runToolParam = runToolParam;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getWtbOpenInterfaceUrl() {
		return wtbOpenInterfaceUrl;
	}

	public void setWtbOpenInterfaceUrl(String wtbOpenInterfaceUrl) {
		this.wtbOpenInterfaceUrl = wtbOpenInterfaceUrl;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	/**
	 * 功能：构造工具并加载配置信息
	 */
	public Tool() {
		// Runs for every instance, so each tool object rereads config.properties.
		initConfig();
	}
	
	/**
	 * 功能：获取连接数据库的Connection
	 * 
	 * @return
	 */
	public Connection getConnection() {
		// A cached connection is handed back as is; only closeConnection or setConnection changes
		// it.
		if (connection != null) {
			logger.info("获取数据库连接成功");
			return connection;
		}
		try {
			// On failure the exception is logged and the field stays null, so this call returns
			// null and the next call tries again.
			connection = connectionManager.getConnection(jdbcDriver, jdbcUrl, jdbcUserName, jdbcPassword);
		} catch (Exception e) {
			logger.error("创建数据库连接时发生异常", e);
		}
		return connection;
	}
	
	/**
	 * 获取MongoClient
	 * @return
	 */
	public MongoClient getMongoClient() {
		logger.info("getMongoClient时bandID："+bViewId);
		try {
			// Lazy creation; a failure is logged, null is returned, and the next call retries
			// because the field is still null.
			if(null == mongoClient) {
				mongoClient = mongoDBClientManager.getMongoClient(mongodbIp, mongodbPort, mongodbUserName, mongodbDbName, mongodbPassword);
			}
		} catch (Exception e) {
			logger.error("创建数据库连接时发生异常", e);
		}
		return mongoClient;
	}

	/**
	 * 功能：设置连接数据库的Connection
	 */
	public void setConnection(Connection connection) {
		// Replaces the cached connection; a later closeConnection closes this one, and
		// getConnection returns it without reconnecting.
		this.connection = connection;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public long getDevelopmentBandViewID() {
		return developmentBandViewID;
	}

	public void setDevelopmentBandViewID(long developmentBandViewID) {
		this.developmentBandViewID = developmentBandViewID;
	}

	public Long getFacilityBandID() {
		return facilityBandID;
	}

	public void setFacilityBandID(Long facilityBandID) {
		this.facilityBandID = facilityBandID;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}
	
	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	/**
	 * 初始化配置信息
	 */
	public void initConfig() {		
		try {
			// Spring's loadAllProperties merges every config.properties found on the classpath
			// into one Properties object.
			Properties properties = PropertiesLoaderUtils.loadAllProperties("config.properties");
			jdbcDriver = properties.getProperty("JDBC_DRIVER");
			jdbcUrl = properties.getProperty("JDBC_URL");
			jdbcUserName = properties.getProperty("JDBC_USERNAME");
			jdbcPassword = properties.getProperty("JDBC_PASSWORD");
			mongodbIp = properties.getProperty("MONGODB_IP");
			// Integer.valueOf throws NumberFormatException when MONGODB_PORT is missing or not
			// numeric; the catch then leaves this and the three later Mongo fields null, while the
			// earlier values stay set.
			mongodbPort = Integer.valueOf(properties.getProperty("MONGODB_PORT"));
			mongodbDbName = properties.getProperty("MONGODB_DBNAME");
			mongodbUserName = properties.getProperty("MONGODB_USERNAME");
			mongodbPassword = properties.getProperty("MONGODB_PASSWORD");
		} catch (Exception e) {
			logger.error("获取数据库配置时出错", e);
		}
	}

	/**
	 * 功能：关闭数据库连接
	 */
	public void closeConnection() {
		try {
			// An already closed connection is not closed again, but the field is still reset
			// below.
			if (null != connection && !connection.isClosed()) {
				connection.close();
			}
			// Cleared in both cases so getConnection will open a fresh connection instead of
			// returning a closed one.
			connection = null;
		} catch (SQLException e) {
			logger.error("关闭数据库连接时发生异常", e);
		}
	}
	
	/**
	 * 获取数据库连接（废弃）
	 * 
	 * @return
	 */
	@Deprecated
	public Connection getConnectionByBViewID() {
		// Same cached connection as getConnection.
		return getConnection();
	}

	/**
	 * 功能：工具外部入口
	 * 
	 * @param request
	 * @param response
	 */
	public abstract void act(HttpServletRequest request, HttpServletResponse response);

	/**
	 * 工具运行入口（不推荐使用）
	 * @param request
	 * @param response
	 * @return
	 */
	@Deprecated
	public abstract Object toolMain(HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * 工具运行入口
	 * @param param 运行工具参数对象
	 * @return
	 */
	public abstract Object toolMain(RunToolParam param);

	/**
	 * 功能：内部跳转
	 * 
	 * @param request
	 * @param response
	 * @param destination
	 * @throws UnsupportedEncodingException
	 */
	public void forward(HttpServletRequest request, HttpServletResponse response, String destination) throws UnsupportedEncodingException {
		logger.info("进入工具内部页面跳转");
		// The request encoding only affects parameters read after this call, so it must come
		// before the parameter loop below.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		// The destination is resolved under this folder, e.g. destination "index.jsp" forwards to
		// /WEB-INF/pages/index.jsp.
		String jsp_path = "/WEB-INF/pages/";

		// 项目路径
		request.setAttribute("fyToolUrl", fyToolUrl);
		request.setAttribute("resourceUrl", resourceUrl);
		request.setAttribute("fyForwardUrl", fyForwardUrl);
		request.setAttribute("fyCallToolUrl", fyCallToolUrl);
		request.setAttribute("wtbOIUrl", SystemConstants.WTBCORE_URL);
		request.setAttribute("userAccount", userAccount);
		request.setAttribute("userName", userName);
		
		// Both spellings carry the same value, so pages may read either bViewID or bViewId.
		request.setAttribute("bViewID", bViewId);
		request.setAttribute("bViewId", bViewId);
		request.setAttribute("toolID", toolId);
		request.setAttribute("toolVersionID", toolVersionId);
		request.setAttribute("developmentBandView", developmentBandViewID);
		// param and rtParam both hold the raw run-parameter string.
		request.setAttribute("param", getRunToolParam());
		request.setAttribute("rtParam", getRunToolParam());
		request.setAttribute("accessToken", accessToken);
		request.setAttribute("clientType", clientType);

		// Request parameters are copied after the fixed attributes, so a parameter with the same
		// name, e.g. toolID, overwrites the value set above. Only single-valued, non-empty
		// parameters are copied: for ?a=1&a=2&b= neither a nor b becomes an attribute.
		Enumeration<String> params = request.getParameterNames();
		while (params.hasMoreElements()) {
			String param = params.nextElement();
			String[] values = request.getParameterValues(param);
			if (values.length == 1) {
				String value = values[0];
				if (value.length() != 0) {
					request.setAttribute(param, value);
				}
			}
		}

		try {
			// Forward failures are logged and not rethrown, so the caller cannot tell whether the
			// page was rendered.
			request.getRequestDispatcher(jsp_path + destination).forward(request, response);
		} catch (Exception e) {
			logger.error("重定向时发生异常", e);
		}
	}
	
	/**
	 * 运行工具（发布在交易所上的工具）
	 * @param toolID 工具ID（二选一）
	 * @param toolVersionID 工具版本ID（工具ID或者别名都可以用）
	 * @param param 运行工具参数
	 * @return 运行结果
	 * @throws Exception
	 */
    public Map<Object, Object> runToolMain(long toolID, long toolVersionID, String param) throws Exception {
		// callToolConfig.xml is parsed again on every call.
		Document document = getDocumnet();
		
		boolean localCallTool = false;//本工具转调
        Element element = null;
		// The first callTool element whose toolID text equals the decimal form of toolID wins;
		// toolID 15 matches <toolID>15</toolID> but not <toolID>015</toolID>.
		Iterator<Element> iterator = document.getRootElement().elementIterator("callTool");
		
		while(iterator.hasNext()) {
			element = iterator.next();
			if(String.valueOf(toolID).equals(element.elementText("toolID"))) {// 匹配则走本工具转调流程
				localCallTool = true;
				break;
			}
		}
		
		// After a scan with no match, element holds the last entry, so the flag rather than
		// element decides the route.
		if(localCallTool) {// 本工具转调
			return runLocalToolAndReturnMap(element, param, toolVersionID, toolID);
		}else {// 调用线上工具
			// Non-positive IDs are rejected only on the online path; a local entry with toolID 0
			// is still matched above.
			if(toolID <= 0) {
				logger.error("被调用的工具ID错误："+toolID);
				// Error results use the same shape as remote replies: result=false and
				// value=message.
				Map<Object, Object> result = new HashMap<Object, Object>();
				result.put("result", false);
				result.put("value", "被调用工具ID错误："+toolID);
				return result;
			}
			ToolInfo toolInfo = toolService.getToolInfoByID(toolID);
			//走交易所调流程
			return runOnlineToolAndReturnMap(toolInfo, param, toolVersionID);
		}
    }
    
	/**
	 * 运行工具（发布在交易所上的工具）
	 * @param anotherName 工具别名（二选一）
	 * @param toolVersionID 工具版本ID（工具ID或者别名都可以用）
	 * @param param 运行工具参数
	 * @return 运行结果
	 * @throws Exception
	 */
	public Map<Object, Object> runToolMain(String anotherName, long toolVersionID, String param) throws Exception {
		// anotherName must be non-null, because equals is called on it for each entry.
		Document document = getDocumnet();
		
		boolean localCallTool = false;//本工具转调
        Element element = null;// 转调工具元素
		Iterator<Element> iterator = document.getRootElement().elementIterator("callTool");
		
		while(iterator.hasNext()) {
			element = iterator.next();
			if(anotherName.equals(element.elementText("anotherName"))) {// 匹配则走本工具转调流程
				localCallTool = true;
				break;
			}
		}
		
		if(localCallTool) {// 本工具转调
			// Only the alias is known here, so the local tool receives toolID 0.
			return runLocalToolAndReturnMap(element, param, toolVersionID, 0);
		}else {// 调用线上工具
			// 根据工具别名获取工具信息
			ToolInfo toolInfo = toolService.getToolInfoByAnotherName(anotherName);
			// An unknown alias yields an error map instead of an exception.
			if(null == toolInfo) {
				Map<Object, Object> result = new HashMap<Object, Object>();
				result.put("result", false);
				result.put("value", "根据工具别名获取工具信息失败");
				return result;
			}
			//走交易所调流程
			return runOnlineToolAndReturnMap(toolInfo, param, toolVersionID);
		}
	}

	/**
	 * 获取工具调用配置文档
	 * @return
	 */
	private Document getDocumnet() {
		// Reads callToolConfig.xml from the classpath on each call; a read or parse error is
		// logged and null is returned.
		InputStream inputStream = null;
		try {
			inputStream = getClass().getClassLoader().getResourceAsStream("callToolConfig.xml");
			Document document = new SAXReader().read(inputStream);
			return document;
		} catch (Exception e) {
			logger.error("读取工具配置信息时发生异常", e);
			return null;
		}finally {
			// The stream is closed whether parsing succeeded or not.
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭inputStream时发生异常", e);
				}
			}
		}
	}

	/**
	 * 调用线上工具并返回结果
	 * @param toolInfo 工具信息
	 * @param param 工具运行参数
	 * @param toolVersionID 工具版本ID
	 * @return 工具运行结果
	 * @throws Exception 
	 */
	private Map<Object, Object> runOnlineToolAndReturnMap(ToolInfo toolInfo, String param, long toolVersionID) throws Exception {
		Map<Object, Object> result = new HashMap<Object, Object>();
		
		//在线接口流程
		SelectNodeParam snp = new SelectNodeParam();
		snp.setToolID(toolInfo.getToolID());
		// A non-positive toolVersionID means "pick one": the first version from
		// getSemiVersionGroupByToolID whose operation platform equals MEANLESS is used. A positive
		// ID is sent unchanged.
		if(toolVersionID <= 0) {
			List<ToolVersionInfo> toolVersionList = toolService.getSemiVersionGroupByToolID(toolInfo.getToolID());
			ToolVersionInfo toolVersionInfo = null;
			for(ToolVersionInfo toolVersionInfoTemp : toolVersionList) {
				if(toolVersionInfoTemp.getOperationPlatform().equals(ToolVersionConstants.OperationPlatform.MEANLESS.value())) {
					toolVersionInfo = toolVersionInfoTemp;
					break;
				}
			}
			// No MEANLESS version was found, so an error map naming the required platform is
			// returned and nothing is sent.
			if (toolVersionInfo == null) {
				result.put("result", false);
				result.put("value", "无可用的工具版本！需要的版本："+ ToolVersionConstants.OperationPlatform.valueOf(ToolVersionConstants.OperationPlatform.MEANLESS.value()));
				return result;
			}
			snp.setToolVersionID(toolVersionInfo.getToolVersionID());
		}else {
			snp.setToolVersionID(toolVersionID);
		}
		
		// The remote run uses the tool's development band as the running band.
		snp.setRunningBandID(toolInfo.getDevelopmentBandID());
		snp.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
		snp.setUserAccount(userAccount);
		snp.setParam(param);
		snp.setAccessToken(accessToken);
		snp.setClientType(getClientType());

		// The SelectNodeParam travels as its toString text in "snp", together with gid as a
		// string, as GET parameters to MAIN_NODE_URL/runTool.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("snp", snp.toString());
		params.put("gid", String.valueOf(gid));
		JSONObject json = HttpClientUtils.doGet4Json(SystemConstants.MAIN_NODE_URL + "/runTool", params);
		// fastjson's JSONObject implements Map, so the remote JSON reply is returned directly
		// through a raw cast.
		return (Map) json;
	}

	/**
	 * 本工具转调流程
	 * @param element 工具元素
	 * @param param 参数
	 * @param toolVersionID 工具版本ID
	 * @param toolID 工具ID
	 * @return 调用结果
	 * @throws Exception 
	 */
	private Map runLocalToolAndReturnMap(Element element, String param, long toolVersionID, long toolID) throws Exception {
		Map<Object, Object> result = new HashMap<Object, Object>();// 返回结果
		
        String url;
        int hasDB;
		try {
			// elementText returns null for a missing child, so a missing hasDB makes
			// Integer.valueOf throw; the catch turns that into an error map.
			url = element.elementText("url");
			hasDB = Integer.valueOf(element.elementText("hasDB"));
		} catch (Exception e) {
			logger.error("callToolConfig.xml配置有误，请修改", e);
			result.put("result", false);
			result.put("value", "callToolConfig.xml配置有误");
			return result;
		}
		
		// Fixed settings for a local call: empty DB name, development and running band 0, Java, no
		// UI, MEANLESS platform, server run and JSON return. The user context and objectID are
		// copied from this instance.
		RunToolParam runToolParam = new RunToolParam();
		runToolParam.setAccessToken(accessToken);
		runToolParam.setClientType(clientType);
        runToolParam.setDBName("");
        runToolParam.setDevelopmentBandID(0);
        runToolParam.setDevelopmentLanguage(ToolConstants.DevelopmentLanguage.JAVA.value());
        runToolParam.setHasDB(hasDB);
        runToolParam.setHasUI(ToolVersionConstants.HasUI.NO.value());
        runToolParam.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
        runToolParam.setParam(param);
        runToolParam.setReturnValueType(ToolVersionConstants.ReturnValueType.JSON.value());
        runToolParam.setRunningBandID(0);
        runToolParam.setRunPlatform(ToolConstants.RunPlatform.SERVER.value());
        // 0 when the tool was chosen by alias.
        runToolParam.setToolID(toolID);// 被调用工具ID
        runToolParam.setToolVersionID(toolVersionID);
        runToolParam.setUserAccount(userAccount);
        runToolParam.setUserName(userName);
        runToolParam.setUserID(userID);
        runToolParam.setObjectID(objectID);
        
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The whole RunToolParam goes as its toString text in "tp" to the url from the matched
		// element plus /runTool.
		params.put("tp", runToolParam.toString());
		JSONObject json = HttpClientUtils.doGet4Json(url + "/runTool", params);

		return json;
	}
	
	/**
	 * 运行工具（发布在交易所上的工具）
	 * @param toolID 工具ID（二选一）
	 * @param toolVersionID 工具版本ID（工具ID或者别名都可以用）
	 * @param param 运行工具参数
	 * @return 运行结果
	 * @throws Exception 
	 */
	public byte[] runToolMain4Byte(long toolID, long toolVersionID, String param) throws Exception {
		// Same routing as the Map variant, but every failure returns null instead of an error map.
		Document document = getDocumnet();
		
		boolean localCallTool = false;//本工具转调
        Element element = null;
		Iterator<Element> iterator = document.getRootElement().elementIterator("callTool");
		
		while(iterator.hasNext()) {
			element = iterator.next();
			if(String.valueOf(toolID).equals(element.elementText("toolID"))) {// 匹配则走本工具转调流程
				localCallTool = true;
				break;
			}
		}
		
		if(localCallTool) {// 本工具转调
			return runLocalToolAndReturnBytes(element, param, toolVersionID, toolID);
		}else {// 调用线上工具
			// Only the online path rejects non-positive IDs; null is returned and the reason is
			// only logged.
			if(toolID <= 0) {
				logger.error("被调用的工具ID错误："+toolID);
				return null;
			}
			ToolInfo toolInfo = toolService.getToolInfoByID(toolID);
			//走交易所调流程
			return runOnlineToolAndReturnBytes(toolInfo, param, toolVersionID);
		}
	}
	
	/**
	 * 运行工具（发布在交易所上的工具）
	 * @param anotherName 工具别名（二选一）
	 * @param toolVersionID 工具版本ID（工具ID或者别名都可以用）
	 * @param param 运行工具参数
	 * @return 运行结果
	 * @throws Exception 
	 */
	public byte[] runToolMain4Byte(String anotherName, long toolVersionID, String param) throws Exception {
		Document document = getDocumnet();
		
		boolean localCallTool = false;//本工具转调
        Element element = null;// 转调工具元素
		Iterator<Element> iterator = document.getRootElement().elementIterator("callTool");
		
		while(iterator.hasNext()) {
			element = iterator.next();
			if(anotherName.equals(element.elementText("anotherName"))) {// 匹配则走本工具转调流程
				localCallTool = true;
				break;
			}
		}
		
		if(localCallTool) {// 本工具转调
			return runLocalToolAndReturnBytes(element, param, toolVersionID, 0);
		}else {// 调用线上工具
			// 根据工具别名获取工具信息
			ToolInfo toolInfo = toolService.getToolInfoByAnotherName(anotherName);
			// An unknown alias is logged and yields null.
			if(null == toolInfo) {
				logger.error("被调用的工具别名错误："+anotherName);
				return null;
			}
			//走交易所调流程
			return runOnlineToolAndReturnBytes(toolInfo, param, toolVersionID);
		}
	}
	
	/**
	 * 本工具转调流程
	 * @param element 工具元素
	 * @param param 参数
	 * @param toolVersionID 工具版本ID
	 * @param toolID 工具ID
	 * @return 调用结果
	 * @throws IOException 
	 */
	private byte[] runLocalToolAndReturnBytes(Element element, String param, long toolVersionID, long toolID) throws IOException {
        String url;
        int hasDB;
		try {
			url = element.elementText("url");
			// A missing or non-numeric hasDB throws here and yields null.
			hasDB = Integer.valueOf(element.elementText("hasDB"));
		} catch (Exception e) {
			logger.error("callToolConfig.xml配置有误，请修改", e);
			return null;
		}
		
		RunToolParam runToolParam = new RunToolParam();
		runToolParam.setAccessToken(accessToken);
		runToolParam.setClientType(clientType);
        runToolParam.setDBName("");
        runToolParam.setDevelopmentBandID(0);
        runToolParam.setDevelopmentLanguage(ToolConstants.DevelopmentLanguage.JAVA.value());
        runToolParam.setHasDB(hasDB);
        runToolParam.setHasUI(ToolVersionConstants.HasUI.NO.value());
        runToolParam.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
        runToolParam.setParam(param);
        // BYTES is the only setting that differs from runLocalToolAndReturnMap.
        runToolParam.setReturnValueType(ToolVersionConstants.ReturnValueType.BYTES.value());
        runToolParam.setRunningBandID(0);
        runToolParam.setRunPlatform(ToolConstants.RunPlatform.SERVER.value());
        runToolParam.setToolID(toolID);// 被调用工具ID
        runToolParam.setToolVersionID(toolVersionID);
        runToolParam.setUserAccount(userAccount);
        runToolParam.setUserName(userName);
        runToolParam.setUserID(userID);
        runToolParam.setObjectID(objectID);
        
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tp", runToolParam.toString());
		InputStream in = HttpClientUtils.doGet4InputSteam(url + "/runTool", params);

		// IOUtils.toByteArray reads the whole response into memory.
		return IOUtils.toByteArray(in);
	}

	/**
	 * 调用线上工具并返回二进制结果
	 * @param toolInfo 工具信息
	 * @param param 工具运行参数
	 * @param toolVersionID 工具版本ID
	 * @return 工具运行结果
	 * @throws ShopException 
	 * @throws IOException 
	 */
	private byte[] runOnlineToolAndReturnBytes(ToolInfo toolInfo, String param, long toolVersionID) throws ShopException, IOException {
		//在线接口流程
		SelectNodeParam snp = new SelectNodeParam();
		snp.setToolID(toolInfo.getToolID());
		// Same version choice as runOnlineToolAndReturnMap: for a non-positive ID, the first
		// MEANLESS version wins.
		if(toolVersionID <= 0) {
			List<ToolVersionInfo> toolVersionList = toolService.getSemiVersionGroupByToolID(toolInfo.getToolID());
			ToolVersionInfo toolVersionInfo = null;
			for(ToolVersionInfo toolVersionInfoTemp : toolVersionList) {
				if(toolVersionInfoTemp.getOperationPlatform().equals(ToolVersionConstants.OperationPlatform.MEANLESS.value())) {
					toolVersionInfo = toolVersionInfoTemp;
					break;
				}
			}
			if (toolVersionInfo == null) {
				logger.error("无可用的工具版本！需要的版本："+ ToolVersionConstants.OperationPlatform.valueOf(ToolVersionConstants.OperationPlatform.MEANLESS.value()));
				// Without a usable version the reason is only logged, and the caller gets null.
				return null;
			}
			snp.setToolVersionID(toolVersionInfo.getToolVersionID());
		}else {
			snp.setToolVersionID(toolVersionID);
		}
		
		snp.setRunningBandID(toolInfo.getDevelopmentBandID());
		snp.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
		snp.setUserAccount(userAccount);
		snp.setParam(param);
		snp.setAccessToken(accessToken);
		snp.setClientType(getClientType());

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("snp", snp.toString());
		params.put("gid", String.valueOf(gid));
		// Same request as the Map variant; the raw response body is returned as bytes.
		InputStream in = HttpClientUtils.doGet4InputSteam(SystemConstants.MAIN_NODE_URL + "/runTool", params);
		
		return IOUtils.toByteArray(in);
	}

	/**
	 * 获取工具配置信息
	 * 
	 * @return config.xml中toolConfig的内容
	 */
	public String getToolConfig() throws DocumentException {
		// Reads config.xml from the classpath on each call and returns the trimmed text of the
		// root's toolConfig child.
		InputStream inputStream = null;
		try {
			inputStream = getClass().getClassLoader().getResourceAsStream("config.xml");
			// A missing file is only logged here; there is no early return.
			if(inputStream == null) {
				logger.error("获取config.xml为null");
			}
			Document document = new SAXReader().read(inputStream);
			// A missing toolConfig element makes elementText return null, and trim then throws;
			// the catch returns null.
			return document.getRootElement().elementText("toolConfig").trim();
		} catch (Exception e) {
			logger.error("读取工具配置信息时发生异常", e);
			return null;
		}finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭inputStream时发生异常", e);
				}
			}
		}
	}

	/**
	 * 交换区中的值为空时，才进行更新；否则返回不为空。
	 * @param swapValue 交换值
	 * @return 交换值状态
	 */
	public SwapValue.SwapValueState putSwapValueIfEmpty(byte[] swapValue, String swapValueParam) {
		// Check and store happen together under the lock on SystemConstants.class, so two callers
		// cannot both fill an empty area. The value is stored only when the state is not NORMAL
		// and the size fits; a max size of 0 or less means no limit.
		synchronized (SystemConstants.class) {
			if(SystemConstants.SWAP_VALUE_STATU != SwapValue.SwapValueState.NORMAL &&
					(SystemConstants.SWAP_VALUE_MAX_SIZE <= 0 || swapValue.length <= SystemConstants.SWAP_VALUE_MAX_SIZE)) {// 为空，不超过大小
				// A copy is stored, so later changes to the caller's array do not alter the swap
				// value.
				SystemConstants.SWAP_VALUE = swapValue.clone();
				SystemConstants.SWAP_VALUE_STATU = SwapValue.SwapValueState.NORMAL;
				SystemConstants.SWAP_VALUE_PARAM = swapValueParam;
				return SwapValue.SwapValueState.NORMAL;
			}
		}
		// Outside the lock the reason is read from the current shared state: a NORMAL state gives
		// NOT_EMPTY; otherwise, with max 100 and a 150-byte value, TOOLARGE; anything else gives
		// UNKNOWN_ERROR. swapValue must be non-null, since its length is read.
		if(SystemConstants.SWAP_VALUE_STATU == SwapValue.SwapValueState.NORMAL) {
			return SwapValue.SwapValueState.NOT_EMPTY;
		}
		if(SystemConstants.SWAP_VALUE_MAX_SIZE > 0 && swapValue.length > SystemConstants.SWAP_VALUE_MAX_SIZE) {
			return SwapValue.SwapValueState.TOOLARGE;
		}
		
		return SwapValue.SwapValueState.UNKNOWN_ERROR;
	}

	/**
	 * 设置交换值
	 * @return 执行结果
	 */
	public SwapValue.SwapValueState putSwapValue(byte[] swapValue, String swapValueParam) {
		// 置值
		if (SystemConstants.SWAP_VALUE_MAX_SIZE <= 0 || swapValue.length <= SystemConstants.SWAP_VALUE_MAX_SIZE) {
			// The value is overwritten whatever the current state is; only the size check above
			// can refuse it.
			synchronized (SystemConstants.class) {
				SystemConstants.SWAP_VALUE = swapValue.clone();
				// 置状态
				SystemConstants.SWAP_VALUE_STATU = SwapValue.SwapValueState.NORMAL;
				// 置参数
				SystemConstants.SWAP_VALUE_PARAM = swapValueParam;
			}
			
			// The size check happens before the lock, so TOOLARGE is decided without touching
			// shared state.
			return SwapValue.SwapValueState.NORMAL;
		}

		// 返回
		return SwapValue.SwapValueState.TOOLARGE;
	}

	/**
	 * 读取交换值
	 * @return 读取结果
	 */
	public SwapValue readSwapValue(String anotherName) {
		// 定义返回值
		SwapValue swapValue = new SwapValue();

		// 定义辅助变量
		Socket socket = null;
		// readSwapValue does not use anotherName. Each call opens one socket to
		// GET_SWAP_VALUE_IP:GET_SWAP_VALUE_PORT and sends a single 4-byte command.
		OutputStream outputStream = null;
		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;

		// 获取交换区数据
		try {
			//连接
			socket = new Socket(SystemConstants.GET_SWAP_VALUE_IP, SystemConstants.GET_SWAP_VALUE_PORT);
			
			outputStream = socket.getOutputStream();
			//获取输入流
			inputStream = socket.getInputStream();
			//发送指令
			byte[] intByte = new byte[4];
			// ConnectorUtils packs command 2 into four bytes; readSwapValueAndClear sends 3,
			// readSwapValueParam sends 4 and getReturnValue sends 6 over the same connection type.
			ConnectorUtils.setIntToBytes(intByte, 2);
			outputStream.write(intByte);
			
			//获取返回状态
			new DataInputStream(inputStream).readFully(intByte, 0, 4);
			// The reply starts with a 4-byte state; the payload is read only when it equals
			// NORMAL's value.
			int state = ConnectorUtils.getIntFromBytes(intByte);
			if(state == SwapValue.SwapValueState.NORMAL.getValue()) {//正常
				
				byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int bytesLength = -1;
				
				//读取参数信息
				new DataInputStream(inputStream).readFully(intByte, 0, 4);
				// Next comes a 4-byte parameter length, then that many bytes read in 1024-byte
				// chunks. For 2500: two full chunks, then 452 bytes in the final readFully.
				int paramLength = ConnectorUtils.getIntFromBytes(intByte);
				// A negative length means the value has no parameter, and swapValueParam stays
				// null.
				if(paramLength >= 0) {
					while(paramLength>1024) {
						//读数据
						new DataInputStream(inputStream).readFully(bytes, 0, 1024);
						
						//写数据
						byteArrayOutputStream.write(bytes, 0, 1024);
						paramLength -= 1024;
					}
					
					// readFully either gets exactly paramLength bytes or throws EOFException; the
					// catch then reports UNKNOWN_ERROR.
					new DataInputStream(inputStream).readFully(bytes, 0, paramLength);
					byteArrayOutputStream.write(bytes, 0, paramLength);
					
					String swapValueParam = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
					swapValue.swapValueParam = swapValueParam;
				}else {
					swapValue.swapValueParam = null;
				}
				
				//清除byteArrayOutputStream
				byteArrayOutputStream.reset();
				//从交换区获取数据
				while((bytesLength = inputStream.read(bytes)) != -1) {
					byteArrayOutputStream.write(bytes, 0, bytesLength);
				}
				
				swapValue.value = byteArrayOutputStream.toByteArray();
			}else {//非正常
				swapValue.value = null;
				swapValue.swapValueParam = null;
			}
			// The raw state is mapped back to an enum on both the normal and the non-normal path.
			swapValue.swapValueState = SwapValue.SwapValueState.getSwapValueStateByValue(state);
		} catch (Exception e) {
			logger.error("读取交换值时发生异常", e);
			// Any I/O or protocol error becomes UNKNOWN_ERROR, with value and parameter left as
			// they were.
			swapValue.swapValueState = SwapValue.SwapValueState.UNKNOWN_ERROR;
		} finally {
			//关闭连接
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭inputStream时发生异常", e);
				}
			}
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.error("关闭outputStream时发生异常", e);
				}
			}
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					logger.error("关闭socket时发生异常", e);
				}
			}
			if(null != byteArrayOutputStream) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					logger.error("关闭byteArrayOutputStream时发生异常", e);
				}
			}
		}
		
		// 返回
		return swapValue;
	}

	/**
	 * 读取交换值并清空交换区
	 * @return 读取结果
	 */
	public SwapValue readSwapValueAndClear(String anotherName) {
		// 定义返回值
		SwapValue swapValue = new SwapValue();

		// 定义辅助变量
		Socket socket = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;

		// 获取交换区数据
		try {
			//连接
			socket = new Socket(SystemConstants.GET_SWAP_VALUE_IP, SystemConstants.GET_SWAP_VALUE_PORT);
			
			outputStream = socket.getOutputStream();
			//获取输入流
			inputStream = socket.getInputStream();
			//发送指令
			byte[] intByte = new byte[4];
			// Command 3; the rest of the exchange follows the same protocol as readSwapValue.
			ConnectorUtils.setIntToBytes(intByte, 3);
			outputStream.write(intByte);
			
			//获取返回状态
			new DataInputStream(inputStream).readFully(intByte, 0, 4);
			// State word first; only NORMAL continues to the parameter and value.
			int state = ConnectorUtils.getIntFromBytes(intByte);
			if(state == SwapValue.SwapValueState.NORMAL.getValue()) {//正常
				
				byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int bytesLength = -1;
				
				//读取参数信息
				new DataInputStream(inputStream).readFully(intByte, 0, 4);
				// Same chunked parameter read as readSwapValue: a negative length means no
				// parameter.
				int paramLength = ConnectorUtils.getIntFromBytes(intByte);
				if(paramLength >= 0) {
					while(paramLength>1024) {
						//读数据
						new DataInputStream(inputStream).readFully(bytes, 0, 1024);
						
						//写数据
						byteArrayOutputStream.write(bytes, 0, 1024);
						paramLength -= 1024;
					}
					
					new DataInputStream(inputStream).readFully(bytes, 0, paramLength);
					byteArrayOutputStream.write(bytes, 0, paramLength);
					
					String swapValueParam = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
					swapValue.swapValueParam = swapValueParam;
				}else {
					swapValue.swapValueParam = null;
				}
				
				//清除byteArrayOutputStream
				byteArrayOutputStream.reset();
				//从交换区获取数据
				while((bytesLength = inputStream.read(bytes)) != -1) {
					byteArrayOutputStream.write(bytes, 0, bytesLength);
				}
				
				swapValue.value = byteArrayOutputStream.toByteArray();
			}else {//非正常
				swapValue.value = null;
				swapValue.swapValueParam = null;
			}
			swapValue.swapValueState = SwapValue.SwapValueState.getSwapValueStateByValue(state);
		} catch (Exception e) {
			logger.error("读取交换值时发生异常", e);
			// Errors are reported as UNKNOWN_ERROR, as in readSwapValue.
			swapValue.swapValueState = SwapValue.SwapValueState.UNKNOWN_ERROR;
		} finally {
			//关闭连接
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭inputStream时发生异常", e);
				}
			}
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.error("关闭outputStream时发生异常", e);
				}
			}
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					logger.error("关闭socket时发生异常", e);
				}
			}
			if(null != byteArrayOutputStream) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					logger.error("关闭byteArrayOutputStream时发生异常", e);
				}
			}
		}
		
		// 返回
		return swapValue;
	}

	/**
	 * 读取交换值参数
	 * 
	 * @return 交换值参数
	 */
	public String readSwapValueParam(String anotherName) {
		// Returns the parameter text, or null on a negative length or any error.
		String result = null;
		
		// 定义辅助变量
		Socket socket = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;

		// 获取交换区数据
		try {
			//连接
			socket = new Socket(SystemConstants.GET_SWAP_VALUE_IP, SystemConstants.GET_SWAP_VALUE_PORT);
			
			outputStream = socket.getOutputStream();
			//获取输入流
			inputStream = socket.getInputStream();
			//发送指令
			byte[] intByte = new byte[4];
			// Command 4; this reply has no state word, only a length prefix.
			ConnectorUtils.setIntToBytes(intByte, 4);
			outputStream.write(intByte);
			
			//读取参数信息
			new DataInputStream(inputStream).readFully(intByte, 0, 4);
			// The length only decides between null and a result; the text is every byte up to the
			// end of the stream, decoded as UTF-8.
			int paramLength = ConnectorUtils.getIntFromBytes(intByte);
			if(paramLength >= 0) {
				byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int bytesLength = -1;
				
				while((bytesLength = inputStream.read(bytes)) != -1) {
					byteArrayOutputStream.write(bytes, 0, bytesLength);
				}
				
				result = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
			}else {
				result = null;
			}
		} catch (Exception e) {
			logger.error("读取交换值时发生异常", e);
			// Connection or read failures give null, the same as a negative length.
			result = null;
		} finally {
			//关闭连接
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭inputStream时发生异常", e);
				}
			}
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.error("关闭outputStream时发生异常", e);
				}
			}
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					logger.error("关闭socket时发生异常", e);
				}
			}
			if(null != byteArrayOutputStream) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					logger.error("关闭byteArrayOutputStream时发生异常", e);
				}
			}
		}
		
		// 返回
		return result;
	}
	
	/**
	 * 主动将异常发送到异常捕捉系统。
	 * 
	 * @param throwable 异常
	 * @return 执行结果
	 */
	public boolean putException(Throwable throwable) {// 测试环境成功执行，无实际效果
		// Only logs and returns true for every input; the throwable is not passed on anywhere
		// here.
		logger.info("主动将异常发送到异常捕捉系统成功。注：开发环境仅模拟此功能，无实际效果");
		
		return true;
	}
	
	/**
	 * 设置工具的返回结果内容（二进制数据）
	 * 
	 * @param bs
	 * @return boolean
	 */
	public boolean setReturnValue(byte[] bs){
		// Appends bs to the queue stored under objectID in the shared RETURN_VALUE_MAP. Holding
		// the map's lock makes "create the queue if absent, then put" atomic for callers that lock
		// the same map, so repeated calls for one objectID keep their order.
		synchronized (SystemConstants.RETURN_VALUE_MAP) {
			if(SystemConstants.RETURN_VALUE_MAP.get(objectID) == null){
				// An unbounded LinkedBlockingQueue, so put does not wait for space; only an
				// interrupt makes it fail and return false. bs must be non-null, because the queue
				// rejects null.
				LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
				try {
					queue.put(bs);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
				SystemConstants.RETURN_VALUE_MAP.put(objectID, queue);
			}else{
				try {
					SystemConstants.RETURN_VALUE_MAP.get(objectID).put(bs);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 获取表示某次工具调用结果的二进制数据
	 * @param key
	 * @return byte[]
	 */
	public byte[] getReturnValue(long key){
		// Fetches the bytes stored under key from the same socket service that the swap-value
		// methods use.
		Socket socket = null;
		OutputStream outputStream = null; 
		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			//连接
			socket = new Socket(SystemConstants.GET_SWAP_VALUE_IP, SystemConstants.GET_SWAP_VALUE_PORT);
			
			outputStream = socket.getOutputStream();
			//获取输入流
			inputStream = socket.getInputStream();
			//发送指令
			byte[] intByte = new byte[4];
			// Command 6, followed by the 8-byte key.
			ConnectorUtils.setIntToBytes(intByte, 6);
			outputStream.write(intByte);
			//发送key
			byte[] longByte = new byte[8];
			// The key is written big-endian, most significant byte first: key 258 becomes 00 00 00
			// 00 00 00 01 02.
			longByte[0] = (byte) (int) ((key >> 56) & 0xff); 
	        longByte[1] = (byte) (int) ((key >> 48) & 0xff);  
	        longByte[2] = (byte) (int) ((key >> 40) & 0xff);  
	        longByte[3] = (byte) (int) ((key >> 32) & 0xff);  
	        longByte[4] = (byte) (int) ((key >> 24) & 0xff);  
	        longByte[5] = (byte) (int) ((key >> 16) & 0xff);  
	        longByte[6] = (byte) (int) ((key >> 8) & 0xff);  
	        longByte[7] = (byte) (int) (key & 0xff); 
	        outputStream.write(longByte);
			
			//读取结果长度
			new DataInputStream(inputStream).readFully(intByte, 0, 4);
			// The reply is a 4-byte length followed by exactly that many bytes, with no state
			// word; for 1500 this reads 1024 and then 476.
			int length = ConnectorUtils.getIntFromBytes(intByte);
			//定义字节数组
			byte[] b = new byte[1024];
			byteArrayOutputStream = new ByteArrayOutputStream();
			while(length>1024) {
				new DataInputStream(inputStream).readFully(b, 0, 1024);
				byteArrayOutputStream.write(b, 0, 1024);
				length -= 1024;
			}
			// A negative length makes readFully throw IndexOutOfBoundsException, which the catch
			// turns into null.
			new DataInputStream(inputStream).readFully(b, 0, length);
			byteArrayOutputStream.write(b, 0, length);
			
			byte[] result = byteArrayOutputStream.toByteArray();
			return result;
		}catch (Exception e) {
			// Any failure returns null, so callers cannot tell a missing result from an I/O error.
			logger.error(e);
			return null;
		}finally{
			//关闭连接
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.error("关闭outputStream时发生异常", e);
				}
			}
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭inputStream时发生异常", e);
				}
			}
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					logger.error("关闭socket时发生异常", e);
				}
			}
			if (null != byteArrayOutputStream) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					logger.error("关闭byteArrayOutputStream时发生异常", e);
				}
			}
		}
	}
}
