package com.fy.javanode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.http.HttpClientUtils;
import com.fy.javanode.runtool.IToolService;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.toolshop.constant.ToolVersionConstants.OperationPlatform;
import com.fy.tre.entity.ToolVersionInfo;
import com.fy.tre.exception.CoreException;
import com.fy.tre.exception.JavaNodeException;
import com.fy.wetoband.example.ExampleTool;
import com.fy.wetoband.tool.AbstractTool;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 工具运行时可用的上下文：缓存、页面跳转、配置、版本选择、核心请求
 */
public class ToolContextTest extends NodeTestSupport {

    private static AbstractTool newTool() throws Exception {
        return newTool(ExampleTool.class);
    }

    @Test
    public void cache() throws Exception {
        AbstractTool tool = newTool();
        tool.put("bytes", "abcdef".getBytes());
        tool.put("text", "文本");
        tool.put("json", new JSONObject().fluentPut("a", 1));
        assertArrayEquals("abcdef".getBytes(), tool.get("bytes"));
        assertEquals("文本", newTool().getString("text"));
        assertEquals(1, tool.getJSONObject("json").getIntValue("a"));
        assertArrayEquals("bcd".getBytes(), tool.getByKeyAndDataOffset("bytes", 1, 3));
    }

    @Test
    public void pages() throws Exception {
        String page = call("GET", "/runTool4ward?forwardPage=main.jsp&tp=" + tp(5, "u"));
        assertTrue(page, page.startsWith("200 /WEB-INF/pages/main.jsp") && page.contains(" toolID=5"));
        String refused = call("GET", "/runTool4ward?forwardPage=../web.xml&tp=" + tp(5, "u"));
        assertTrue(refused, refused.startsWith("500 ") && refused.contains("[TOOL_FORWARD_PAGE_PARAM_ERROR]"));

        MockHttpServletRequest request = new MockHttpServletRequest();
        MockHttpServletResponse response = new MockHttpServletResponse();
        newTool().forward(request, response, "tool/page.jsp");
        assertEquals("/WEB-INF/pages/tool/page.jsp", response.getForwardedUrl());
        assertEquals(5L, request.getAttribute("toolId"));
        assertEquals(3L, request.getAttribute("bandId"));
    }

    @Test
    public void configuration() throws Exception {
        AbstractTool tool = newTool();
        assertEquals("{\"greeting\":\"你好\"}", tool.getToolConfig());
        assertEquals("1", tool.getGlobalServerConfig("SYSTEMTOOLBANDID"));
        try {
            tool.getGlobalServerConfig("NO_SUCH_KEY");
            fail();
        } catch (JavaNodeException expected) {
        }
    }

    @Test
    public void versionChoice() {
        IToolService toolService = (IToolService) SpringContextUtil.getBean("toolService");
        assertEquals(OperationPlatform.MOBILE, toolService.getOperationPlatformFromClientType(201));
        assertEquals(OperationPlatform.PC, toolService.getOperationPlatformFromClientType(101));
        ToolVersionInfo pc = version(1, OperationPlatform.PC);
        ToolVersionInfo common = version(2, OperationPlatform.COMMON);
        ToolVersionInfo meanless = version(3, OperationPlatform.MEANLESS);
        assertEquals(pc, toolService.getVersionByOperationPlatform(OperationPlatform.PC, Arrays.asList(meanless, common, pc)));
        assertEquals(common, toolService.getVersionByOperationPlatform(OperationPlatform.MOBILE, Arrays.asList(meanless, common, pc)));
        assertEquals(meanless, toolService.getVersionByOperationPlatform(OperationPlatform.MOBILE, Arrays.asList(meanless, pc)));
        try {
            toolService.getVersionByOperationPlatform(OperationPlatform.MOBILE, Collections.singletonList(pc));
            fail();
        } catch (JavaNodeException expected) {
        }
    }

    private static ToolVersionInfo version(long id, OperationPlatform platform) {
        return new ToolVersionInfo(new JSONObject().fluentPut("toolVersionID", id)
                .fluentPut("operationPlatform", platform.value()));
    }

    @Test
    public void coreRequests() throws Exception {
        HttpServer core = HttpServer.create(new InetSocketAddress("127.0.0.1", 18083), 0);
        core.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = path.endsWith("/404") ? 404 : path.endsWith("/500") ? 500 : path.endsWith("/403") ? 403 : 200;
            byte[] body = (status == 403 ? "{\"error\":{\"name\":\"Denied\",\"message\":\"no\"}}"
                    : "{\"uri\":\"" + exchange.getRequestURI() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        core.start();
        try {
            assertEquals("/bands/7/users?format=json&gid=1", HttpClientUtils.doCoreGet4Json("/bands/{?}/users", "7")
                    .getString("uri"));
            assertEquals("/users?id=7&format=json&gid=1", HttpClientUtils.doCoreGet4Json("/users?id={?}", "7")
                    .getString("uri"));
            HashMap<String, Object> params = new HashMap<>();
            params.put("q", "a b");
            assertEquals("/items?x=1&format=json&gid=1&q=a+b", HttpClientUtils.doCoreGet4Json("items?x=1", params)
                    .getString("uri"));
            for (String path : new String[]{"/404", "/500", "/403"}) {
                try {
                    HttpClientUtils.doCoreGet4Json(path);
                    fail(path);
                } catch (CoreException e) {
                    assertTrue(e.getMessage(), !path.equals("/403") || e.getMessage().contains("403错误-Denied-no"));
                }
            }
        } finally {
            core.stop(0);
        }
    }
}
