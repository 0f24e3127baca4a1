/*
 * Exercises the older SDK base class manager.Tool through a minimal OldTool subclass. It covers
 * swap values and return values, both against the node's swap-value port and against a scripted
 * socket peer, and tool-to-tool calls made through the stub servers. OldTool answers toolMain with
 * "old:" plus the param, and act with "old act " plus its run param. oldSdkRun switches config.xml
 * to OldTool with SDK version 2.0 and restores ExampleTool in finally. swapValueArrivingInPieces
 * redirects SystemConstants.GET_SWAP_VALUE_PORT to a local ServerSocket and restores it
 * afterwards.
 */
package com.fy.javanode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.entity.SelectNodeParam;
import com.fy.tre.bean.SwapValue;
import com.fy.tre.bean.SwapValue.SwapValueState;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.tool.manager.Tool;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * 旧版SDK（manager.Tool）的交换值与工具调用
 */
public class OldSdkTest extends NodeTestSupport {

    public static class OldTool extends Tool {
        @Override
        public void act(HttpServletRequest request, HttpServletResponse response) {
            try {
                response.getWriter().write("old act " + getRunToolParam());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Object toolMain(HttpServletRequest request, HttpServletResponse response) {
            return null;
        }

        @Override
        public Object toolMain(RunToolParam param) {
            String result = "old:" + param.getParam();
            // returnValueType 1 selects raw bytes. oldSdkRun expects those bytes as the plain
            // /runTool body, and text wrapped in a result/value JSON.
            return param.getReturnValueType() == 1 ? result.getBytes() : result;
        }
    }

    /**
     * The timeout bounds the socket waits if the swap-value port does not answer.
     */
    @Test(timeout = 10000)
    public void swapValueOverSocket() {
        Tool tool = new OldTool();
        // Uses the platform default charset, and is compared only with bytes built the same way.
        byte[] value = "交换值".getBytes();
        assertEquals(SwapValueState.NORMAL, tool.putSwapValue(value, "参数"));
        SwapValue read = tool.readSwapValue("x");
        assertEquals(SwapValueState.NORMAL, read.swapValueState);
        assertArrayEquals(value, read.value);
        assertEquals("参数", read.swapValueParam);
        assertEquals("参数", tool.readSwapValueParam("x"));
        // The IfEmpty variant refuses to overwrite, so the slot still holds the first value.
        // readSwapValueAndClear then returns that value and leaves the slot EMPTY.
        assertEquals(SwapValueState.NOT_EMPTY, tool.putSwapValueIfEmpty(new byte[1], null));
        assertArrayEquals(value, tool.readSwapValueAndClear("x").value);
        SwapValue empty = tool.readSwapValue("x");
        assertEquals(SwapValueState.EMPTY, empty.swapValueState);
        assertNull(empty.value);
        // One byte over 1 MiB, 1,048,577 bytes, is rejected as TOOLARGE.
        assertEquals(SwapValueState.TOOLARGE, tool.putSwapValueIfEmpty(new byte[1024 * 1024 + 1], null));

        // The return value is stored under object ID "77" and read back with the number 77.
        tool.setObjectID("77");
        tool.setReturnValue(value);
        assertArrayEquals(value, tool.getReturnValue(77));
    }

    @Test(timeout = 10000)
    public void swapValueArrivingInPieces() throws Exception {
        // Saved so the finally block can restore the real port for other tests.
        int port = SystemConstants.GET_SWAP_VALUE_PORT;
        try (ServerSocket peer = new ServerSocket(0)) {
            SystemConstants.GET_SWAP_VALUE_PORT = peer.getLocalPort();
            new Thread(() -> {
                // Replies to two connections in order. The first reply is int 1, int 3 and "ab",
                // then "cv" after a pause; the test expects param "abc" and value "v", so 3 counts
                // param bytes split across both writes. The second reply is int 4 and "ab", then
                // "cd", which is read as return value "abcd".
                answerInPieces(peer, 4, ByteBuffer.allocate(10).putInt(1).putInt(3).put("ab".getBytes()).array(), "cv");
                answerInPieces(peer, 12, ByteBuffer.allocate(6).putInt(4).put("ab".getBytes()).array(), "cd");
            }).start();
            Tool tool = new OldTool();
            SwapValue read = tool.readSwapValue("x");
            assertEquals("abc", read.swapValueParam);
            assertEquals("v", new String(read.value));
            assertEquals("abcd", new String(tool.getReturnValue(1)));
        } finally {
            SystemConstants.GET_SWAP_VALUE_PORT = port;
        }
    }

    /**
     * 读完请求后分两次写回应答，中间停顿
     */
    private static void answerInPieces(ServerSocket peer, int requestLength, byte[] first, String rest) {
        // Reads the whole request before replying. The 200 ms pause between writes makes the
        // client receive one message over more than one read.
        try (Socket socket = peer.accept()) {
            new DataInputStream(socket.getInputStream()).readFully(new byte[requestLength]);
            socket.getOutputStream().write(first);
            socket.getOutputStream().flush();
            Thread.sleep(200);
            socket.getOutputStream().write(rest.getBytes());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void runToolMainOnline() throws Exception {
        // Tool ID 2 is answered through the stub servers. Version 21 and band 20 in the expected
        // snp are not passed in here.
        stubs.StubServers.startAll();
        Tool tool = new OldTool();
        // gid 5 is expected back as the string "5".
        tool.setGid(5);
        Map<Object, Object> answer = tool.runToolMain(2, 0, "p");
        assertEquals(true, answer.get("result"));
        Map<?, ?> value = (Map<?, ?>) answer.get("value");
        assertEquals("5", value.get("gid"));
        SelectNodeParam snp = new SelectNodeParam((String) value.get("snp"));
        assertEquals(Long.valueOf(2), snp.getToolID());
        assertEquals(Long.valueOf(21), snp.getToolVersionID());
        assertEquals(Long.valueOf(20), snp.getRunningBandID());
        assertEquals("p", snp.getParam());
    }

    @Test
    public void oldSdkRun() throws Exception {
        stubs.StubServers.startAll();
        // Old-SDK entry class with version "2.0". finally restores ExampleTool.
        useConfig(OldTool.class.getName(), "2.0");
        try {
            assertEquals("200 {\"result\":true,\"value\":\"old:p\"}", call("GET", "/runTool?tp=" + tp(5, "u")));
            String bytesTp = new RunToolParam.RunToolParamBuilder().tp(tp(5, "u")).returnValueType(1).build().toString();
            assertEquals("200 old:p", call("GET", "/runTool?tp=" + bytesTp));
            assertEquals("200 old act p", call("GET", "/actRunTool?tp=" + tp(5, "u")));
            String pageTp = new RunToolParam.RunToolParamBuilder().tp(tp(5, "u")).hasUI(1).build().toString();
            String page = call("GET", "/runTool?tp=" + pageTp);
            // With hasUI 1 the node forwards to a page. The echo servlet shows fyCallToolKey,
            // built from the node URL and gid 3, matching band 3 in tp.
            assertTrue(page, page.contains(" fyCallToolKey=" + NODE + "/getCallToolKey?gid=3"));

            Tool tool = new OldTool();
            // Tool 1 and alias "example" return OldTool's own "old:" result. Tool 2 returns the
            // UTF-8 JSON seen in runToolMainOnline, whose value.snp carries the param.
            assertEquals("old:x", tool.runToolMain(1, 0, "x").get("value"));
            assertEquals("old:y", tool.runToolMain("example", 0, "y").get("value"));
            assertEquals("old:z", new String(tool.runToolMain4Byte(1, 0, "z")));
            assertEquals("old:w", new String(tool.runToolMain4Byte("example", 0, "w")));
            String online = new String(tool.runToolMain4Byte(2, 0, "v"), "UTF-8");
            assertEquals("v", new SelectNodeParam(JSONObject.parseObject(online).getJSONObject("value")
                    .getString("snp")).getParam());
        } finally {
            useExampleTool();
        }
    }
}
