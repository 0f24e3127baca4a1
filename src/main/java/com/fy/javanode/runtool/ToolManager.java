/*
 * Creates tool instances for a run. getTool and getOldTool both read config.xml from the web
 * application's WEB-INF/classes directory on every call, take the class name in its EntryClass
 * element and instantiate that class reflectively. getTool treats the class as an AbstractTool and
 * registers it in ThreadVariable.Tool. It then writes run values from the RunToolParam and from
 * ToolUtils-built URLs, by name, into fields declared on AbstractTool. Finally it fills fields
 * annotated with HttpApiAutowired with proxies from Declarative. getOldTool treats the class as a
 * legacy Tool and sets its values through public fields and setters instead.
 */
package com.fy.javanode.runtool;

import com.fy.javanode.declarative.Declarative;
import com.fy.javanode.declarative.annotation.HttpApiAutowired;
import com.fy.javanode.utils.ThreadVariable;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.FormatErrorException;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.TreException;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.tool.AbstractTool;
import com.fy.wetoband.tool.manager.Tool;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 工具管理器：用于生成工具实例
 *
 */
@Component
public class ToolManager {

    /**
     * 声明式依赖注入
     */
    @Autowired
    private Declarative declarative;

    /**
     * 工具工具类
     */
    @Resource
    private ToolUtils toolUtils;

    /**
     * 根据runToolParam来获取实例对象
     *
     * @param rtp runToolParam数据封装类
     * @return 工具实例对象
     * @throws TreException 工具异常
     */
    public AbstractTool getTool(RunToolParam rtp) throws TreException {
        AbstractTool tool = null;
        try {
            Document document = new SAXReader().read(SystemConstants.TOMCAT_PATH +
                    File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "config.xml");
            // If EntryClass is absent, elementText yields null, and the NullPointerException from
            // trim is not among the caught types, so it escapes without wrapping.
            String entryClassName = document.getRootElement().elementText("EntryClass").trim();
            Class<?> c = Class.forName(entryClassName);
            // The entry class needs an accessible no-argument constructor; a class that is not an
            // AbstractTool fails this cast with a ClassCastException that is not caught here.
            tool = (AbstractTool) c.newInstance();
            // Registration happens before any field is set, so it has already taken place if a
            // later step throws.
            ThreadVariable.Tool.put(tool);
        } catch (DocumentException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new JavaNodeException("生成工具实例失败", e, ErrorCode.SLAVE_INSTANTIATE_TOOL_FAIL);
        }
        Long bandID = rtp.getRunningBandID();
        // tp, the parameter's string form, is embedded in the forward, action and run-tool URLs
        // below.
        String tp = rtp.toString();
        // Each key must be the exact name of a field declared on AbstractTool, since
        // setValueToField looks names up there; gid and bandID both receive the running band ID,
        // and the facilityBandID field receives the facility band view ID.
        Map<String, Object> fields = new HashMap<>();
        fields.put("accessToken", rtp.getAccessToken());
        fields.put("userAccount", rtp.getUserAccount());
        fields.put("toolID", rtp.getToolID());
        fields.put("toolVersionID", rtp.getToolVersionID());
        fields.put("runToolParam", rtp.getParam());
        // For a TOMCAT_PATH of /opt/tomcat, on a system using / as the separator, this gives
        // /opt/tomcat/resource/ with a trailing separator.
        fields.put("resourcePath", new StringBuilder(String.valueOf(SystemConstants.TOMCAT_PATH))
                .append(File.separator).append("resource").append(File.separator).toString());
        fields.put("clientType", rtp.getClientType());
        fields.put("gid", bandID);
        fields.put("bandID", bandID);
        fields.put("userID", rtp.getUserID());
        fields.put("objectID", rtp.getObjectID());
        fields.put("openInterfaceUrl", SystemConstants.WTBCORE_URL);
        fields.put("dbName", rtp.getDBName());
        fields.put("resourceUrl", toolUtils.getResourceUrl());
        fields.put("forwardUrl", toolUtils.getForwardUrl(bandID, tp, rtp.getParam()));
        fields.put("runType", rtp.getRunType());
        fields.put("facilityBandID", rtp.getFacilityBandViewID());
        fields.put("actionUrl", toolUtils.getActionUrl(bandID, tp, rtp.getParam()));
        fields.put("runToolUrl", toolUtils.getRunToolUrl(bandID, tp, rtp.getAccessToken(), rtp.getClientType()));
        fields.put("userName", rtp.getUserName());
        fields.put("bandObjID", rtp.getBandObjID());
        fields.put("bandName", rtp.getBandName());
        fields.put("organizationID", rtp.getOrganizationID());
        try {
            // A key with no matching field aborts the whole call with JavaNodeException, and
            // fields assigned before it keep their values.
            setValueToField(tool, fields);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            throw new JavaNodeException("反射赋值失败", e, ErrorCode.SLAVE_INSTANTIATE_TOOL_FAIL);
        }
        // Injection runs after the plain fields are filled, so the tool handed to getProxyInstance
        // already carries those values.
        httpApiDependenceInject(tool);
        return tool;
    }

