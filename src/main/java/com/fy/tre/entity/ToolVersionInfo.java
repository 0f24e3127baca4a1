/*
 * Wraps one tool version JSON object from the tool shop and reads its ID and operation platform;
 * missing fields come back null.
 */
package com.fy.tre.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 工具商店返回的工具版本信息
 */
public class ToolVersionInfo {

    private JSONObject version;

    public ToolVersionInfo(JSONObject version) {
        this.version = version;
    }

    public Long getToolVersionID() {
        return version.getLong("toolVersionID");
    }

    public Integer getOperationPlatform() {
        return version.getInteger("operationPlatform");
    }
}
