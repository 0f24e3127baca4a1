/*
 * Builds a MongoDB client for one server with a SCRAM-SHA-1 credential, then proves it works by
 * reading the first collection name of the given database. A client is returned only when that
 * probe passes. On any failure the partly built client is closed and the reference is reset to
 * null, so a client that failed its probe is never handed back.
 */
package com.fy.javanode.db;

import com.fy.tre.exception.CoreException;
import com.fy.tre.exception.FacilityException;
import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * 功能描述: MongoDB连接管理器
 */
@Component
public class MongoDBClientManager {

    protected Logger logger = LogManager.getLogger(MongoDBClientManager.class);

    public MongoClient getMongoClient(String mongodbIp, Integer mongodbPort, String mongodbUserName, String mongodbDbName,
                                      String mongodbPassword) throws FacilityException, IOException, CoreException {
        MongoClient mongoClient = null;
        try {
            ServerAddress serverAddress = new ServerAddress(mongodbIp, mongodbPort);
            List<ServerAddress> serverAddresses = new ArrayList<ServerAddress>();
            serverAddresses.add(serverAddress);
            // mongodbDbName serves both as the database the credential authenticates against and
            // as the one probed below; a null password throws here and lands in the catch.
            MongoCredential mongoCredential = MongoCredential.createScramSha1Credential(mongodbUserName, mongodbDbName, mongodbPassword.toCharArray());
            List<MongoCredential> mongoCredentials = new ArrayList<MongoCredential>();
            mongoCredentials.add(mongoCredential);
            mongoClient = new MongoClient(serverAddresses, mongoCredentials);
            // Forces a round trip to the server so that a bad address or bad credentials fail
            // inside this try, not at the caller's first use.
            mongoClient.getDatabase(mongodbDbName).listCollectionNames().first();
        } catch (Exception e) {
            logger.error("创建连接失败", e);
            if (mongoClient != null) {
                try {
                    mongoClient.close();
                } catch (Exception e1) {
                    logger.error("关闭连接失败", e1);
                }
                // Reset even when close itself failed, so the method still returns null.
                mongoClient = null;
            }
        }
        return mongoClient;
    }
}
