/*
 * Calls the node's tool entry points over HTTP with ExampleTool configured. These are
 * /getCallToolKey, /runTool with an action or with the tool's act, /actRunTool, and /gotoRunTool
 * rendering main.jsp through NodeTestSupport's echo servlet; /runTool without tp fails with 500.
 * actionsStayWithTheirTool checks that building OtherTool, whose @Action is also named hello, does
 * not change what the ExampleTool instance answers.
 */
package com.fy.javanode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.example.ExampleTool;
import com.fy.wetoband.tool.AbstractTool;
import com.fy.wetoband.tool.Tool;

import java.net.Socket;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 运行工具的各个入口
 */
public class RunToolTest extends NodeTestSupport {

    @Test
    public void callToolKey() throws Exception {
        assertEquals("200 {\"key\":1}", call("GET", "/getCallToolKey"));
    }

    @Test
    public void runToolAction() throws Exception {
        String answer = call("GET", "/runTool?returnType=VALUE&action=hi&name=n&tp=" + tp(5, "u"));
        // Drops the "200 " prefix added by call.
        JSONObject json = JSONObject.parseObject(answer.substring(4));
        assertEquals("n", json.getString("name"));
        assertEquals("p", json.getString("param"));
        // Tool 5, user "u" and band 3 come from tp(5, "u"), and name comes from the query.
        assertEquals(5, json.getIntValue("toolID"));
        assertEquals("u", json.getString("userName"));
        assertEquals(3, json.getIntValue("bandID"));
    }

    public static class OtherTool extends Tool {
        @Action
        public String hello(HttpServletRequest request, HttpServletResponse response) {
            return "other";
        }

        @Override
        public void act(HttpServletRequest request, HttpServletResponse response) {
        }
    }

    @Test
    public void actionsStayWithTheirTool() throws Exception {
        // Both instances come from the same ToolManager, one after the other, so action lookup
        // must stay per class.
        AbstractTool example = newTool(ExampleTool.class);
        newTool(OtherTool.class);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("action", "hello");
        MockHttpServletResponse response = new MockHttpServletResponse();
        example.innerAct(request, response);
        assertEquals(5, JSONObject.parseObject(response.getContentAsString()).getIntValue("toolID"));
    }

    @Test
    public void runToolAct() throws Exception {
        // A param in the query replaces the "p" carried in tp.
        assertEquals("200 示例工具收到参数：q", call("GET", "/runTool?returnType=VALUE&param=q&tp=" + tp(5, "u")));
        assertEquals("200 示例工具收到参数：p", call("GET", "/actRunTool?tp=" + tp(5, "u")));
    }

    @Test
    public void gotoRunToolShowsPage() throws Exception {
        String page = call("GET", "/gotoRunTool?toolID=6&userName=x&param=hi");
        assertTrue(page, page.startsWith("200 /WEB-INF/pages/main.jsp"));
        assertTrue(page, page.contains(" toolID=6") && page.contains(" userName=x") && page.contains(" toolParam=hi"));
        // actionUrl starts with the node URL followed by /actRunTool?gid=1&tp=.
        assertTrue(page, page.contains(" actionUrl=" + NODE + "/actRunTool?gid=1&tp="));
    }

    @Test
    public void runToolWithoutTp() throws Exception {
        String answer = call("GET", "/runTool?returnType=VALUE");
        assertTrue(answer, answer.startsWith("500 ") && answer.contains("ParamException: [TOOL_RUN_PARAM_ERROR]"));
    }

    @Test
    public void swapValuePortAccepts() throws Exception {
        // Only checks that something listens on the swap-value port.
        new Socket("127.0.0.1", SystemConstants.GET_SWAP_VALUE_PORT).close();
    }
}
