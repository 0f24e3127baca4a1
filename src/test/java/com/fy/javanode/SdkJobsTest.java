/*
 * Checks what a tool can reach through the node: a database connection and MyBatis mappers,
 * MongoDB, calls to other tools by ID or alias, and declarative HTTP clients in @HttpApiAutowired
 * fields. startServers starts the stub servers plus a JDK HttpServer on 18084. That server answers
 * every request with a JSON of its method, URI, isTRETrust and X-Id headers and body. Each test
 * gets its tool from newTool, and the annotated fields are filled by the time it returns.
 */
package com.fy.javanode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.declarative.annotation.BandID;
import com.fy.javanode.declarative.annotation.Body;
import com.fy.javanode.declarative.annotation.FormField;
import com.fy.javanode.declarative.annotation.Get;
import com.fy.javanode.declarative.annotation.Header;
import com.fy.javanode.declarative.annotation.HttpApi;
import com.fy.javanode.declarative.annotation.HttpApiAutowired;
import com.fy.javanode.declarative.annotation.Mount;
import com.fy.javanode.declarative.annotation.Param;
import com.fy.javanode.declarative.annotation.Post;
import com.fy.javanode.declarative.annotation.RunToolParam;
import com.fy.tre.exception.JavaNodeException;
import com.fy.wetoband.example.ExampleTool;
import com.fy.wetoband.tool.AbstractTool;
import com.fy.wetoband.tool.Tool;
import com.fy.wetoband.tool.Tool.Action;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.executor.ExecutorException;
import org.apache.ibatis.session.SqlSession;
import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.StubServers;

/**
 * 工具经节点可用的各项能力：数据库、MongoDB、调用其他工具、声明式HTTP API
 */
public class SdkJobsTest extends NodeTestSupport {

