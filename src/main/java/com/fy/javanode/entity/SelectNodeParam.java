/*
 * Carries tool-selection parameters in the string form "<encrypted header>/<param>". The header is
 * seven '/'-joined fields (tool ID, version ID, running band ID, platform, user account, access
 * token, client type), encrypted with Blowfish. The string constructor decrypts and parses this
 * form, and toString rebuilds it, writing absent fields as the text "null", which the constructor
 * maps back to null. decodeParam URL-decodes the trailing param and must be called explicitly.
 */
package com.fy.javanode.entity;

import java.net.URLDecoder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.edu.scut.lab24.tools.Blowfish;

/**
 * @Description 选工具节点的参数结构
 */
public class SelectNodeParam {
    private static Logger logger = LogManager.getLogger(SelectNodeParam.class);
    /**
     * Separates the header fields and also the header from param, so header fields must not
     * contain '/'.
     */
    private static String spliter = "/";
    private Long toolID;
    private Long toolVersionID;
    private Long runningBandID;
    private Integer operationPlatform;
    private String userAccount;
    /**
     * Everything after the first '/' of the encoded string; it may itself contain '/'.
     */
    private String param;
    private String accessToken;
    private Integer clientType;

    public Long getToolID() {
        return toolID;
    }

    public void setToolID(Long toolID) {
        this.toolID = toolID;
    }

    public Long getToolVersionID() {
        return toolVersionID;
    }

    public void setToolVersionID(Long toolVersionID) {
        this.toolVersionID = toolVersionID;
    }

    public Long getRunningBandID() {
        return runningBandID;
    }

    public void setRunningBandID(Long runningBandID) {
        this.runningBandID = runningBandID;
    }

    public Integer getOperationPlatform() {
        return operationPlatform;
    }

    public void setOperationPlatform(Integer operationPlatform) {
        this.operationPlatform = operationPlatform;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getClientType() {
        return clientType;
    }

    public void setClientType(Integer clientType) {
        this.clientType = clientType;
    }

    public SelectNodeParam() {

    }

    public SelectNodeParam(String s) {
        // Splits at the first '/': "X/a/b" gives header "X" and param "a/b". s must contain '/',
        // otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
        String tp = s.substring(0, s.indexOf("/"));
        String param = s.substring(s.indexOf("/") + 1);
        this.param = param;

        s = decryptTP(tp);
        logger.info("解码的工具运行参数：" + maskAccessToken(s));
        // split drops trailing empty strings, and the decrypted header needs at least seven
        // segments, e.g. "1/2/null/3/u/t/0".
        String[] arr = s.split(spliter);
        // The literal "null" matches what toString writes for a null field, so null survives a
        // round trip.
        if (!arr[0].equals("null")) toolID = Long.valueOf(arr[0]);
        if (!arr[1].equals("null")) toolVersionID = Long.valueOf(arr[1]);
        if (!arr[2].equals("null")) runningBandID = Long.valueOf(arr[2]);
        if (!arr[3].equals("null")) operationPlatform = Integer.valueOf(arr[3]);
        if (!arr[4].equals("null")) userAccount = arr[4];
        if (!arr[5].equals("null")) accessToken = arr[5];
        if (!arr[6].equals("null")) clientType = Integer.valueOf(arr[6]);
    }

    // 日志中隐藏访问令牌（第6段）
    private static String maskAccessToken(String tp) {
        // Limit -1 keeps trailing empty segments, so the join reproduces the layout. Only index 5,
        // the access token, is replaced, and shorter input is logged unchanged.
        String[] parts = tp.split(spliter, -1);
        if (parts.length > 5) {
            parts[5] = "***";
        }
        return String.join(spliter, parts);
    }

    @Override
    public String toString() {
        // StringBuffer appends a null field as "null", which the string constructor reads back as
        // null.
        StringBuffer sb = new StringBuffer();
        sb.append(toolID);
        sb.append(spliter);
        sb.append(toolVersionID);
        sb.append(spliter);
        sb.append(runningBandID);
        sb.append(spliter);
        sb.append(operationPlatform);
        sb.append(spliter);
        sb.append(userAccount);
        sb.append(spliter);
        sb.append(accessToken);
        sb.append(spliter);
        sb.append(clientType);
        // Only the seven-field header is encrypted; param is appended in plain form after the
        // separator.
        StringBuffer tp = new StringBuffer(encryptTP(sb.toString()));
        tp.append(spliter);
        tp.append(param);
        return tp.toString();
    }

    public void decodeParam() {
        try {
            // On success param is replaced in place. On failure, such as a malformed % sequence,
            // the original value is kept and only a warning is logged.
            param = URLDecoder.decode(param, "UTF-8");
        } catch (Exception e) {
            logger.warn("解码工具运行参数失败，使用原参数");
        }
    }

    /**
     * A new Blowfish instance is built on each call; encryptTP and decryptTP must use the same key
     * for the constructor to read back what toString writes.
     */
    private String encryptTP(String tp) {
        Blowfish bf = new Blowfish("BLOWFISH_KEY_PLACEHOLDER");
        return bf.encryptString(tp);
    }

    private String decryptTP(String tp) {
        Blowfish bf = new Blowfish("BLOWFISH_KEY_PLACEHOLDER");
        return bf.decryptString(tp);
    }
}
