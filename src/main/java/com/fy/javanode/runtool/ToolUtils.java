/*
 * Spring bean that builds this node's URLs from JAVA_NODE_URL, the group ID and the tp text,
 * appending optional URL-encoded query parameters, and reads global settings from
 * config.properties.
 */
package com.fy.javanode.runtool;

import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.system.SystemConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.springframework.stereotype.Component;

/**
 * 工具工具类：生成本节点的各个访问地址
 */
@Component("toolUtils")
public class ToolUtils {

    public String getActionUrl(Long bandID, String tp, String param) {
        return builUrl("/actRunTool", bandID, tp) + builQuery("param", param);
    }

    public String getForwardUrl(Long bandID, String tp, String param) {
        return builUrl("/runTool4ward", bandID, tp) + builQuery("param", param);
    }

    public String getRunToolUrl(Long bandID, String tp, String accessToken, Integer clientType) {
        // A null clientType is left out of the URL, just like a null or empty accessToken.
        return builUrl("/runTool", bandID, tp) + builQuery("accessToken", accessToken)
                + builQuery("clientType", clientType == null ? null : clientType.toString());
    }

    public String getResourceUrl() {
        return SystemConstants.JAVA_NODE_URL + "/resource/";
    }

    /**
     * 读取config.properties中的全局配置
     */
    public String getGlobalServerConfig(String serverConfigKey) throws JavaNodeException {
        String value = SystemConstants.CONFIG.getProperty(serverConfigKey);
        // Only a missing key throws; a key present with an empty value is returned as the empty
        // string.
        if (value == null) {
            throw new JavaNodeException("全局配置不存在：" + serverConfigKey, ErrorCode.TOOL_RUN_PARAM_ERROR);
        }
        return value;
    }

    private String builUrl(String path, Long bandID, String tp) {
        // gid and tp are inserted as given, and a null bandID appears as gid=null; for example
        // /runTool with 5 and abc gives JAVA_NODE_URL/runTool?gid=5&tp=abc.
        return SystemConstants.JAVA_NODE_URL + path + "?gid=" + bandID + "&tp=" + tp;
    }

    private String builQuery(String name, String value) {
        // Empty or null values add nothing, so the optional parameter simply disappears from the
        // URL.
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
