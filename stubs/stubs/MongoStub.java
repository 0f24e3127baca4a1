/*
 * Checks logins against a single configured user whose SCRAM key is derived again on each
 * saslContinue from the plain configured password. Every other command goes to the in-memory
 * backend.
 */
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MongoDB的替身：mongo-java-server在内存中完成数据库工作，这里只补上它没有的SCRAM-SHA-1登录
 * （saslStart/saslContinue），用户与密码取自config.properties的MONGODB_USERNAME/MONGODB_PASSWORD。
 */
public class MongoStub extends MemoryBackend {

    private static final int ITERATIONS = 4096;

    private final String user;

    private final String password;

    private final byte[] salt = new byte[16];

    /**
     * 每个连接上进行中的SCRAM会话：[客户端首条消息（不含gs2头）, 服务端首条消息, 服务端签名]
     */
    private final Map<Channel, String[]> conversations = new ConcurrentHashMap<>();

    private MongoStub(String user, String password) {
        this.user = user;
        this.password = password;
        // The salt is random for each instance, so it changes on every start, whereas MongoDB
        // keeps a stored salt with each user's credentials.
        new SecureRandom().nextBytes(salt);
    }

    public static MongoServer start(Properties config) {
        MongoServer server = new MongoServer(new MongoStub(config.getProperty("MONGODB_USERNAME"),
                config.getProperty("MONGODB_PASSWORD")));
        server.bind("127.0.0.1", Integer.parseInt(config.getProperty("MONGODB_PORT")));
        return server;
    }

    @Override
    public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        if ("saslStart".equals(command)) {
            return saslStart(channel, query);
        }
        if ("saslContinue".equals(command)) {
            return saslContinue(channel, query);
        }
        return super.handleCommand(channel, databaseName, command, query);
    }

    private Document saslStart(Channel channel, Document query) {
        // Only SCRAM-SHA-1 is accepted here, while MongoDB also offers SCRAM-SHA-256.
        if (!"SCRAM-SHA-1".equals(query.get("mechanism"))) {
            throw new MongoServerError(2, "BadValue", "只支持SCRAM-SHA-1");
        }
        String clientFirstBare = payload(query).substring(3);
        String clientNonce = attribute(clientFirstBare, 'r');
        if (!user.equals(attribute(clientFirstBare, 'n'))) {
            return authenticationFailed();
        }
        byte[] nonce = new byte[18];
        new SecureRandom().nextBytes(nonce);
        String serverFirst = "r=" + clientNonce + Base64.getEncoder().encodeToString(nonce) + ",s="
                + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
        conversations.put(channel, new String[]{clientFirstBare, serverFirst, null});
        return reply(serverFirst, false);
    }

    private Document saslContinue(Channel channel, Document query) {
        String[] conversation = conversations.get(channel);
        if (conversation == null) {
            return authenticationFailed();
        }
        if (conversation[2] != null) {
            conversations.remove(channel);
            return reply("", true);
        }
        String clientFinal = payload(query);
        String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
        byte[] proof = Base64.getDecoder().decode(attribute(clientFinal, 'p'));
        String authMessage = conversation[0] + "," + conversation[1] + "," + withoutProof;
        try {
            String hashed = hex(MessageDigest.getInstance("MD5")
                    .digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8)));
            byte[] saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(hashed.toCharArray(), salt, ITERATIONS, 160)).getEncoded();
            byte[] clientKey = hmac(saltedPassword, "Client Key");
            byte[] storedKey = MessageDigest.getInstance("SHA-1").digest(clientKey);
            byte[] signature = hmac(storedKey, authMessage);
            for (int i = 0; i < proof.length; i++) {
                proof[i] ^= signature[i];
            }
            if (!attribute(conversation[1], 'r').equals(attribute(clientFinal, 'r'))
                    || !MessageDigest.isEqual(storedKey, MessageDigest.getInstance("SHA-1").digest(proof))) {
                conversations.remove(channel);
                return authenticationFailed();
            }
            conversation[2] = "v=" + Base64.getEncoder().encodeToString(
                    hmac(hmac(saltedPassword, "Server Key"), authMessage));
            return reply(conversation[2], false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document authenticationFailed() {
        Document reply = new Document("ok", 0.0);
        reply.put("errmsg", "Authentication failed.");
        reply.put("code", 18);
        reply.put("codeName", "AuthenticationFailed");
        return reply;
    }

    private static Document reply(String payload, boolean done) {
        Document reply = new Document("conversationId", 1);
        reply.put("done", done);
        reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
        reply.put("ok", 1.0);
        return reply;
    }

    private static String payload(Document query) {
        return new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
    }

    private static String attribute(String message, char name) {
        for (String part : message.split(",")) {
            if (part.length() > 1 && part.charAt(0) == name && part.charAt(1) == '=') {
                return part.substring(2);
            }
        }
        return "";
    }

    private static byte[] hmac(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