    /**
     * Public and non-final: EchoApi2 names this field in urlFieldPath to find its base URL.
     */
    public static String ECHO = "http://127.0.0.1:18084";

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.startAll();
        // 18084 must match the echo UrlAlias that NodeTestSupport.useConfig writes.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 18084), 0);
        echo.createContext("/", exchange -> {
            JSONObject json = new JSONObject();
            json.put("method", exchange.getRequestMethod());
            json.put("uri", exchange.getRequestURI().toString());
            json.put("trust", exchange.getRequestHeaders().getFirst("isTRETrust"));
            json.put("xid", exchange.getRequestHeaders().getFirst("X-Id"));
            json.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Explicit length, so the client reads a fixed-size body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
    }

    public interface NoteMapper {
        @Select("select text from note where id = #{id}")
        String text(int id);
    }

    /**
     * Registers NoteMapper so that sessions from getSession can hand it out.
     */
    @Tool.Mappers(clazz = NoteMapper.class)
    public static class DbTool extends ExampleTool {
        /**
         * Kept so the test can check that the session is closed after the action returns.
         */
        SqlSession last;

        @Action
        public String note(HttpServletRequest request, HttpServletResponse response) {
            last = getSession();
            return last.getMapper(NoteMapper.class).text(1);
        }
    }

    @Test
    public void database() throws Exception {
        DbTool tool = (DbTool) newTool(DbTool.class);
        Connection connection = tool.getConnection();
        // MERGE ... KEY lets reruns pass without a primary-key clash.
        connection.createStatement().execute("create table if not exists note(id int primary key, text varchar(20));"
                + "merge into note key(id) values(1, '笔记')");
        // After closeConnection the old connection is closed and getConnection hands out a new,
        // open one.
        tool.closeConnection();
        assertTrue(connection.isClosed());
        assertFalse(tool.getConnection().isClosed());
        assertEquals("笔记", tool.getSession().getMapper(NoteMapper.class).text(1));

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("action", "note");
        MockHttpServletResponse response = new MockHttpServletResponse();
        tool.innerAct(request, response);
        // The action's String result is written as a JSON string, quotes included.
        assertEquals("\"笔记\"", response.getContentAsString(StandardCharsets.UTF_8));
        try {
            // Using the session after innerAct must throw ExecutorException, which shows the node
            // closed it when the action ended.
            tool.last.getConnection();
            fail("动作结束后会话应已关闭");
        } catch (ExecutorException expected) {
        }
    }

    @Test
    public void mongo() throws Exception {
        MongoClient client = newTool(ExampleTool.class).getMongoClient();
        MongoCollection<Document> collection = client.getDatabase("javanode").getCollection("tool");
        collection.insertOne(new Document("id", 9));
        assertEquals(1, collection.countDocuments(new Document("id", 9)));
    }

    @Test
    public void callOtherTools() throws Exception {
        AbstractTool tool = newTool(ExampleTool.class);
        Map<String, Object> query = new HashMap<>();
        query.put("returnType", "VALUE");
        query.put("action", "hi");
        // Tool ID 1 and alias "example" both reach ExampleTool's hi action with the given param.
        // bandID 3 matches the calling tool's tp.
        JSONObject local = tool.runTool(1L, 0L, "本地", HttpMethod.GET, null, JSONObject.class, query);
        assertEquals("本地", local.getString("param"));
        assertEquals(1, local.getIntValue("toolID"));
        assertEquals(3, local.getIntValue("bandID"));
        assertEquals("别名", tool.runTool("example", 0L, "别名", null, null, JSONObject.class, query).getString("param"));

        // sysTool and ID 2 answer with the call's fields as strings under value.
        JSONObject system = tool.runTool("sysTool", 0L, "{\"a\":1}", null, null, JSONObject.class, query)
                .getJSONObject("value");
        assertEquals("2", system.getString("toolID"));
        assertEquals("{\"a\":1}", system.getString("param"));
        assertEquals("3", system.getString("bandID"));
        assertEquals("hi", system.getString("action"));
        JSONObject withEntity = tool.runTool(2L, 0L, "p", 5L, 6L, HttpMethod.POST, new HttpEntity<>("b"),
                JSONObject.class, query);
        assertEquals("2", withEntity.getJSONObject("value").getString("toolID"));
        try {
            // Tool 3 must fail with JavaNodeException.
            tool.runTool(3L, 0L, "p", null, null, String.class, query);
            fail();
        } catch (JavaNodeException expected) {
        }
    }

    @HttpApi(urlAlias = "echo")
    public interface EchoApi {
        /**
         * {id} is filled from the variables map, and params adds fixed=1, giving /v1?id=7&fixed=1.
         */
        @Get(value = "/v1?id={id}", params = "fixed=1")
        JSONObject get(Map<String, Object> variables);

        /**
         * {0} is the first argument, so post("8") hits /v1/8.
         */
        @Post("/v1/{0}")
        ResponseEntity<JSONObject> post(String id);
    }

    @HttpApi(urlFieldPath = "com.fy.javanode.SdkJobsTest ECHO", version = 2)
    @Param(name = "fixed", value = "1")
    @BandID
    public interface EchoApi2 {
        /**
         * get("9") gives path /v2/9, X-Id 9 and q "9 值", sent as q=9+%E5%80%BC. The order of query
         * parameters is not fixed, hence the regex in the test.
         */
        @Get("/v2/|id|?")
        @Header(name = "X-Id", value = "|id|")
        @Param(name = "q", value = "|id| 值")
        JSONObject get(@Mount("id") String id);

        @Post("/v2?")
        @Body("{\"name\":\"|name|\"}")
        JSONObject body(@Mount("name") String name);

        /**
         * Form fields are URL-encoded, so "x y" arrives as f=x+y.
         */
        @Post("/v2?")
        @FormField(name = "f", value = "|v|")
        JSONObject form(@Mount("v") String v);

        /**
         * A default method runs as plain Java on top of the generated get.
         */
        default String path(String id) {
            return get(id).getString("uri");
        }
    }

    @HttpApi(toolID = 1)
    public interface ExampleApi {
        @Get(params = "action=hi")
        JSONObject hello(@RunToolParam String param, @Param(name = "name") String name);

        /**
         * The three later(...) calls show that name is taken from whichever source is set: the
         * second map, the name parameter or the last entity.
         */
        @Get(params = "action=hi")
        JSONObject later(Map<String, Object> first, Map<String, Object> second, @Param(name = "x") String x,
                @Param(name = "name") String name, @Param(isEntity = true) Object a, @Param(isEntity = true) Object b);
    }

    @HttpApi(toolAlias = "example", version = 2)
    public interface ExampleApi2 {
        /**
         * Version 2 templates: hello("p") sends tool param "<p>" and name "p!".
         */
        @Get(params = "action=hello")
        @RunToolParam("<|p|>")
        @Param(name = "name", value = "|p|!")
        JSONObject hello(@Mount("p") String p);
    }

    public static class ApiTool extends ExampleTool {
        @HttpApiAutowired
        EchoApi echo;

        @HttpApiAutowired
        EchoApi2 echo2;

        @HttpApiAutowired
        ExampleApi example;

        @HttpApiAutowired
        ExampleApi2 example2;
    }

    @Test
    public void declarativeApis() throws Exception {
        ApiTool tool = (ApiTool) newTool(ApiTool.class);
        JSONObject v1 = tool.echo.get(Collections.singletonMap("id", "7"));
        assertEquals("GET /v1?id=7&fixed=1 true", v1.getString("method") + " " + v1.getString("uri") + " "
                + v1.getString("trust"));
        assertEquals("/v1/8", tool.echo.post("8").getBody().getString("uri"));

        JSONObject v2 = tool.echo2.get("9");
        assertEquals("GET", v2.getString("method"));
        // Accepts the three query parameters in any order after /v2/9?.
        assertTrue(v2.getString("uri"), v2.getString("uri").matches("/v2/9\\?(&?(fixed=1|q=9\\+%E5%80%BC|bandID=3)){3}"));
        assertEquals("9", v2.getString("xid"));
        assertEquals("{\"name\":\"名\"}", tool.echo2.body("名").getString("body"));
        assertEquals("f=x+y", tool.echo2.form("x y").getString("body"));
        assertTrue(tool.echo2.path("10").startsWith("/v2/10?"));

        JSONObject hello = tool.example.hello("参数", "n");
        assertEquals("参数 n 1", hello.getString("param") + " " + hello.getString("name") + " " + hello.get("toolID"));
        Map<String, Object> name = Collections.singletonMap("name", "m");
        assertEquals("m", tool.example.later(null, name, null, null, null, null).getString("name"));
        assertEquals("p", tool.example.later(null, null, null, "p", null, null).getString("name"));
        assertEquals("e", tool.example.later(null, null, null, null, null, Collections.singletonMap("name", "e"))
                .getString("name"));
        JSONObject hello2 = tool.example2.hello("p");
        assertEquals("<p> p!", hello2.getString("param") + " " + hello2.getString("name"));
    }
}