    /**
     * 获取旧版wtb代码的实例对象
     *
     * @param rtp 封装类
     * @return 具体的旧版tool实例对象
     * @throws TreException 错误
     */
    Tool getOldTool(RunToolParam rtp) throws TreException {
        Tool tool = null;
        try {
            Document document = new SAXReader().read(SystemConstants.TOMCAT_PATH +
                    File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "config.xml");
            String entryClassName = document.getRootElement().elementText("EntryClass").trim();
            Class<?> c = Class.forName(entryClassName);
            tool = (Tool) c.newInstance();
        } catch (DocumentException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // The lookup is the same as in getTool, but the JavaNodeException built on failure
            // does not carry the underlying exception.
            throw new JavaNodeException("生成工具实例失败", ErrorCode.SLAVE_INSTANTIATE_TOOL_FAIL);
        }
        Long bandID = rtp.getRunningBandID();
        String tp = rtp.toString();
        String accessToken = rtp.getAccessToken();
        Integer clientType = rtp.getClientType();
        // The legacy tool gets the action URL as fyToolUrl and the run-tool URL as fyCallToolUrl;
        // unlike getTool, there is no forward URL, no ThreadVariable registration and no HTTP API
        // injection, and the tool name is set to an empty string.
        tool.fyToolUrl = toolUtils.getActionUrl(bandID, tp, rtp.getParam());
        tool.resourceUrl = toolUtils.getResourceUrl();
        tool.fyCallToolUrl = toolUtils.getRunToolUrl(bandID, tp, accessToken, clientType);
        tool.accessToken = accessToken;
        tool.setDbName(rtp.getDBName());
        tool.setbViewId(bandID);
        tool.setToolId(rtp.getToolID());
        tool.setToolVersionId(rtp.getToolVersionID());
        tool.setToolName("");
        tool.setWtbOpenInterfaceUrl(SystemConstants.WTBCORE_URL);
        tool.setRunToolParam(rtp.getParam());
        tool.setClientType(rtp.getClientType());
        tool.setGid(bandID);
        tool.setFacilityBandID(rtp.getFacilityBandViewID());
        tool.setUserID(rtp.getUserID());
        tool.setUserAccount(rtp.getUserAccount());
        tool.setUserName(rtp.getUserName());
        tool.setObjectID(rtp.getObjectID());
        return tool;
    }

    /**
     * HTTP API依赖注入方法
     *
     * @param tool 工具实例对象
     * @throws JavaNodeException    java节点异常
     * @throws FormatErrorException 格式错误
     */
    private void httpApiDependenceInject(AbstractTool tool)
            throws JavaNodeException, FormatErrorException {
        // getDeclaredFields covers only the concrete class, so annotated fields inherited from
        // superclasses are not injected.
        Field[] fields = tool.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (isHttpApiField(field)) {
                inject(tool, field);
            }
        }
    }

    /**
     * 判断是不是HTTP API类型的属性
     *
     * @param field 属性
     * @return 如果注解为HttpApiAutowired则返回true
     */
    private boolean isHttpApiField(Field field) {
        if (field.getAnnotation(HttpApiAutowired.class) != null) {
            return true;
        }
        return false;
    }

    /**
     * 注入具体的某个属性
     *
     * @param tool  工具声明类
     * @param field 字段
     * @throws JavaNodeException    java节点异常
     * @throws FormatErrorException 格式错误
     */
    private void inject(AbstractTool tool, Field field) throws JavaNodeException, FormatErrorException {
        field.setAccessible(true);
        try {
            // The proxy is requested for the field's declared type, with the tool passed along,
            // and it replaces whatever the field held before.
            field.set(tool, declarative.getProxyInstance(field.getType(), tool));
        } catch (IllegalArgumentException | IllegalAccessException e) {
            throw new JavaNodeException("声明式依赖注入出错", e, ErrorCode.SLAVE_INSTANTIATE_TOOL_FAIL);
        }

    }

    /**
     * 工具赋值反射
     *
     * @param tool   工具实例
     * @param fields 要赋值的属性，属性名+属性值
     * @throws NoSuchFieldException     属性不存在
     * @throws SecurityException        越权异常
     * @throws IllegalArgumentException 非法参数异常
     * @throws IllegalAccessException   赋值存取异常
     */
    private void setValueToField(AbstractTool tool, Map<String, Object> fields) throws NoSuchFieldException,
            SecurityException, IllegalArgumentException, IllegalAccessException {
        //先找到AbstractTool类
        Class<?> clazz = tool.getClass().getSuperclass();
        // The walk starts at the direct superclass and climbs until it finds a class whose name
        // equals AbstractTool's; because the match is by name, a same-named class from another
        // class loader also stops the walk.
        while (!clazz.getName().equals(AbstractTool.class.getName())) {
            clazz = clazz.getSuperclass();
        }
        Set<String> fieldNames = fields.keySet();
        for (String name : fieldNames) {
            // getDeclaredField searches only AbstractTool itself, and HashMap key order is
            // unspecified, so which fields are already set when an unknown name throws is not
            // fixed.
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            field.set(tool, fields.get(name));
        }
    }
}
