/*
 * Wraps a tool shop JSON reply and reads tool fields from it, taking the first row when the reply
 * is a list.
 */
package com.fy.tre.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 工具商店返回的工具信息
 */
public class ToolInfo {

    private JSONObject tool;

    /**
     * @param json   工具商店的应答
     * @param isList 为true时应答为列表{"total":1,"rows":[{...}]}，工具为rows[0]
     */
    public ToolInfo(JSONObject json, boolean isList) {
        this.tool = isList ? json.getJSONArray("rows").getJSONObject(0) : json;
    }

    public Long getToolID() {
        // Missing fields read as null, since these getters use fastjson's boxed accessors.
        return tool.getLong("toolID");
    }

    public Integer getToolType() {
        return tool.getInteger("toolType");
    }

    public Long getDevelopmentBandID() {
        return tool.getLong("developmentBandID");
    }
}
