/*
 * Sample tool built on Tool: act writes a text reply containing the run parameter, the hello
 * action returns a JSON summary of request and run context, and deamon stores its parameter with
 * put and logs it.
 */
package com.fy.wetoband.example;

import com.alibaba.fastjson.JSONObject;
import com.fy.wetoband.tool.Tool;
import com.fy.wetoband.utils.RequestUtil;
import com.fy.wetoband.utils.ResponseUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 示例工具：工具开发者用自己的入口类（及config.xml）替换它
 */
public class ExampleTool extends Tool {

    private static Logger logger = LoggerFactory.getLogger(ExampleTool.class);

    @Override
    public void act(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ResponseUtil.write(response, "示例工具收到参数：" + getRunToolParam());
    }

    /**
     * action=hello 或 action=hi
     */
    @Action(aliases = "hi")
    public JSONObject hello(HttpServletRequest request, HttpServletResponse response) {
        JSONObject json = new JSONObject();
        json.put("name", RequestUtil.getStringParameter(request, "name"));
        json.put("param", getRunToolParam());
        json.put("toolID", getToolID());
        json.put("userName", getUserName());
        json.put("bandID", getBandID());
        return json;
    }

    @Override
    public void deamon(String param) {
        // The parameter is stored under the key deamon before logging.
        put("deamon", param);
        logger.info("示例工具守护运行，参数：{}", param);
    }
}
