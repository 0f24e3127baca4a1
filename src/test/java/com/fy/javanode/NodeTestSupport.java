/*
 * Boots the node web application once per JVM in an embedded Jetty on port 18090, from a copy of
 * src/main/webapp under target/test-webapp, and gives subclasses helpers to call it over HTTP.
 * startNode copies the webapp, writes a config.xml naming ExampleTool as entry class, sets
 * SystemConstants.JAVA_NODE_URL and starts the server; once the static server field is set, later
 * calls return at once. useConfig rewrites both config.xml copies, and newTool uses it to build
 * one tool through the ToolManager bean before switching back to ExampleTool.
 */
package com.fy.javanode;

import com.fy.javanode.runtool.ToolManager;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.example.ExampleTool;
import com.fy.wetoband.tool.AbstractTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

/**
 * 在Jetty中以web.xml启动节点（每个JVM一次），页面用回显请求属性的servlet代替JSP
 */
public abstract class NodeTestSupport {

    /**
     * Must match the port given to Server in startNode.
     */
    protected static final String NODE = "http://127.0.0.1:18090";

    protected static File webapp = new File("target/test-webapp");

    private static Server server;

    /**
     * synchronized plus the null check keep test classes run in one JVM from starting a second
     * server on the same port.
     */
    @BeforeClass
    public static synchronized void startNode() throws Exception {
        if (server != null) {
            return;
        }
        // Starts from a fresh copy so config.xml rewrites from an earlier run do not carry over.
        FileUtils.deleteDirectory(webapp);
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        // Puts the config in place before the context starts.
        useExampleTool();
        SystemConstants.JAVA_NODE_URL = NODE;
        WebAppContext context = new WebAppContext(webapp.getPath(), "/");
        // No default descriptor, so the servlet mappings from Jetty's webdefault.xml are not added
        // and the *.jsp mapping below handles pages.
        context.setDefaultsDescriptor(null);
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.setCharacterEncoding("UTF-8");
                resp.getWriter().print(req.getServletPath());
                for (String name : Collections.list(req.getAttributeNames())) {
                    resp.getWriter().print(" " + name + "=" + req.getAttribute(name));
                }
            }
        }), "*.jsp");
        server = new Server(18090);
        server.setHandler(context);
        server.start();
    }

    /**
     * 改写config.xml（web应用目录下供ToolManager读取，测试类路径下供SDK版本、UrlAlias读取）
     */
    protected static void useConfig(String entryClass, String sdkVersion) throws IOException {
        // Starts from the build output's config.xml each time, so only the latest entry class and
        // SDK version apply. quoteReplacement keeps the '$' of a nested class name such as
        // OldSdkTest$OldTool from being read as a group reference. An "echo" UrlAlias for port
        // 18084, the port of SdkJobsTest's echo server, is appended inside the tool element.
        String config = FileUtils.readFileToString(new File("target/classes/config.xml"), StandardCharsets.UTF_8)
                .replaceAll("<EntryClass>.*</EntryClass>", Matcher.quoteReplacement("<EntryClass>" + entryClass + "</EntryClass>"))
                .replaceAll("<SDKVersion>.*</SDKVersion>", "<SDKVersion>" + sdkVersion + "</SDKVersion>")
                .replace("</tool>", "<UrlAlias name=\"echo\">http://127.0.0.1:18084</UrlAlias></tool>");
        // Both copies are written: the webapp one for ToolManager, and the test classpath one for
        // the SDK version and UrlAlias lookups.
        FileUtils.writeStringToFile(new File(webapp, "WEB-INF/classes/config.xml"), config, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File("target/test-classes/config.xml"), config, StandardCharsets.UTF_8);
    }

    protected static void useExampleTool() throws IOException {
        useConfig(ExampleTool.class.getName(), "3.0");
    }

    /**
     * 由ToolManager以给定入口类生成工具实例
     */
    protected static AbstractTool newTool(Class<? extends AbstractTool> entryClass) throws IOException {
        // The entry class must be in the config before getTool runs. finally restores ExampleTool
        // even when getTool throws.
        useConfig(entryClass.getName(), "3.0");
        try {
            ToolManager manager = (ToolManager) SpringContextUtil.getBean("toolManager");
            return manager.getTool(new RunToolParam.RunToolParamBuilder().tp(tp(5, "u")).build());
        } finally {
            useExampleTool();
        }
    }

    /**
     * Encoded tool parameter with fixed IDs (version 2, band 3, user 4) and param "p", which tests
     * check after a round trip.
     */
    protected static String tp(long toolID, String userName) {
        return new RunToolParam.RunToolParamBuilder().toolID(toolID).toolVersionID(2L).bandID(3L).userID(4L)
                .userName(userName).developmentLanguage(0).param("p").build().toString();
    }

    /**
     * @return 状态码与应答正文，如"200 {...}"
     */
    protected static String call(String method, String pathAndQuery) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(NODE + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        // getResponseCode does not throw on 4xx/5xx. Those bodies come from getErrorStream, which
        // can be null when there is no body.
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
        }
        // Status and UTF-8 body joined by a space, e.g. "500 ...".
        return status + " " + out.toString(StandardCharsets.UTF_8.name());
    }
}
