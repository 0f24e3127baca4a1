package com.fy.javanode;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fy.javanode.connector.ConnectorUtils;
import com.fy.javanode.connector.RunableServerSocket;
import com.fy.javanode.utils.SelectorUtils;
import com.fy.tre.bean.SwapValue;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.ParamException;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.utils.RequestUtil;
import com.fy.wetoband.utils.UrlUtils;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * 请求参数、URL与交换值字节的处理规则
 */
public class WebUtilTest {

    @Test
    public void requestParameters() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("empty", "");
        request.addParameter("n", "42");
        request.addParameter("bad", "4x");
        request.addParameter("returnType", "VALUE");
        assertNull(RequestUtil.getStringParameter(request, "empty"));
        assertEquals("d", RequestUtil.getStringParameter(request, "empty", "d"));
        assertEquals(Long.valueOf(42), RequestUtil.getLongParameter(request, "n"));
        assertEquals(Long.valueOf(1), RequestUtil.getLongParameter(request, "missing", 1L));
        assertEquals(Integer.valueOf(42), RequestUtil.getIntegerParameter(request, "n"));
        assertEquals(SystemConstants.ReturnType.VALUE, RequestUtil.getEnumParameter(request, "returnType",
                SystemConstants.ReturnType.class, SystemConstants.ReturnType.PAGE));
        assertEquals(SystemConstants.ReturnType.PAGE, RequestUtil.getEnumParameter(request, "missing",
                SystemConstants.ReturnType.class, SystemConstants.ReturnType.PAGE));
        try {
            RequestUtil.getStringParameter(request, "empty", ErrorCode.TOOL_RUN_PARAM_ERROR, "工具运行参数错误");
            fail();
        } catch (ParamException e) {
            assertEquals(ErrorCode.TOOL_RUN_PARAM_ERROR, e.getErrorCode());
            assertEquals("[TOOL_RUN_PARAM_ERROR] 工具运行参数错误", e.getMessage());
        }
        for (String name : new String[]{"bad", "returnType"}) {
            try {
                RequestUtil.getIntegerParameter(request, name);
                fail(name);
            } catch (ParamException expected) {
            }
        }
        try {
            RequestUtil.getEnumParameter(request, "n", SystemConstants.ReturnType.class, SystemConstants.ReturnType.PAGE);
            fail();
        } catch (ParamException expected) {
        }
    }

    @Test
    public void urlReplaceAndEncode() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("gid", 3);
        params.put("param", "{\"名\":\"a b+c\"}");
        params.put("token", null);
        String url = UrlUtils.replace("http://127.0.0.1/run?gid={gid}&param={param}&token={token}&", params);
        assertEquals("http://127.0.0.1/run?gid=3&param={\"名\":\"a b+c\"}&token=&", url);
        String encoded = UrlUtils.toURIAndEncode(url).toString();
        assertEquals("http://127.0.0.1/run?gid=3&param=%7B%22%E5%90%8D%22%3A%22a+b%2Bc%22%7D&token=", encoded);
        assertEquals("{\"名\":\"a b+c\"}", URLDecoder.decode(encoded.split("param=")[1].split("&")[0], "UTF-8"));
    }

    @Test
    public void connectorBytesMatchServerSocket() throws Exception {
        byte[] bytes = new byte[4];
        ConnectorUtils.setIntToBytes(bytes, -2);
        assertEquals(-2, ConnectorUtils.getIntFromBytes(bytes));
        try (ServerSocket server = new ServerSocket(0);
             Socket client = new Socket("127.0.0.1", server.getLocalPort())) {
            new RunableServerSocket(server.accept()).start();
            ConnectorUtils.setIntToBytes(bytes, 99);
            client.getOutputStream().write(bytes);
            new DataInputStream(client.getInputStream()).readFully(bytes);
            assertEquals(SwapValue.SwapValueState.ORDER_ERROR.getValue(), ConnectorUtils.getIntFromBytes(bytes));
        }

        // 键分两次到达
        SystemConstants.RETURN_VALUE_MAP.put("4242", new LinkedBlockingQueue<>(Collections.singleton("值".getBytes(UTF_8))));
        try (ServerSocket server = new ServerSocket(0);
             Socket client = new Socket("127.0.0.1", server.getLocalPort())) {
            client.setSoTimeout(5000);
            new RunableServerSocket(server.accept()).start();
            byte[] request = ByteBuffer.allocate(12).putInt(6).putLong(4242).array();
            OutputStream out = client.getOutputStream();
            out.write(request, 0, 8);
            out.flush();
            Thread.sleep(200);
            out.write(request, 8, 4);
            DataInputStream in = new DataInputStream(client.getInputStream());
            in.readFully(bytes);
            byte[] value = new byte[ConnectorUtils.getIntFromBytes(bytes)];
            in.readFully(value);
            assertEquals("值", new String(value, UTF_8));
        }
    }

    @Test
    public void objectIdKeepsSessionId() throws Exception {
        MockHttpSession session = new MockHttpSession(null, "0123456789ABCDEF0123456789ABCDEF");
        assertEquals(session.getId(), SelectorUtils.getSessionID(SelectorUtils.getObjectID(session, 5L, 2L)));
    }
}
