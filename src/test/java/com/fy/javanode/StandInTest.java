package com.fy.javanode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fy.javanode.db.MongoDBClientManager;
import com.fy.javanode.runtool.IToolService;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.tre.entity.ToolInfo;
import com.fy.tre.entity.ToolVersionInfo;
import com.fy.tre.exception.ShopException;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

import java.util.List;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StubServers;

/**
 * 节点对工具商店与MongoDB替身的调用
 */
public class StandInTest extends NodeTestSupport {

    @BeforeClass
    public static void startStubs() throws Exception {
        StubServers.startAll();
    }

    @Test
    public void toolShop() throws Exception {
        IToolService toolService = (IToolService) SpringContextUtil.getBean("toolService");
        ToolInfo tool = toolService.getToolInfoByID(2L);
        assertEquals(Long.valueOf(2), tool.getToolID());
        assertEquals(Integer.valueOf(1), tool.getToolType());
        assertEquals(Long.valueOf(20), tool.getDevelopmentBandID());
        assertEquals(Long.valueOf(3), toolService.getToolInfoByAnotherName("plainTool").getToolID());
        List<ToolVersionInfo> versions = toolService.getSemiVersionGroupByToolID(3L);
        assertEquals(2, versions.size());
        assertEquals(Long.valueOf(32), versions.get(1).getToolVersionID());
        assertEquals(Integer.valueOf(2), versions.get(1).getOperationPlatform());
        try {
            toolService.getToolInfoByID(99L);
            fail();
        } catch (ShopException expected) {
        }
        try {
            toolService.getSemiVersionGroupByToolID(99L);
            fail();
        } catch (ShopException expected) {
        }
    }

    @Test
    public void mongoLogin() throws Exception {
        MongoDBClientManager manager = (MongoDBClientManager) SpringContextUtil.getBean("mongoDBClientManager");
        MongoClient client = manager.getMongoClient("127.0.0.1", 27117, "javanode", "javanode", "javanode123");
        MongoCollection<Document> collection = client.getDatabase("javanode").getCollection("c");
        collection.insertOne(new Document("k", "v"));
        assertEquals("v", collection.find().first().getString("k"));
        client.close();
        assertNull(manager.getMongoClient("127.0.0.1", 27117, "javanode", "javanode", "wrong"));
    }
}
