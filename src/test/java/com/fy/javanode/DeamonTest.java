/*
 * Drives the /deamon endpoint of the node started by NodeTestSupport, which schedules a tool run
 * by a Quartz time expression. The background test watches the shared toolCacheManager bean under
 * the key "deamon" for the tool's param, so it clears that key before scheduling and after
 * deleting. The foreground test points SystemConstants.JAVA_NODE_URL at a local HttpServer to
 * catch the node's POST to /actRunTool, then restores it. A request without toolID is expected to
 * fail with a 500.
 */
package com.fy.javanode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fy.javanode.cache.ToolCacheManager;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * /deamon：Quartz按时间表达式守护运行工具
 */
public class DeamonTest extends NodeTestSupport {

    /**
     * Query suffix for a one-second schedule: the URL-encoded Quartz expression "* * * * * ?",
     * with '+' as space and %3F as '?'.
     */
    private static final String EVERY_SECOND = "&startTime=0&timeExpression=*+*+*+*+*+%3F";

    @Test
    public void backgroundDeamonRunsToolUntilDeleted() throws Exception {
        ToolCacheManager cache = (ToolCacheManager) SpringContextUtil.getBean("toolCacheManager");
        // Clears any value left by an earlier run, so waitForCache only sees what this schedule
        // writes.
        cache.remove("deamon");
        assertEquals("200 {\"message\":\"添加成功\",\"result\":true}",
                call("POST", "/deamon?toolID=1&deamonMode=BACKGROUND&param=first" + EVERY_SECOND));
        assertEquals("first", waitForCache(cache, "first"));
        assertTrue(call("PUT", "/deamon?toolID=1&toolVersionID=2&userID=3&deamonMode=BACKGROUND&param=second"
                + EVERY_SECOND).startsWith("200 "));
        // PUT replaces the schedule, and the cache switching to "second" shows that the new param
        // is used.
        assertEquals("second", waitForCache(cache, "second"));
        assertTrue(call("DELETE", "/deamon").startsWith("200 "));
        // Lets a run already in flight finish before the key is cleared. The 1.5 s wait with no
        // rewrite is longer than the one-second period, which shows the schedule stopped.
        Thread.sleep(300);
        cache.remove("deamon");
        Thread.sleep(1500);
        assertFalse(cache.containKey("deamon"));
    }

    /**
     * Polls up to 40 times at 100 ms, about 4 seconds, until the key holds the expected text.
     * Returns the current value, or null when the key is absent, so a timeout shows up as a
     * mismatch in assertEquals.
     */
    private static String waitForCache(ToolCacheManager cache, String expected) throws InterruptedException {
        for (int i = 0; i < 40 && !(cache.containKey("deamon") && expected.equals(cache.getString("deamon"))); i++) {
            Thread.sleep(100);
        }
        return cache.containKey("deamon") ? cache.getString("deamon") : null;
    }

    @Test
    public void foregroundDeamonPostsToActRunTool() throws Exception {
        // Capacity 10, and offer drops extra requests instead of blocking the server thread.
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(10);
        // Port 0 lets the OS pick a free port, which is read back through getAddress.
        HttpServer node = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        node.createContext("/", exchange -> {
            requests.offer(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        node.start();
        String nodeUrl = SystemConstants.JAVA_NODE_URL;
        // The finally block restores the old URL so other tests still reach the real node.
        SystemConstants.JAVA_NODE_URL = "http://127.0.0.1:" + node.getAddress().getPort();
        try {
            assertTrue(call("POST", "/deamon?toolID=7&deamonMode=NOT_BACKGROUND&param=fore" + EVERY_SECOND)
                    .startsWith("200 "));
            String request = requests.poll(5, TimeUnit.SECONDS);
            assertTrue(request, request != null && request.startsWith("POST /actRunTool?tp="));
            RunToolParam rtp = new RunToolParam.RunToolParamBuilder()
                    .tp(request.substring("POST /actRunTool?tp=".length()).replace("&", "")).build();
            assertEquals(Long.valueOf(7), rtp.getToolID());
            assertEquals("fore", rtp.getParam());
        } finally {
            // Deletes the schedule so it does not keep posting after the server stops.
            call("DELETE", "/deamon");
            SystemConstants.JAVA_NODE_URL = nodeUrl;
            node.stop(0);
        }
    }

    @Test
    public void deamonNeedsToolID() throws Exception {
        String answer = call("POST", "/deamon?deamonMode=BACKGROUND&param=p" + EVERY_SECOND);
        assertTrue(answer, answer.startsWith("500 ") && answer.contains("JavaNodeException: [TOOL_RUN_PARAM_ERROR]"));
    }
}
